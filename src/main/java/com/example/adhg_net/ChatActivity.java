package com.example.adhg_net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The chat with the user in the Title extra; opening it marks that conversation read. */
public class ChatActivity extends MyActivity {
	@Override
	public void onReceiveBro(Context context, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sUser = getIntent().getStringExtra("Title");
		setTitle(sUser);
		MyApp app = (MyApp) getApplicationContext();
		DBHelper dbHelper = new DBHelper(this);
		dbHelper.open();
		dbHelper.SetChatRead(app.GetNetType(), sUser);
		dbHelper.close();
	}
}
