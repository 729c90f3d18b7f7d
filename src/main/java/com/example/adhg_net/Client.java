/*
 * The sign-in screen. It fills the name field from the saved user. On a click with both fields
 * filled, it writes the name and password into the shared user and starts the service with command
 * 5006. The service's "login" broadcast then decides the outcome: a nonzero online number opens
 * MainActivity and closes this screen, and anything else shows a failure toast.
 */
package com.example.adhg_net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** The login screen: signs in through the service with the name and password given. */
public class Client extends MyActivity {
	private MyApp app;
	private EditText m_edtUserName;
	private EditText m_edtPassword;

	@Override
	public void onReceiveBro(Context context, Intent data) {
		if ("login".equals(data.getStringExtra("bmt"))) {
			// The service sets iOnlineNum on this same shared user object before it broadcasts
			// "login", so 0 here means the server refused.
			if (app.getUserInfo().iOnlineNum > 0) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				Toast.makeText(this, "登录失败，用户名或密码错误。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);
		app = (MyApp) getApplicationContext();
		m_edtUserName = (EditText) findViewById(R.id.edt_user_name);
		m_edtPassword = (EditText) findViewById(R.id.edt_password);
		m_edtUserName.setText(app.getUserInfo().sUserName);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login();
			}
		});
	}

	private void Login() {
		// The name is trimmed but the password is sent exactly as typed.
		String sUserName = m_edtUserName.getText().toString().trim();
		String sPassword = m_edtPassword.getText().toString();
		if (sUserName.length() == 0 || sPassword.length() == 0) {
			Toast.makeText(this, "请输入用户名和密码。", Toast.LENGTH_SHORT).show();
			return;
		}
		ddtUserInfo userInfo = app.getUserInfo();
		userInfo.sUserName = sUserName;
		userInfo.sPassword = sPassword;
		// The credentials are stored here first because the service's login reads them back from
		// the shared user when the command runs.
		app.setUserInfo(userInfo);
		Intent intent = new Intent(".hgddtService");
		intent.setPackage(getPackageName());
		intent.putExtra("iCmd", 5006);
		startService(intent);
	}
}
