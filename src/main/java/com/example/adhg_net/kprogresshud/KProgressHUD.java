/*
 * A chainable waiting indicator. create returns the object, the setters store options, and show
 * builds a fresh untitled Dialog around a 64 dp SpinView. That dialog gets a transparent
 * background and the chosen dim amount and cancelability.
 */
package com.example.adhg_net.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/** A waiting dialog around a spinning view. */
public class KProgressHUD {
	public enum Style {
		SPIN_INDETERMINATE
	}

	private Context mContext;
	private Dialog mDialog;
	private Indeterminate mView;
	private boolean mCancellable = true;
	private float mDimAmount = 0;

	private KProgressHUD(Context context) {
		mContext = context;
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	public KProgressHUD setStyle(Style style) {
		// Any style gives a new SpinView, which drops a speed set earlier, so setAnimationSpeed
		// has to come after setStyle.
		mView = new SpinView(mContext);
		return this;
	}

	public KProgressHUD setCancellable(boolean isCancellable) {
		mCancellable = isCancellable;
		return this;
	}

	public KProgressHUD setAnimationSpeed(float scale) {
		if (mView != null) {
			mView.setAnimationSpeed(scale);
		}
		return this;
	}

	public KProgressHUD setDimAmount(float dimAmount) {
		mDimAmount = dimAmount;
		return this;
	}

	public KProgressHUD show() {
		// A second show while one is showing is ignored; after a dismiss, show builds a new
		// dialog.
		if (mDialog != null && mDialog.isShowing()) {
			return this;
		}
		if (mView == null) {
			setStyle(Style.SPIN_INDETERMINATE);
		}
		SpinView view = (SpinView) mView;
		// Every new dialog reuses the same view, so it is first detached from the previous
		// dialog's window.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(size, size));
		mDialog.setCancelable(mCancellable);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The default of 0 leaves the screen behind undimmed.
		window.setDimAmount(mDimAmount);
		mDialog.show();
		return this;
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
