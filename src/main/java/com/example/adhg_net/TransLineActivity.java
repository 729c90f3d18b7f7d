package com.example.adhg_net;

import android.content.Context;
import android.content.Intent;

/** A plain screen: its manifest label is its content. */
public class TransLineActivity extends MyActivity {
	@Override
	public void onReceiveBro(Context context, Intent data) {
	}
}
