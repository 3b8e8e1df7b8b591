/*
 * Resets process-wide state before App.onCreate runs: mInstance singletons and night-mode statics
 * are cleared by reflection, mLux and mCheckingUpdate are set back, and the update stub answers
 * status 1 again.
 */
package com.brivilio.zuowen;

import com.brivilio.utils.AppSettings;
import com.brivilio.utils.AppUrlList;
import com.umeng.update.UmengUpdateAgent;

/**
 * The App as a new process starts it. Robolectric makes a new App for each test but keeps static
 * fields, so the singletons and statics that a test before left are dropped first.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		try {
			for (Class<?> c : new Class<?>[] { AppSettings.class, AppUrlList.class, DataService.class, DataCache.class, ShareService.class }) {
				setStatic(c, "mInstance", null);
			}
			setStatic(App.class, "mNightLastChangeTime", 0L);
			setStatic(App.class, "mNightLastValue", false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		mLux = Long.MAX_VALUE;
		mCheckingUpdate = false;
		// The stub's answer lives in static fields too, so an offer or time-out set by an earlier
		// test would otherwise carry over.
		UmengUpdateAgent.answer(1, null);
		super.onCreate();
	}

	/**
	 * getDeclaredField sees only fields c itself declares; a missing name ends up as
	 * IllegalStateException from onCreate.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
