/*
 * Runs doInBackground and then posts doInUI to the activity's UI thread, so doInUI always comes
 * after it; call start(), not run(), to get the background thread.
 */
package com.brivilio.utils;

import android.app.Activity;

/**
 * Runs doInBackground on its own thread, then doInUI on the activity's UI thread.
 */
public abstract class LThread extends Thread {
	private final Activity mActivity;

	public LThread(Activity activity) {
		mActivity = activity;
	}

	protected abstract void doInBackground();

	protected abstract void doInUI();

	@Override
	public void run() {
		doInBackground();
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				doInUI();
			}
		});
	}
}
