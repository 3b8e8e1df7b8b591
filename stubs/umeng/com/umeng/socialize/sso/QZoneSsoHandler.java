package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves.
 */
public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * activity, appId and appKey are ignored; Umeng's handler signs in with them.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5004);
	}
}
