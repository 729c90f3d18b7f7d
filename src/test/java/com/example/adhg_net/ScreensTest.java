/*
 * Tests for the CompanyListActivity web page and the WeChat pay and share entry activities.
 * company() builds the page from extras, and allowsLocation() fires the page's geolocation prompt
 * and captures the allow flag. The charge test first swaps app().wxApi for a recorder so that sent
 * requests can be inspected. Server answers are then supplied by setting app().sReturnMsg before
 * reply("payinfo"), and the result-code part runs after a factory-built API is put back.
 */
package com.example.adhg_net;

import static com.example.adhg_net.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.adhg_net.wxapi.WXEntryActivity;
import com.example.adhg_net.wxapi.WXPayEntryActivity;
import com.example.testsocket.CompanyListActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * setClass retargets the caller's intent at CompanyListActivity while keeping its extras.
	 */
	private static CompanyListActivity company(Intent extras) {
		return Robolectric.buildActivity(CompanyListActivity.class, extras.setClass(app(), CompanyListActivity.class))
				.setup().get();
	}

	private static boolean allowsLocation(CompanyListActivity page, String origin) {
		// A one-element array lets the anonymous callback write back; it stays false if invoke is
		// never called.
		final boolean[] allowed = new boolean[1];
		WebView web = (WebView) page.findViewById(R.id.webView);
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String o, boolean allow, boolean retain) {
				allowed[0] = allow;
			}
		});
		return allowed[0];
	}

	@Test
	public void companyPageTitleAddressShareBackAndLocation() {
		CompanyListActivity page = company(new Intent().putExtra("UserName", "华港化工物流有限公司").putExtra("UserId", 42)
				.putExtra("CompanyName", "华港"));
		// Worked example: the 10-character UserName is cut to its first 8 characters plus "...".
		assertEquals("华港化工物流有限...", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webView);
		// UserId 42 becomes the user_id query value of the loaded page.
		assertEquals("http://www.portal.example/wcom/com_content.aspx?user_id=42", shadowOf(web).getLastLoadedUrl());
		// Location is granted only for the portal's own origin; any other origin is refused.
		assertTrue(allowsLocation(page, "http://www.portal.example"));
		assertFalse(allowsLocation(page, "http://elsewhere.example"));
		page.findViewById(R.id.btn_share).performClick();
		// The share button starts a chooser; the wrapped send intent's text is CompanyName in
		// brackets followed by the page address.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[华港简介] http://www.portal.example/wcom/com_content.aspx?user_id=42",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// With an empty UserName the Title extra becomes the title, and a different page is
		// loaded.
		page = company(new Intent().putExtra("Title", "洗罐企业").putExtra("UserName", ""));
		assertEquals("洗罐企业", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("http://www.portal.example/wcom/company_xg.aspx",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		page = company(new Intent().putExtra("Title", "商城"));
		web = (WebView) page.findViewById(R.id.webView);
		// With two history entries, back should step the WebView back once and leave the activity
		// open; only the return button finishes it.
		shadowOf(web).pushEntryToHistory("http://203.0.113.10/wcom/findcar-all.aspx");
		shadowOf(web).pushEntryToHistory("http://www.portal.example/wcom/shop.aspx");
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("http://203.0.113.10/wcom/findcar-all.aspx", web.getUrl());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.btn_return).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void chargeShowsTheAmountHandsThePrepayOrderToWeChatAndReportsItsResult() {
		final List<BaseReq> sent = new ArrayList<BaseReq>();
		// The recorder keeps every request passed to sendReq; registerApp always succeeds and
		// handleIntent handles nothing.
		app().wxApi = new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return sent.add(req);
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
		ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
		WXPayEntryActivity pay = c.get();
		// Setup is expected to start the service with iCmd 82 and sCmd "get_charge\t".
		Intent ask = shadowOf(app()).getNextStartedService();
		assertEquals(82, ask.getIntExtra("iCmd", 0));
		assertEquals("get_charge\t", ask.getStringExtra("sCmd"));
		// An amount of 0.00 leaves the submit button disabled.
		app().sReturnMsg = "get_charge\t0.00";
		reply("payinfo");
		assertFalse(pay.findViewById(R.id.btn_submit).isEnabled());
		app().sReturnMsg = "get_charge\t120.00";
		reply("payinfo");
		assertEquals("￥120.00", ((TextView) pay.findViewById(R.id.txt_charge_value)).getText().toString());
		pay.findViewById(R.id.btn_submit).performClick();
		// Submit sends start_charge with the amount and a trailing tab.
		assertEquals("start_charge\t120.00\t", shadowOf(app()).getNextStartedService().getStringExtra("sCmd"));
		// With only five fields after the command, no request is sent. Adding the sixth, the sign,
		// sends one PayReq.
		app().sReturnMsg = "start_charge\t1900000109\twx1\tSign=WXPay\tn0\t1700000000";
		reply("payinfo");
		assertTrue(sent.isEmpty());
		app().sReturnMsg = "start_charge\t1900000109\twx1\tSign=WXPay\tn0\t1700000000\tABC";
		reply("payinfo");
		PayReq req = (PayReq) sent.get(0);
		// The reply fields map in order onto partnerId, prepayId, packageValue, nonceStr,
		// timeStamp and sign, and appId is the app's configured id.
		assertEquals("YOUR_WX_APP_ID|1900000109|wx1|Sign=WXPay|n0|1700000000|ABC", req.appId + "|" + req.partnerId
				+ "|" + req.prepayId + "|" + req.packageValue + "|" + req.nonceStr + "|" + req.timeStamp + "|" + req.sign);

		// A WXAPI built by WXAPIFactory replaces the recorder before the result intents arrive.
		app().wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(app(), "YOUR_WX_APP_ID", false);
		int[] codes = { -2, -4, -1 };
		String[] toasts = { "取消支付", "认证失败", "未完成支付" };
		// Codes -2, -4 and -1 each show their own toast and keep the screen open; only code 0
		// finishes it.
		for (int i = 0; i < codes.length; i++) {
			c.newIntent(new Intent().putExtra("errCode", codes[i]));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertFalse(pay.isFinishing());
		}
		c.newIntent(new Intent().putExtra("errCode", 0));
		assertTrue(pay.isFinishing());
		pay = Robolectric.setupActivity(WXPayEntryActivity.class);
		pay.findViewById(R.id.btn_left).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void shareResultSaysWhatHappenedAndCloses() {
		// Each share result code maps to its own toast, and the entry screen finishes in every
		// case.
		int[] codes = { 0, -2, -4 };
		String[] toasts = { "分享成功", "分享取消", "分享拒绝" };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
					new Intent(app(), WXEntryActivity.class).putExtra("errCode", codes[i])).setup().get();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
	}
}
