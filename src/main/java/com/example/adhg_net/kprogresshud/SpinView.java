/*
 * Draws a white stroked arc of 270 degrees, inset by the stroke width and rotated about the
 * centre. While attached, it redraws itself once per frame time, turning 30 degrees each step, so
 * one full turn takes 12 steps.
 */
package com.example.adhg_net.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** An arc that turns while the view is shown. */
class SpinView extends View implements Indeterminate {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRotate = 0;
	/**
	 * 83 ms per step gives about 12 steps a second, so a full turn takes roughly one second.
	 */
	private int mFrameTime = 83;
	private boolean mNeedToUpdateView;
	private Runnable mUpdateViewRunnable = new Runnable() {
		@Override
		public void run() {
			mRotate = (mRotate + 30) % 360;
			invalidate();
			if (mNeedToUpdateView) {
				postDelayed(this, mFrameTime);
			}
		}
	};

	SpinView(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void setAnimationSpeed(float speed) {
		// Speed 2 gives 41 ms steps and 0.5 gives 166 ms; only positive speeds give a usable frame
		// time.
		mFrameTime = (int) (83 / speed);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mPaint.getStrokeWidth();
		canvas.rotate(mRotate, getWidth() / 2f, getHeight() / 2f);
		canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), 0, 270, false, mPaint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mNeedToUpdateView = true;
		post(mUpdateViewRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repost loop so a detached view schedules no more frames.
		mNeedToUpdateView = false;
		removeCallbacks(mUpdateViewRunnable);
		super.onDetachedFromWindow();
	}
}
