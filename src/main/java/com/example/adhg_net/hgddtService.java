/*
 * onStartCommand snapshots the user, the online flag and the server address on the main thread. A
 * single worker thread then runs doCommand over one socket that stays open between commands.
 * onReply, posted back to the main thread, updates MyApp and the shared ddtUserInfo before it
 * broadcasts. Because the executor has one thread, commands run in the order they were started,
 * and only that thread touches the socket fields. A failed exchange closes the socket so the next
 * request reconnects; sign-in commands then report a refusal.
 */
package com.example.adhg_net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client of the platform's server. Each command (extra iCmd, some with sCmd) is one
 * request line and one reply line, tab-separated, sent one at a time off the main thread; the
 * reply is applied on the main thread and announced as the broadcast hgddt.service.command with
 * the extra bmt. The server's host:port is the string server_addr, which the app's
 * SharedPreferences key server_addr overrides.
 */
public class hgddtService extends Service {
	private static final String TAG = "===hgddtService===";
	private MyApp app;
	/**
	 * With one thread, requests never overlap on the socket and replies are handled in the order
	 * the commands arrived.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Opened lazily by request and set back to null by closeConnection; reader and writer are
	 * replaced together with each new socket.
	 */
	private Socket socket;
	private BufferedReader reader;
	private Writer writer;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApp) getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final int iCmd = intent.getIntExtra("iCmd", 0);
			final String sCmd = intent.getStringExtra("sCmd");
			final ddtUserInfo userInfo = app.getUserInfo();
			final String sUserName = userInfo.sUserName;
			final String sPassword = userInfo.sPassword;
			// Read from MyApp's own field, which onReply keeps in step with the user's iOnlineNum.
			final boolean bOnline = app.iOnlineNum > 0;
			final String sAddr = getSharedPreferences(MyApp.PREFS, MODE_PRIVATE)
					.getString("server_addr", getString(R.string.server_addr));
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final String sReply = doCommand(iCmd, sCmd, sUserName, sPassword, bOnline, sAddr);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onReply(iCmd, sReply);
						}
					});
				}
			});
		}
		// The system does not recreate this service after killing it; only a new start brings it
		// back.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Commands already queued, leaving among them, still run.
		executor.shutdown();
		super.onDestroy();
	}

	/** Runs on the worker thread; the reply line, or null when there is none. */
	private String doCommand(int iCmd, String sCmd, String sUserName, String sPassword, boolean bOnline, String sAddr) {
		try {
			switch (iCmd) {
				// Both numbers sign in afresh with the snapshotted name and password, dropping any
				// open socket first.
				case 5005:
				case 5006:
					return login(sUserName, sPassword, sAddr);
				case 52:
					int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					return request("version\t" + versionCode, sAddr);
				case 8:
				// These send the caller's sCmd line as given; onReply recognises their replies by
				// command number rather than by content.
				case 82:
					return request(sCmd, sAddr);
				case 1001:
					return request("empty\t1", sAddr);
				case 1002:
					return request("empty\t0", sAddr);
				case 1006:
					// Command 1006 checks the session. It does nothing while signed out or when
					// the server answers skchk\t1, and signs in again after any other answer.
					if (!bOnline) {
						return null;
					}
					// A failed check is swallowed so control falls through to the sign-in below;
					// login closes the broken socket before reconnecting.
					try {
						if (request("skchk", sAddr).equals("skchk\t1")) {
							return null;
						}
					} catch (IOException ex) {
					}
					MyLog.i(TAG, "connection lost, signing in again");
					return login(sUserName, sPassword, sAddr);
				case 1:
					return bOnline ? request("msg", sAddr) : null;
				case 2:
					// Says goodbye only over an open socket, but returns exit either way so that
					// onReply clears the online number.
					if (socket != null) {
						request("exit", sAddr);
						closeConnection();
					}
					return "exit";
				default:
					return null;
			}
		} catch (IOException ex) {
			MyLog.i(TAG, "command " + iCmd + " failed: " + ex);
			closeConnection();
			// A failed 5005, 5006 or 1006 becomes login\t0, which onReply turns into a signed-out
			// user; a failed 2 still becomes exit; any other command yields nothing.
			return (iCmd == 5005 || iCmd == 5006 || iCmd == 1006) ? "login\t0" : (iCmd == 2 ? "exit" : null);
		} catch (PackageManager.NameNotFoundException ex) {
			return null;
		}
	}

	private String login(String sUserName, String sPassword, String sAddr) throws IOException {
		closeConnection();
		// With no saved name, a refusal is returned without contacting the server.
		if (sUserName == null || sUserName.length() == 0) {
			return "login\t0";
		}
		return request("login\t" + sUserName + "\t" + sPassword, sAddr);
	}

	private String request(String sLine, String sAddr) throws IOException {
		if (socket == null) {
			int colon = sAddr.lastIndexOf(':');
			Socket s = new Socket();
			// Connecting waits up to 5 seconds; after that, each readLine waits up to 10 seconds
			// before throwing SocketTimeoutException, an IOException.
			s.connect(new InetSocketAddress(sAddr.substring(0, colon), Integer.parseInt(sAddr.substring(colon + 1))), 5000);
			s.setSoTimeout(10000);
			socket = s;
			reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
		}
		writer.write(sLine + "\n");
		writer.flush();
		String sReply = reader.readLine();
		// End of stream means the server closed the connection; throwing lets doCommand close and
		// forget the socket.
		if (sReply == null) {
			throw new IOException("connection closed");
		}
		return sReply;
	}

	private void closeConnection() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
		}
		// Nulled even when close fails, so the next request always opens a new connection.
		socket = null;
	}

	/** Runs on the main thread: applies the reply to the app's state and broadcasts it. */
	private void onReply(int iCmd, String sReply) {
		// Replies starting with error are dropped without any broadcast.
		if (sReply == null || sReply.startsWith("error")) {
			return;
		}
		// Limit -1 keeps trailing empty fields, so a login reply whose last fields are blank still
		// has all eight fields.
		String[] f = sReply.split("\t", -1);
		ddtUserInfo userInfo = app.getUserInfo();
		// A login reply carries the online number, title, user type, transport role, empty flag,
		// grade and service phone. login\t0, or any shorter reply, leaves the user signed out but
		// is still broadcast.
		if (f[0].equals("login")) {
			userInfo.iOnlineNum = 0;
			if (f.length >= 8 && Integer.parseInt(f[1]) > 0) {
				userInfo.iOnlineNum = Integer.parseInt(f[1]);
				userInfo.sTitle = f[2];
				userInfo.sUserType = f[3];
				userInfo.iTransRole = Integer.parseInt(f[4]);
				userInfo.iEmptyVec = Integer.parseInt(f[5]);
				userInfo.iUserGrade = Integer.parseInt(f[6]);
				userInfo.sServicePhone = f[7];
				app.sUserName = userInfo.sUserName;
				app.iEmptyVec = userInfo.iEmptyVec;
			}
			app.iOnlineNum = userInfo.iOnlineNum;
			// Saved even on refusal, which keeps the name and password the user typed.
			app.setUserInfo(userInfo);
			broadcast("login");
		} else if (f[0].equals("appn")) {
			app.iUpdateNow = Integer.parseInt(f[1]);
			app.sUpdateMsg = f[2];
			broadcast("appn");
		} else if (iCmd == 8) {
			app.sEditMyInfoRtn = sReply;
			broadcast("editmi");
		} else if (f[0].equals("sdr")) {
			app.iEmptyVec = Integer.parseInt(f[1]);
			broadcast("sdr");
		} else if (iCmd == 82) {
			app.sReturnMsg = sReply;
			broadcast("payinfo");
		} else if (f[0].equals("chm")) {
			storeChatMsg(f);
		} else if (f[0].equals("exit")) {
			userInfo.iOnlineNum = 0;
			app.iOnlineNum = 0;
		}
	}

	/** "chm", the count, then sender, time and text of each message. */
	private void storeChatMsg(String[] f) {
		// For example, chm\t2\ta\tt1\tx\tb\tt2\ty stores two messages, from a and then from b, and
		// the notification shows only b's.
		int count = Integer.parseInt(f[1]);
		if (count == 0) {
			return;
		}
		DBHelper dbHelper = new DBHelper(this);
		dbHelper.open();
		ddtChatInfo info = null;
		for (int i = 0; i < count; i++) {
			info = new ddtChatInfo();
			info.d_user = f[2 + i * 3];
			info.add_time = f[3 + i * 3];
			info.msg = f[4 + i * 3];
			// is_sent and is_read stay 0 from the new object, so each stored message counts as
			// received and unread.
			dbHelper.AddChatMsg(app.GetNetType(), info);
		}
		dbHelper.close();
		broadcast("chm\t" + count);
		// The notification opens MainActivity with the last sender. Fixed id 1 and request code 0
		// make each batch replace the previous notification and its extras.
		Intent it = new Intent(this, MainActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("NoticeType", 1);
		it.putExtra("FromUser", info.d_user);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(info.d_user)
				.setContentText(info.msg)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}

	private void broadcast(String sBmt) {
		Intent intent = new Intent("hgddt.service.command");
		intent.putExtra("bmt", sBmt);
		sendBroadcast(intent);
	}
}
