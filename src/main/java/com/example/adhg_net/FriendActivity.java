package com.example.adhg_net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** A plain tab page: its manifest label is its content. */
public class FriendActivity extends MyActivity {
	@Override
	public void onReceiveBro(Context context, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.SetTabWindow(1);
		super.onCreate(savedInstanceState);
	}
}
