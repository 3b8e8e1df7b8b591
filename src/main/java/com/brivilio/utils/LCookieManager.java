/*
 * Copies WebKit cookies into the "cookies" SharedPreferences file, one entry per url holding its
 * whole cookie string, and copies them back into WebKit later. getInstance builds a new wrapper on
 * every call, and all of them share that file.
 */
package com.brivilio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.Map;

/**
 * Keeps the site's cookies across starts, the cookie string of each saved url, and hands them to
 * WebKit and to DataRequest.
 */
public class LCookieManager {
	private final SharedPreferences mPrefs;

	private LCookieManager(Context context) {
		mPrefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
	}

	public static LCookieManager getInstance(Context context) {
		return new LCookieManager(context);
	}

	public void saveCookieByWebkit(String url) {
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			mPrefs.edit().putString(url, cookie).commit();
		}
	}

	public void loadCookiesByWebkit() {
		CookieManager cm = CookieManager.getInstance();
		for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
			// The saved string has the form a=1; b=2, so it is split on ';' and each pair is set
			// separately, since setCookie takes them one at a time.
			for (String cookie : entry.getValue().toString().split(";")) {
				cm.setCookie(entry.getKey(), cookie.trim());
			}
		}
	}

	public Map<String, ?> getCookies() {
		return mPrefs.getAll();
	}
}
