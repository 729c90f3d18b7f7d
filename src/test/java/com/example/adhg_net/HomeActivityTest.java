/*
 * Robolectric tests of HomeActivity, driven through the Steps helpers. Each test signs a user in
 * or leaves them signed out, builds the screen, and checks what it shows, which service command it
 * starts and how it reacts to a service reply named by its bmt value. The tests cover the layout
 * by user type and role, waiting for and refusal of sign-in, the grade check before publishing,
 * the home buttons, the empty switch with its timeout, and the update notice.
 */
package com.example.adhg_net;

import static com.example.adhg_net.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
	private HomeActivity home;

	/**
	 * Each call builds a new screen into the field, so text and click then act on the latest one.
	 */
	private HomeActivity open(String type, int role) {
		signIn(type, role, 1);
		home = Robolectric.setupActivity(HomeActivity.class);
		return home;
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		home.findViewById(id).performClick();
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void layoutFollowsUserTypeAndTransportRole() {
		// Type H with role 0 gets the chemical labels, hg_top.html and a visible empty switch;
		// type A with role 1 gets the general labels, top.html and an invisible switch.
		open("H", 0);
		assertEquals("示例平台：000-0000000", text(R.id.txt_title));
		assertEquals("洗罐企业", text(R.id.txt_near_vec));
		assertEquals("化工企业", text(R.id.txt_company_search));
		assertTrue(shadowOf((WebView) home.findViewById(R.id.web_top)).getLastLoadedUrl().endsWith("/hg_top.html"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.div_empty_vec).getVisibility());
		// A signed-in screen starts by sending the version check, 52.
		assertEquals(52, cmd());
		open("A", 1);
		assertEquals("附近车源", text(R.id.txt_near_vec));
		assertEquals("企业查询", text(R.id.txt_company_search));
		assertTrue(shadowOf((WebView) home.findViewById(R.id.web_top)).getLastLoadedUrl().endsWith("/top.html"));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.div_empty_vec).getVisibility());
	}

	@Test
	public void signedOutShowsASpinnerUntilTheSignInReply() {
		// A recent app start makes a signed-out screen show the spinner and send nothing; the next
		// test shows that a zero start time sends 5006 instead.
		app().iAppCreateTime = System.currentTimeMillis();
		home = Robolectric.setupActivity(HomeActivity.class);
		assertEquals(0, cmd());
		Dialog hud = ShadowDialog.getLatestDialog();
		assertTrue(hud.isShowing());
		ddtUserInfo u = signIn("A", 0, 1);
		u.iEmptyVec = 1;
		// The login reply closes the spinner, and iEmptyVec 1 bolds the left empty button without
		// opening any screen.
		reply("login");
		assertFalse(hud.isShowing());
		assertTrue(((Button) home.findViewById(R.id.btn_empty_left)).getPaint().isFakeBoldText());
		assertNull(started());
	}

	@Test
	public void refusedSignInSendsTheUserToTheLoginScreen() {
		app().iAppCreateTime = 0;
		home = Robolectric.setupActivity(HomeActivity.class);
		// With a zero start time the screen signs in at once.
		assertEquals(5006, cmd());
		reply("login");
		Intent it = started();
		assertEquals(Client.class.getName(), it.getComponent().getClassName());
		// A refusal opens the login screen in a cleared task, finishes this one and shows a toast.
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(home.isFinishing());
		assertEquals("登录失败，请重新登录系统。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishDependsOnTheProfileGrade() {
		open("A", 0);
		cmd();
		click(R.id.btn_send);
		Intent ask = shadowOf(app()).getNextStartedService();
		assertEquals(8, ask.getIntExtra("iCmd", 0));
		assertEquals("search\t", ask.getStringExtra("sCmd"));
		// The grade is the last tab-separated field of the search reply. Per the expectations, -11
		// raises a dialog, -3 opens the profile editor, 1 opens the publish screen, and -10, -4
		// and 0 open nothing.
		int[] grades = { -11, -10, -4, -3, 0, 1 };
		String[] opens = { null, null, null, ".EditCustInfoActivity", null, ".SendMsgActivity" };
		for (int i = 0; i < grades.length; i++) {
			Dialog before = ShadowDialog.getLatestDialog();
			app().sEditMyInfoRtn = "search\tzhang\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t" + grades[i];
			reply("editmi");
			// Each reply also stores its grade on the shared user.
			assertEquals(grades[i], app().getUserInfo().iUserGrade);
			assertEquals(opens[i], startedClass());
			assertEquals(grades[i] == -11, ShadowDialog.getLatestDialog() != before);
		}
		app().sEditMyInfoRtn = "search\tzhang\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t-11";
		reply("editmi");
		assertEquals("资料审核中", dialogText(R.id.dialog_title));
		// Confirming the -11 dialog starts a call intent to the tel number checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	@Test
	public void aProfileWithoutTheGradeSaysSoInBothCopies() {
		app().iAppCreateTime = System.currentTimeMillis();
		// The HomeActivity of the testsocket package is built alongside this one, and both must
		// show the same toast for a search reply that has no grade.
		com.example.testsocket.HomeActivity old = Robolectric.setupActivity(com.example.testsocket.HomeActivity.class);
		open("A", 0);
		app().sEditMyInfoRtn = "search\tzhang";
		reply("editmi");
		assertEquals("获取资料失败。", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// That copy is driven by calling its receiver directly with its own action name.
		old.onReceiveBro(old, new Intent("ddt.service.command").putExtra("bmt", "editmi"));
		assertEquals("获取资料失败。", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		app().iLocEnable = 1;
		open("A", 0);
		int[] buttons = { R.id.btn_search, R.id.btn_mall, R.id.btn_my_user, R.id.btn_near_object, R.id.btn_near_vec,
				R.id.btn_company_search, R.id.btn_my_trans };
		String[] screens = { ".SearchResultActivity", "商城", "我推荐的", "0", "1", ".SearchCompanyResultActivity",
				".TransLineActivity" };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			Intent it = started();
			// Each opened screen is identified by its Title extra if present, else its iType, else
			// its class name.
			String got = it.hasExtra("Title") ? it.getStringExtra("Title")
					: it.hasExtra("iType") ? String.valueOf(it.getIntExtra("iType", -1)) : it.getComponent().getShortClassName();
			assertEquals(screens[i], got);
		}
		// Under type I, the near and company buttons carry the chemical titles and an empty
		// UserName.
		open("I", 0);
		click(R.id.btn_near_vec);
		Intent it = started();
		assertEquals("洗罐企业", it.getStringExtra("Title"));
		assertEquals("", it.getStringExtra("UserName"));
		click(R.id.btn_company_search);
		assertEquals("化工企业", started().getStringExtra("Title"));
		// With location off, near-object opens nothing and shows the location dialog instead.
		app().iLocEnable = 0;
		open("A", 0);
		click(R.id.btn_near_object);
		assertNull(started());
		assertEquals("请打开定位功能", dialogText(R.id.dialog_title));
	}

	@Test
	public void emptySwitchWaitsForTheReplyOrFiveSeconds() {
		open("A", 0);
		cmd();
		Button left = (Button) home.findViewById(R.id.btn_empty_left);
		Button right = (Button) home.findViewById(R.id.btn_empty_right);
		left.performClick();
		// 1001 asks for the left state, and both buttons stay disabled until the sdr reply
		// arrives.
		assertEquals(1001, cmd());
		assertFalse(left.isEnabled() || right.isEnabled());
		reply("sdr");
		assertTrue(left.isEnabled() && right.isEnabled());
		assertTrue(left.getPaint().isFakeBoldText());
		assertEquals(home.getResources().getColor(R.drawable.light_blue), left.getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.drawable.dark_gray), right.getCurrentTextColor());
		right.performClick();
		assertEquals(1002, cmd());
		assertFalse(right.isEnabled());
		// Without a reply, five seconds of main-looper time re-enable both buttons.
		shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(left.isEnabled() && right.isEnabled());
	}

	@Test
	public void updateNoticeShowsTheServersMessageOnlyForANewerVersion() {
		open("A", 0);
		Dialog before = ShadowDialog.getLatestDialog();
		app().iUpdateNow = 0;
		reply("appn");
		// iUpdateNow 0 leaves the latest dialog unchanged; a nonzero value shows the server's
		// message.
		assertSame(before, ShadowDialog.getLatestDialog());
		app().iUpdateNow = 1;
		app().sUpdateMsg = "新版本2.0已发布";
		reply("appn");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("新版本2.0已发布", dialogText(R.id.dialog_message));
	}
}
