package com.example.adhg_net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The profile editor, a plain screen. Once it has opened, MainActivity no longer opens it by itself. */
public class EditCustInfoActivity extends MyActivity {
	@Override
	public void onReceiveBro(Context context, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplicationContext()).iAutoOpenEditMyInfo = 1;
	}
}
