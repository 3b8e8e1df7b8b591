package com.umeng.analytics;

/**
 * Stand-in for Umeng's analytics SDK, which no registry serves: nothing is reported anywhere.
 */
public class MobclickAgent {

	/**
	 * debug is ignored here; Umeng's agent turns its debug logging on or off with it.
	 */
	public static void setDebugMode(boolean debug) {
	}
}
