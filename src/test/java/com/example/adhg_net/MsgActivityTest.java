/*
 * Tests for MsgActivity's conversation list and for ddtFunction.FormatChatTime. store() writes
 * chat rows through DBHelper, the activity is then built, and row() and picture() read its
 * ListView adapter position by position, so each expectation follows from what the database holds
 * when the list loads or reloads. A reply("chm\t1") reloads the list only while the activity is
 * resumed. A paused list catches up on resume. The user type decides which net type's rows are
 * shown.
 */
package com.example.adhg_net;

import static com.example.adhg_net.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {
	private static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ListView list;

	/**
	 * Opens and closes its own DBHelper for each row, so the row is stored before any activity
	 * queries it; sent and read map straight onto is_sent and is_read.
	 */
	private static void store(int netType, String user, String msg, int sent, int read, String time) {
		ddtChatInfo info = new ddtChatInfo();
		info.d_user = user;
		info.msg = msg;
		info.is_sent = sent;
		info.is_read = read;
		info.add_time = time;
		DBHelper db = new DBHelper(app());
		db.open();
		db.AddChatMsg(netType, info);
		db.close();
	}

	/** Name, last message, time and badge of a row ("-" when the badge is hidden). */
	private String row(int position) {
		// Passing a null convertView makes the adapter build a fresh row, so the text read
		// reflects the current data and not a recycled view.
		View v = list.getAdapter().getView(position, null, list);
		ImageView pic = (ImageView) v.findViewById(R.id.item_user_pic);
		// The badge has no id used here; it is taken as the second child of the picture's parent.
		TextView badge = (TextView) ((ViewGroup) pic.getParent()).getChildAt(1);
		return ((TextView) v.findViewById(R.id.item_user_name)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.item_last_msg)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.item_add_time)).getText() + "|"
				+ (badge.getVisibility() == View.VISIBLE ? badge.getText() : "-");
	}

	private ImageView picture(int position) {
		return (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_user_pic);
	}

	@Test
	public void conversationsPerUserWithUnreadCountsReloadAndClearOnTap() throws Exception {
		// Today's date is needed so those rows format as HH:mm, while the other rows keep an older
		// date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// wang gets two unread incoming messages today. li gets one sent message and one read
		// incoming message, so li should show no badge: sent or read rows do not count as unread.
		store(0, "wang", "明天有货吗", 0, 0, today + " 08:30:00");
		store(0, "li", "好的", 1, 0, "2019-05-01 10:00:00");
		store(0, "wang", "运费可以商量", 0, 0, today + " 09:20:00");
		store(0, "li", "收到", 0, 1, "2019-04-30 10:00:00");
		// Stored under net type 1, this row is not listed until the user type is "H" near the end.
		store(1, "hgchem", "罐车清洗已预约", 0, 0, today + " 09:00:00");
		// A head_wang.png in the files directory gives wang's row a bitmap picture; li has no such
		// file and falls back to the chat_user drawable.
		FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), "head_wang.png"));
		BitmapFactory.decodeResource(app().getResources(), R.drawable.h_clean).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ActivityController<MsgActivity> c = Robolectric.buildActivity(MsgActivity.class).setup();
		list = (ListView) c.get().findViewById(R.id.msgListView);
		// Worked example: wang's two unread rows give badge 2 and the later message at 09:20 heads
		// the list; li's latest row is from an earlier year, so the full date shows and the badge
		// is hidden.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("wang|运费可以商量|09:20|2", row(0));
		assertEquals("li|好的|2019-05-01|-", row(1));
		assertTrue(picture(0).getDrawable() instanceof BitmapDrawable);
		assertEquals(6, picture(0).getPaddingLeft());
		assertEquals(R.drawable.chat_user, shadowOf(picture(1).getDrawable()).getCreatedFromResId());

		store(0, "zhao", "在吗", 0, 0, today + " 10:00:00");
		// While resumed, this reply reloads the list, and zhao's 10:00 message moves to the top.
		reply("chm\t1");
		assertEquals("zhao|在吗|10:00|1", row(0));
		// While paused, the same reply does not reload, so the count stays 3; the resume brings it
		// to 4.
		c.pause();
		store(0, "sun", "你好", 0, 0, today + " 11:00:00");
		reply("chm\t1");
		assertEquals(3, list.getAdapter().getCount());
		c.resume();
		assertEquals(4, list.getAdapter().getCount());

		// Position 1 is zhao because sun's 11:00 message now leads. The tap opens ChatActivity
		// titled zhao and clears zhao's badge at once.
		shadowOf(list).performItemClick(1);
		Intent chat = started();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("zhao", chat.getStringExtra("Title"));
		assertEquals("zhao|在吗|10:00|-", row(1));
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		// The cleared badge survives a reload after the chat screen, while sun still shows 1
		// unread.
		c.pause().resume();
		assertEquals("zhao|在吗|10:00|-", row(1));
		assertEquals("sun|你好|11:00|1", row(0));

		// With user type "H", only the net type 1 conversation is listed.
		app().getUserInfo().sUserType = "H";
		c.pause().resume();
		assertEquals("hgchem|罐车清洗已预约|09:00|1", row(0));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void reloadingClosesItsCursor() {
		AtomicInteger leaks = new AtomicInteger();
		// Each leaked SQLite object is counted on the calling thread by the penalty listener.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, v -> leaks.incrementAndGet()).build());
		store(0, "wang", "在吗", 0, 0, "2019-05-01 10:00:00");
		// The pause and resume force a reload. The gc and finalization calls let an unclosed
		// cursor be finalized and reported before the count is checked.
		Robolectric.buildActivity(MsgActivity.class).setup().pause().resume();
		System.gc();
		System.runFinalization();
		assertEquals(0, leaks.get());
	}

	@Test
	public void chatTimeShowsTheClockTodayTheDayThisYearElseTheDate() {
		Calendar day = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("HH:mm").format(day.getTime()), ddtFunction.FormatChatTime(FULL.format(day.getTime())));
		// Moves one day back, or one day forward when today is the first day of the year, so the
		// time stays in the current year but is not today and formats as MM-dd.
		day.add(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR) == 1 ? 1 : -1);
		assertEquals(new SimpleDateFormat("MM-dd").format(day.getTime()), ddtFunction.FormatChatTime(FULL.format(day.getTime())));
		// A year earlier the full yyyy-MM-dd date is expected.
		day.add(Calendar.YEAR, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), ddtFunction.FormatChatTime(FULL.format(day.getTime())));
		// Text that does not parse as a full timestamp is returned unchanged.
		assertEquals("昨天", ddtFunction.FormatChatTime("昨天"));
	}
}
