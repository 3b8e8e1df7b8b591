package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves.
 */
public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(5002);
	}
}
