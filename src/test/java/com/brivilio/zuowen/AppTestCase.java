/*
 * Before each test, reads APP_HOST from App.Settings into host and starts SiteHost on that url's
 * port, so subclasses build expected urls from host.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sitehost.SiteHost;

/**
 * Runs each test in a new TestApp, with the host stand-in serving at APP_HOST.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	String host;

	@Before
	public void setUpApp() throws Exception {
		host = App.Settings.getString("APP_HOST");
		SiteHost.start(Uri.parse(host).getPort());
	}

	/** Runs the main looper until done holds, as background threads post to it. */
	static void await(Callable<Boolean> done) throws Exception {
		// This runs at most 500 rounds of 10ms, about five seconds, after which done must hold or
		// the test fails.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}
}
