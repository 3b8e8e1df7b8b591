package com.umeng.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Umeng's update service, which can't be had here. update() answers later on the
 * main thread, as the service does: by default status 1 (no new version); only a test's own call
 * to answer() makes it offer a version (status 0) or time out (status 3). Ignored versions are
 * kept on the device; a download is only logged.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener mListener;
	private static int mStatus = 1;
	private static UpdateResponse mResponse;

	public static void answer(int status, UpdateResponse response) {
		mStatus = status;
		mResponse = response;
	}

	/**
	 * The flag is ignored: this stub never shows a dialog, while Umeng's agent pops up its own
	 * update dialog when it is true.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = mListener;
		final int status = mStatus;
		final UpdateResponse response = mResponse;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onUpdateReturned(status, response);
			}
		});
	}

	public static boolean isIgnore(Context context, UpdateResponse info) {
		return info.version.equals(prefs(context).getString("ignore", null));
	}

	public static void ignoreUpdate(Context context, UpdateResponse info) {
		prefs(context).edit().putString("ignore", info.version).commit();
	}

	public static void startDownload(Context context, UpdateResponse info) {
		Log.i("UmengUpdateAgent", "download asked for version " + info.version);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
	}
}
