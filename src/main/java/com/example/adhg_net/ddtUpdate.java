/*
 * Shows the server's update text in a CustomDialog with one confirming button when the flag is
 * nonzero, then widens the dialog almost to the display width.
 */
package com.example.adhg_net;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Shows the server's update message when it says a newer version exists. */
public class ddtUpdate {
	private Context context;
	private WindowManager windowManager;

	public ddtUpdate(Context context, WindowManager windowManager) {
		this.context = context;
		this.windowManager = windowManager;
	}

	public void checkUpdate(int iUpdateNow, String sUpdateMsg) {
		if (iUpdateNow == 0) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage(sUpdateMsg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// The width is set after show. On a 1080-pixel-wide display this makes the dialog 1060
		// pixels wide.
		lp.width = dm.widthPixels - 20;
		dialog.getWindow().setAttributes(lp);
	}
}
