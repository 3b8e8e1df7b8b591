package com.umeng.socialize.utils;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: its log, written only while LOG is on.
 */
public class Log {
	public static boolean LOG = false;

	public static void d(String tag, String msg) {
		if (LOG) android.util.Log.d(tag, msg);
	}
}
