/*
 * Records where a touch went down and tests the move on release; only an ACTION_UP that passes the
 * test is consumed, and every other event returns false.
 */
package com.brivilio.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onToRightGesture for a swipe to the right: mostly horizontal and past 50dp. Other touches go
 * on to the view.
 */
public abstract class ToRightGestureListener implements View.OnTouchListener {
	private float mDownX;
	private float mDownY;

	protected abstract void onToRightGesture();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX;
			// Example at density 2: dx must exceed 100px and be more than twice the vertical move,
			// so dx 390 with dy 20 passes.
			if (dx > 50 * v.getResources().getDisplayMetrics().density && dx > 2 * Math.abs(event.getY() - mDownY)) {
				onToRightGesture();
				return true;
			}
		}
		return false;
	}
}
