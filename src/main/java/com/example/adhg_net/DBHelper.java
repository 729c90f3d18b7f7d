package com.example.adhg_net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local chat store: one table of messages, each under the net type it came from. */
public class DBHelper extends SQLiteOpenHelper {
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, "hgddt.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE chat (id INTEGER PRIMARY KEY AUTOINCREMENT, net_type INTEGER NOT NULL,"
				+ " d_user TEXT NOT NULL, msg TEXT, msg_type INTEGER DEFAULT 0, is_sent INTEGER DEFAULT 0,"
				+ " is_read INTEGER DEFAULT 0, add_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	/**
	 * One row per conversation of the net type: its newest message, and in "ct" how many of its
	 * received messages are unread; newest conversation first.
	 */
	public Cursor GetChatGroupMsg(int netType) {
		return db.rawQuery("SELECT c.d_user, c.msg, c.msg_type, c.is_sent, c.is_read, c.add_time,"
				+ " (SELECT COUNT(*) FROM chat u WHERE u.net_type = c.net_type AND u.d_user = c.d_user"
				+ " AND u.is_sent = 0 AND u.is_read = 0) AS ct"
				+ " FROM chat c WHERE c.net_type = ? AND c.id = (SELECT m.id FROM chat m"
				+ " WHERE m.net_type = c.net_type AND m.d_user = c.d_user ORDER BY m.add_time DESC, m.id DESC LIMIT 1)"
				+ " ORDER BY c.add_time DESC, c.id DESC", new String[] { Integer.toString(netType) });
	}

	public void AddChatMsg(int netType, ddtChatInfo info) {
		ContentValues values = new ContentValues();
		values.put("net_type", netType);
		values.put("d_user", info.d_user);
		values.put("msg", info.msg);
		values.put("msg_type", info.msg_type);
		values.put("is_sent", info.is_sent);
		values.put("is_read", info.is_read);
		values.put("add_time", info.add_time);
		db.insert("chat", null, values);
	}

	/** Marks every message of the conversation with the user as read. */
	public void SetChatRead(int netType, String d_user) {
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		db.update("chat", values, "net_type = ? AND d_user = ?", new String[] { Integer.toString(netType), d_user });
	}
}
