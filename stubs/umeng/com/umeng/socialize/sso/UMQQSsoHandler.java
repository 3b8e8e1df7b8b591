package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves.
 */
public class UMQQSsoHandler extends UMSsoHandler {

	/**
	 * activity, appId and appKey are ignored; Umeng's handler signs in with them.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5003);
	}
}
