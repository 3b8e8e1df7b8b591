/*
 * Calls come in order: onPreExecute once, any number of onExecute, then onPostExecute once; a
 * failed request may have no onExecute.
 */
package com.brivilio.zuowen;

import android.content.Context;

/**
 * What DataRequest.download reports to: its start, its progress in percent of the advertised
 * length, and whether the whole length arrived.
 */
public interface LDownloadListener {

	void onPreExecute(Context context);

	void onExecute(long length, int progress);

	void onPostExecute(boolean success);
}
