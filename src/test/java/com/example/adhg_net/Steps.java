package com.example.adhg_net;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Shared steps: the app, its started screens and service commands, and replies as the service sends them. */
final class Steps {
	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A service reply, broadcast as hgddtService sends it. */
	static void reply(String bmt) {
		app().sendBroadcast(new Intent("hgddt.service.command").putExtra("bmt", bmt));
		idle();
	}

	static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static String startedClass() {
		Intent it = started();
		return it == null ? null : it.getComponent().getShortClassName();
	}

	/** The next command sent to the service, 0 when none. */
	static int cmd() {
		Intent it = shadowOf(app()).getNextStartedService();
		return it == null ? 0 : it.getIntExtra("iCmd", 0);
	}

	static ddtUserInfo signIn(String type, int role, int grade) {
		ddtUserInfo u = app().getUserInfo();
		u.iOnlineNum = 7;
		u.sUserType = type;
		u.iTransRole = role;
		u.iUserGrade = grade;
		u.sServicePhone = "400-000-0000";
		app().iOnlineNum = 7;
		return u;
	}
}
