/*
 * Runs the real hgddtService against StubServer on loopback. The server's port is written into the
 * app's preferences before the service is created. Screens send commands by starting the service.
 * serve() drains those start intents into onStartCommand and then waits for a matching "bmt" value
 * among the broadcasts collected in replies. Data therefore flows from screen to start intent to
 * service to server and back as a broadcast, and every check after serve() relies on that reply
 * having been consumed. Each test starts a fresh server, and stopServer stops it.
 */
package com.example.adhg_net;

import static com.example.adhg_net.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adhg_net.wxapi.WXPayEntryActivity;

import hgddt.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The real service against the server stand-in on loopback; start() is also the app's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {
	private StubServer server;
	private int port;
	private hgddtService service;
	private final List<String> replies = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// The port returned by start(0) is kept, so the lost-connection test can bring a new
		// server up on the same address.
		server = new StubServer(Paths.get("stubs/server/data.txt"));
		port = server.start(0);
		// commit writes synchronously, so the address is stored before the service is created on
		// the next line.
		app().getSharedPreferences(MyApp.PREFS, Context.MODE_PRIVATE).edit().putString("server_addr", "127.0.0.1:" + port).commit();
		// The service is only created, not started; commands reach it solely through serve() or
		// direct onStartCommand calls.
		service = Robolectric.buildService(hgddtService.class).create().get();
		// Every broadcast's bmt is appended to replies; serve() removes one matching entry per
		// wait, so a reply left unconsumed could satisfy a later wait.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				replies.add(data.getStringExtra("bmt"));
			}
		}, new IntentFilter("hgddt.service.command"));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Only stores the name and password in the app's user info; nothing is sent until a screen
	 * starts.
	 */
	private void account(String name, String password) {
		ddtUserInfo u = new ddtUserInfo();
		u.sUserName = name;
		u.sPassword = password;
		app().setUserInfo(u);
	}

	/** Starts the app with the account saved and waits for the service's sign-in. */
	private ActivityController<MainActivity> signInAs(String name, String password) {
		account(name, password);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		serve("login");
		return main;
	}

	/** Hands the commands that the screens sent to the service and waits for the reply bmt. */
	private void serve(String bmt) {
		Intent it;
		// Drains every pending start intent in order, delivering each with startId 1, before
		// waiting.
		while ((it = shadowOf(app()).getNextStartedService()) != null) {
			service.onStartCommand(it, 0, 1);
		}
		// remove returns true only when bmt is present and removes one occurrence, so each serve
		// consumes exactly one reply.
		until(() -> replies.remove(bmt));
	}

	/**
	 * Polls for up to 10 seconds, calling idle() before each check and sleeping 10 ms between
	 * tries; it fails with "timed out" once the deadline passes.
	 */
	private static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	private static String text(Object screen, int id) {
		// Accepts a list row View or an Activity, since both offer findViewById without a shared
		// type.
		View v = screen instanceof View ? ((View) screen).findViewById(id) : ((Activity) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	@Test
	public void start() {
		signInAs("zhang", "123456");
		// After sign-in, the online count must exceed 1000 and the title must come from the
		// server's data.
		assertTrue(app().iOnlineNum > 1000);
		assertEquals("张师傅运输", app().getUserInfo().sTitle);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// HomeActivity's command returns appn, which is expected to show the update dialog read
		// next.
		serve("appn");
		String update = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
		assertTrue(update.startsWith("新版本2.0"));

		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The alarm's saved poll intent is delivered by hand with startId 2; its chm reply posts a
		// notification that opens the chat for wang with NoticeType 1.
		Intent poll = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		service.onStartCommand(poll, 0, 2);
		serve("chm\t3");
		Notification note = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(1, open.getIntExtra("NoticeType", 0));
		assertEquals("wang", open.getStringExtra("FromUser"));
		// A second poll and the empty-right click go in together; serve waits only for the sdr
		// reply.
		service.onStartCommand(poll, 0, 3);
		home.findViewById(R.id.btn_empty_right).performClick();
		serve("sdr");

		MsgActivity msg = Robolectric.setupActivity(MsgActivity.class);
		ListView list = (ListView) msg.findViewById(R.id.msgListView);
		// Two conversations are expected: wang with 2 unread and hgchem with 1.
		assertEquals(2, list.getAdapter().getCount());
		// The printed summary is only for inspection; the assertions alone decide the result.
		System.out.println("Home: " + text(home, R.id.txt_title) + " | " + text(home, R.id.txt_near_vec) + " | "
				+ text(home, R.id.txt_company_search) + " | empty switch " + (home.findViewById(R.id.div_empty_vec).isShown() ? "shown" : "hidden")
				+ ", " + (((Button) home.findViewById(R.id.btn_empty_right)).getPaint().isFakeBoldText() ? "重车" : "空车")
				+ " chosen | update notice: " + update);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView badge = (TextView) ((ViewGroup) row.findViewById(R.id.item_user_pic).getParent()).getChildAt(1);
			System.out.println("Msg: " + text(row, R.id.item_user_name) + " | " + text(row, R.id.item_last_msg) + " | "
					+ text(row, R.id.item_add_time) + " | unread " + badge.getText());
			// Row 0 must be wang with badge 2, and every later row must be hgchem with badge 1.
			assertEquals(i == 0 ? "wang|2" : "hgchem|1", text(row, R.id.item_user_name) + "|" + badge.getText());
		}
	}


	@Test
	public void refusedOrUnreachableSignInEndsAtTheLoginScreen() throws Exception {
		// A wrong password with iAppCreateTime at 0: HomeActivity's login leaves the online count
		// at 0, starts the Client screen and finishes home.
		account("zhang", "wrong");
		app().iAppCreateTime = 0;
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		serve("login");
		assertEquals(0, app().iOnlineNum);
		assertEquals(".Client", startedClass());
		assertTrue(home.isFinishing());
		// With the server stopped, a login reply still arrives, and the user's iOnlineNum stays 0.
		server.stop();
		signInAs("zhang", "123456");
		assertEquals(0, app().getUserInfo().iOnlineNum);
	}

	@Test
	public void loginScreenNeedsBothFieldsThenSignsIn() {
		Client client = Robolectric.setupActivity(Client.class);
		((EditText) client.findViewById(R.id.edt_user_name)).setText("zhang");
		// With the password empty, a toast appears and cmd() yields 0.
		client.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名和密码。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cmd());
		((EditText) client.findViewById(R.id.edt_password)).setText("bad");
		client.findViewById(R.id.btn_login).performClick();
		serve("login");
		assertEquals("登录失败，用户名或密码错误。", ShadowToast.getTextOfLatestToast());
		((EditText) client.findViewById(R.id.edt_password)).setText("123456");
		// The correct password starts MainActivity, finishes the login screen and saves the
		// password, which ReadUserInfo then returns.
		client.findViewById(R.id.btn_login).performClick();
		serve("login");
		assertEquals(".MainActivity", startedClass());
		assertTrue(client.isFinishing());
		assertEquals("123456", app().ReadUserInfo().sPassword);
	}

	@Test
	public void publishFollowsTheProfileGradeAndTheEmptyStateIsKept() {
		signInAs("wang", "111111");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		serve("appn");
		// The empty-left button is expected to set iEmptyVec to 1 once sdr returns.
		home.findViewById(R.id.btn_empty_left).performClick();
		serve("sdr");
		assertEquals(1, app().iEmptyVec);
		// Publishing waits for editmi, opens the editor, and field 5 of the tab-split
		// sEditMyInfoRtn is expected to be "1".
		home.findViewById(R.id.btn_send).performClick();
		serve("editmi");
		assertEquals(".EditCustInfoActivity", startedClass());
		assertEquals("1", app().sEditMyInfoRtn.split("\t")[5]);
	}

	@Test
	public void chargeGetsTheAmountAndAPrepayOrder() {
		signInAs("zhang", "123456");
		WXPayEntryActivity pay = Robolectric.setupActivity(WXPayEntryActivity.class);
		serve("payinfo");
		assertEquals("￥120.00", text(pay, R.id.txt_charge_value));
		// Clearing the log makes the first WXAPI entry belong to this submit.
		ShadowLog.clear();
		pay.findViewById(R.id.btn_submit).performClick();
		serve("payinfo");
		// The order reply has 7 tab fields: field 1 is the partner id, and field 2 is the prepay
		// id that must appear in the WXAPI log.
		String[] order = app().getReturnMsg().split("\t");
		assertEquals(7, order.length);
		assertEquals("1900000109", order[1]);
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("prepayId=" + order[2]));
	}

	@Test
	public void lostConnectionSignsInAgainAndLeavingSignsOut() throws Exception {
		ActivityController<MainActivity> main = signInAs("zhang", "123456");
		// The new server reuses the same port, so the saved address still works, and the full
		// restart that follows signs in again.
		server.stop();
		server = new StubServer(Paths.get("stubs/server/data.txt"));
		server.start(port);
		main.pause().stop().restart().start().resume();
		serve("login");
		assertTrue(app().iOnlineNum > 0);
		int second = app().iOnlineNum;
		// With the connection intact, a second restart sends no new login; the appn reply arrives
		// and the online number is unchanged.
		main.pause().stop().restart().start().resume();
		Robolectric.setupActivity(HomeActivity.class);
		serve("appn");
		assertFalse(replies.contains("login"));
		assertEquals(second, app().iOnlineNum);
		Robolectric.setupActivity(SearchResultActivity.class).AppExit();
		// AppExit's start intent is handed to the service with startId 9, and the wait ends only
		// when the online count drops to 0.
		service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 9);
		until(() -> app().iOnlineNum == 0);
		assertEquals(0, app().getUserInfo().iOnlineNum);
	}
}
