/*
 * Loads the settings.properties asset once into a lazily built shared instance; the first
 * getInstance call reads it with the Context given, and later calls reuse that instance whatever
 * Context they pass.
 */
package com.brivilio.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's settings, read once from assets/settings.properties. A key that is not there reads as "".
 */
public class AppSettings {
	private static volatile AppSettings mInstance;
	private final Properties mProperties = new Properties();

	private AppSettings(Context context) {
		try {
			InputStream is = context.getAssets().open("settings.properties");
			// A UTF-8 reader is used because Properties.load on a raw InputStream reads ISO-8859-1
			// and would garble non-Latin values.
			mProperties.load(new InputStreamReader(is, "UTF-8"));
			is.close();
		} catch (IOException e) {}
	}

	public static AppSettings getInstance(Context context) {
		if (mInstance == null) {
			synchronized(AppSettings.class) {
				if (mInstance == null) {
					mInstance = new AppSettings(context);
				}
			}
		}
		return mInstance;
	}

	public String getString(String key) {
		return mProperties.getProperty(key, "");
	}
}
