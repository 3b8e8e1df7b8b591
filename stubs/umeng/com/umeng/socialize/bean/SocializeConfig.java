package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: the one configuration of the SDK, with the
 * platforms offered and the sign-in handlers by their request codes.
 */
public class SocializeConfig {
	private static final SocializeConfig mInstance = new SocializeConfig();
	private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();
	private List<SHARE_MEDIA> mPlatforms;

	public static SocializeConfig getSocializeConfig() {
		return mInstance;
	}

	/**
	 * Only stored here; in Umeng's SDK the list sets which platforms its share panel offers.
	 */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms = Arrays.asList(platforms);
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequestCode(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}
}
