package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.utils.Log;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: a platform's sign-in handler, known by its
 * request code. No platform can be signed in to here, so a result is only logged.
 */
public abstract class UMSsoHandler {
	private final int mRequestCode;

	protected UMSsoHandler(int requestCode) {
		mRequestCode = requestCode;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * data is never read here; Umeng's handler finishes the sign-in from it.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", getClass().getSimpleName() + " request " + requestCode + " result " + resultCode);
	}
}
