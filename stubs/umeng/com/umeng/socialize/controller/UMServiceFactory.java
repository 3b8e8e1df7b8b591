package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: one share service for each name.
 */
public class UMServiceFactory {
	private static final Map<String, UMSocialService> mServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String name) {
		if (!mServices.containsKey(name)) mServices.put(name, new UMSocialService());
		return mServices.get(name);
	}
}
