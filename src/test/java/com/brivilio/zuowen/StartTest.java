/*
 * Builds MainActivity as the launcher would, takes the URL its WebView last loaded from
 * Robolectric's shadow, prints it and requires it to be host followed by the zuowen_url string.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, as Android does it: the App, then the launcher. Also the README's start command,
 * which prints what the screen shows.
 */
public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsTheHomePage() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		String page = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
		System.out.println(App.Title + " started: MainActivity shows " + page);
		assertEquals(host + main.getString(R.string.zuowen_url), page);
	}
}
