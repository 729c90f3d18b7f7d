/*
 * Robolectric tests that drive MainActivity and its tab pages through their lifecycle and check
 * the visible effects: which tab is current, the values cmd() yields, the repeating alarm aimed at
 * hgddtService, notice extras routing to tabs, back-key handling and AppExit. Every check reads
 * shared app state through the static helpers imported from Steps, so the expected cmd() sequence
 * depends on the exact order of lifecycle calls in each test. The two arrays pair each radio
 * button with the tab tag it should select.
 */
package com.example.adhg_net;

import static com.example.adhg_net.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Parallel to TAGS: clicking RADIOS[i] is expected to make TAGS[i] the current tab.
	 */
	private static final int[] RADIOS = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4 };
	private static final String[] TAGS = { "Home", "Friend", "Msg", "Service" };

	@Test
	public void startSignsInPollsSwitchesTabsAndLeaves() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		assertEquals("Home", main.getTabHost().getCurrentTabTag());
		// Successive cmd() calls after setup are expected to yield 5005 and then 1006, so these
		// two lines must stay in this order.
		assertEquals(5005, cmd());
		assertEquals(1006, cmd());
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The alarm repeats every 300000 ms, which is five minutes.
		assertEquals(300000, alarm.getIntervalMs());
		// ServiceTest later replays this same saved intent, with action ".hgddtService" and iCmd
		// 1, into the service as a poll.
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(".hgddtService", poll.getAction());
		assertEquals(1, poll.getIntExtra("iCmd", 0));
		// Walking from the last button down to the first means every click switches tabs,
		// including the final return to Home.
		for (int i = 3; i >= 0; i--) {
			((RadioButton) main.findViewById(RADIOS[i])).performClick();
			assertEquals(TAGS[i], main.getTabHost().getCurrentTabTag());
		}
		// A full teardown is expected to cancel every scheduled alarm and stop hgddtService.
		c.pause().stop().destroy();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertEquals(hgddtService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backInATabPageShowsTheHomeScreen() {
		FriendActivity page = Robolectric.setupActivity(FriendActivity.class);
		// A true return means the back key was consumed; a home-category intent is started instead
		// and the page is not finishing.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(page.isFinishing());
	}

	@Test
	public void noticesRouteToTheirTabsWhenSignedIn() {
		// The NoticeType cases below are checked only after this sign-in.
		signIn("A", 0, 1);
		// NoticeType 1 should select the Msg tab and open ChatActivity, titled with the FromUser
		// value.
		Intent chat = new Intent(app(), MainActivity.class).putExtra("NoticeType", 1).putExtra("FromUser", "wang");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, chat).setup();
		assertEquals("Msg", c.get().getTabHost().getCurrentTabTag());
		Intent it = started();
		assertEquals(ChatActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("wang", it.getStringExtra("Title"));
		// NoticeType 2 selects Friend; NoticeType 3 selects Home and starts TransLineActivity.
		c.newIntent(new Intent().putExtra("NoticeType", 2));
		assertEquals("Friend", c.get().getTabHost().getCurrentTabTag());
		c.newIntent(new Intent().putExtra("NoticeType", 3));
		assertEquals("Home", c.get().getTabHost().getCurrentTabTag());
		assertEquals(".TransLineActivity", startedClass());
		// An intent without NoticeType starts nothing; cmd() then yields 1006 followed by 0.
		c.newIntent(new Intent());
		assertNull(started());
		assertEquals(1006, cmd());
		assertEquals(0, cmd());
	}

	@Test
	public void resumeChecksTheLinkOpensTheEditorOnceAndSignsInAgain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(5005, cmd());
		assertEquals(1006, cmd());
		// With iLastActivity set to 13, a plain pause and resume makes cmd() yield 5006, while a
		// full stop and restart yields 1006.
		app().iLastActivity = 13;
		c.pause().resume();
		assertEquals(5006, cmd());
		c.pause().stop().restart().start().resume();
		assertEquals(1006, cmd());
		assertEquals(0, cmd());

		// With -10 passed to signIn, a resume starts nothing; changing iUserGrade to -9 then makes
		// the next resume select the Service tab and open EditCustInfoActivity.
		signIn("A", 0, -10);
		c.pause().resume();
		assertNull(started());
		app().getUserInfo().iUserGrade = -9;
		c.pause().resume();
		assertEquals("Service", c.get().getTabHost().getCurrentTabTag());
		Intent editor = started();
		assertEquals(EditCustInfoActivity.class.getName(), editor.getComponent().getClassName());
		// Once the editor has been set up, the next resume starts nothing, so the editor opens
		// only once.
		Robolectric.buildActivity(EditCustInfoActivity.class, editor).setup();
		c.pause().resume();
		assertNull(started());
	}

	@Test
	public void appExitTellsTheServiceAndClosesEveryScreen() {
		FriendActivity tab = Robolectric.setupActivity(FriendActivity.class);
		SearchResultActivity screen = Robolectric.setupActivity(SearchResultActivity.class);
		// Calling AppExit on one screen is expected to make cmd() yield 2, stop the service, and
		// finish both this screen and the tab page.
		screen.AppExit();
		assertEquals(2, cmd());
		assertNotNull(shadowOf(app()).getNextStoppedService());
		assertTrue(tab.isFinishing());
		assertTrue(screen.isFinishing());
	}
}
