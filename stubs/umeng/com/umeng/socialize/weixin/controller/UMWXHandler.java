package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: WeiXin's handler, for friends or, with
 * setToCircle, for the circle.
 */
public class UMWXHandler extends UMSsoHandler {
	private boolean mToCircle;

	/**
	 * appId and appSecret are ignored; Umeng's handler signs in with them.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
		super(5005);
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}
}
