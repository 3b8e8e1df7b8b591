package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves.
 */
public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5001);
	}
}
