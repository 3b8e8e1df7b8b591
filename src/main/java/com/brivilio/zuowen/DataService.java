/*
 * Fetches JSON from the service at the APP_HOST setting, cache first. Each public method builds a
 * cache key and a URL and passes them to getJSONItem, which returns the cached copy or requests,
 * checks and caches fresh data. The result is null when nothing is cached and the device is
 * offline, or when the request fails.
 */
package com.brivilio.zuowen;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataService {
	
	private static Context mContext;
	private static String mHost;
	private static volatile DataService mInstance;
	
	private DataService(Context context, String host) {
		mContext = context;
		mHost = host;
	}
	
	public static DataService getInstance(Context context) {
		if (mInstance == null) { 
			synchronized(DataService.class) { 
				if (mInstance == null) { 
					mInstance = new DataService(context, App.Settings.getString("APP_HOST")); 
				} 
			} 
		}
		return mInstance;
	}

	/**
	 * removeCache true drops the cached entry and forces a request. A reply counts only with
	 * errcode 0, and a missing errcode reads as -1. Its data field, an array or an object
	 * depending on islist, is what gets cached and returned.
	 */
	private synchronized Object getJSONItem(String key, String url, boolean removeCache, boolean islist) {
		try {
			if (!removeCache) {
				String dataValue = App.Cache.get(key);
				if (dataValue != null) {
					return islist ? new JSONArray(dataValue) : new JSONObject(dataValue); 
				}
			} else {
				App.Cache.remove(key);
			}
			App.log("get request", key + " : " + url);
			if (App.isConnected()) {
				String contentValue = new DataRequest(mContext).get(url);
				App.log("get request", contentValue);
				if (contentValue != null) {
					JSONObject content = new JSONObject(contentValue);
					if (content.optInt("errcode", -1) == 0) {
						Object data = islist ? content.getJSONArray("data") : content.getJSONObject("data");
						if (data instanceof JSONObject) {
							String avatar = ((JSONObject) data).optString("avatar");
							// A relative avatar path in object data is made absolute before
							// caching.
							if (avatar.startsWith("http://") == false && avatar.startsWith("https://") == false && avatar.equals("") == false) {
								((JSONObject) data).put("avatar", "http://www.site.example" + avatar);
							}
						}
						long expire = Long.MAX_VALUE;
						if (content.optJSONObject("metadata") != null) {
							// metadata.expire is stored as it arrives, and DataCache compares it
							// with epoch seconds. Without it, the entry never expires.
							expire = content.optJSONObject("metadata").optLong("expire", Long.MAX_VALUE);
						}
						App.Cache.put(key, data.toString(), expire);
						return data;
					}
				}
			}
		} catch (Exception e) {
			App.log("getJSONItem", e.toString());
		}
		return null;
	}

	public JSONObject getMyProfile(boolean removeCache) {
		String key = "my_profile";
		String url = String.format("%s/zuowen/service/get_my_profile.php", mHost);
		return (JSONObject) getJSONItem(key, url, removeCache, false);
	}
	
	public JSONArray getHotwords(String keyword, boolean removeCache) {
		// Keyed by the keyword's hash, so keywords sharing a hash share an entry. The shared
		// prefix lets clearHotwordsCache remove all of them with one LIKE pattern.
		String key = "get_hotwords_" + keyword.hashCode();
		String url = "";
		try {
			url = String.format("%s/zuowen/service/get_hotwords.php?k=%s", mHost, URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e) { }
		return (JSONArray) getJSONItem(key, url, removeCache, true);
	}
	
	public void clearHotwordsCache() {
		String key = "get_hotwords";
		App.Cache.removeLike(key + "%");
	}

}
