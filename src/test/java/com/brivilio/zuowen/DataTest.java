/*
 * Tests of App.Data, App.Cache and DataRequest, run against the site at host and against local
 * HttpServer instances that record headers or shape replies. goOffline nulls the active network in
 * the ConnectivityManager shadow, so a later call shows what it falls back to.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Hot words and profile from the site, the local cache and HTTP.
 */
public class DataTest extends AppTestCase {

	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) App.AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void hotwordsArriveThenComeFromTheCacheUntilARefresh() {
		JSONArray words = App.Data.getHotwords("春", false);
		assertEquals("[\"春天\",\"春游\",\"春雨\"]", words.toString());
		goOffline();
		// Offline, a non-refresh call still returns the words that the first call cached.
		assertEquals(words.toString(), App.Data.getHotwords("春", false).toString());
		// A refresh while offline gives null and also drops the cached words, since the next
		// non-refresh call gives null as well.
		assertNull(App.Data.getHotwords("春", true));
		assertNull(App.Data.getHotwords("春", false));
	}

	@Test
	public void clearHotwordsCacheRemovesOnlyHotwords() {
		App.Data.getHotwords("", false);
		App.Data.getHotwords("我", false);
		App.Cache.put("my_profile", "{}");
		App.Data.clearHotwordsCache();
		// Hotword keys are get_hotwords_ plus the keyword's String.hashCode, so even the empty
		// keyword has its own entry.
		assertFalse(App.Cache.has("get_hotwords_" + "".hashCode()));
		assertFalse(App.Cache.has("get_hotwords_" + "我".hashCode()));
		assertTrue(App.Cache.has("my_profile"));
	}

	@Test
	public void profileNeedsTheCookieSavedAtLogin() throws Exception {
		// errcode 1 without a cookie: nothing is given or cached
		assertNull(App.Data.getMyProfile(true));
		assertNull(App.Cache.get("my_profile"));

		String page = host + "/login/success.php";
		CookieManager.getInstance().setCookie(page, "user=lily");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("type", "tsina")).setup().get();
		WebView web = login.findViewById(R.id.login_webview);
		// Running LoginActivity's onPageFinished for the success page is expected to copy the
		// WebKit cookie into the saved cookies that the profile request sends.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);

		// These are seconds since the epoch, taken before the request, which is the unit of the
		// Cache table's Expire column.
		long now = System.currentTimeMillis() / 1000;
		JSONObject profile = App.Data.getMyProfile(true);
		assertEquals("lily", profile.getString("name"));
		assertEquals("http://www.site.example/avatar/lily.png", profile.getString("avatar"));
		// metadata.expire, an hour from the request, is the cache's expiry
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.AppContext.getDatabasePath("cache.db").getPath(), null, 0);
		Cursor cursor = db.rawQuery("SELECT Expire FROM Cache WHERE Key = ?", new String[] { "my_profile" });
		assertTrue(cursor.moveToNext());
		// The 5-second delta allows for the time the request took.
		assertEquals(now + 3600, cursor.getLong(0), 5);
		cursor.close();
		db.close();
		goOffline();
		// Offline, a non-refresh call gives the cached profile unchanged.
		assertEquals(profile.toString(), App.Data.getMyProfile(false).toString());
	}

	@Test
	public void cacheUpsertsExpiresAndRemovesByPattern() {
		App.Cache.put("a_1", "old");
		// Putting a key twice leaves one entry holding the newer value.
		App.Cache.put("a_1", "new");
		App.Cache.put("a_2", "x");
		App.Cache.put("b_1", "y");
		// An expiry one second in the past already counts as absent for both has and get.
		App.Cache.put("gone", "z", System.currentTimeMillis() / 1000 - 1);
		assertEquals("new", App.Cache.get("a_1"));
		assertFalse(App.Cache.has("gone"));
		assertNull(App.Cache.get("gone"));
		// removeLike takes a LIKE-style pattern in which % matches any run, so a% removes a_1 and
		// a_2 but not b_1.
		App.Cache.removeLike("a%");
		assertNull(App.Cache.get("a_2"));
		App.Cache.remove("b_1");
		assertNull(App.Cache.get("b_1"));
	}

	@Test
	public void getSendsUserAgentAndCookieAndFailsOnOtherStatus() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Headers are added in order, so seen.get(0) and seen.get(1) are the User-Agent and Cookie
		// of the single request.
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestHeaders().getFirst("User-Agent"));
			seen.add(exchange.getRequestHeaders().getFirst("Cookie"));
			byte[] body = "ok".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/";
			CookieManager.getInstance().setCookie(url, "user=tom");
			com.brivilio.utils.LCookieManager.getInstance(App.AppContext).saveCookieByWebkit(url);
			// A cookie saved for another host arrives too, so get is expected to send every saved
			// cookie string joined by "; ", not only the requested url's; the set comparison
			// leaves their order open.
			CookieManager.getInstance().setCookie("http://www.app-host.example/login/tsina.php", "code=abc");
			com.brivilio.utils.LCookieManager.getInstance(App.AppContext).saveCookieByWebkit("http://www.app-host.example/login/tsina.php");
			assertEquals("ok", new DataRequest(App.AppContext).get(url));
			assertEquals(App.UserAgent, seen.get(0));
			assertEquals(new HashSet<String>(Arrays.asList("user=tom", "code=abc")), new HashSet<String>(Arrays.asList(seen.get(1).split("; "))));
		} finally {
			server.stop(0);
		}
		// A non-200 reply gives null, here for a page the site does not serve.
		assertNull(new DataRequest(App.AppContext).get(host + "/no/such/page"));
	}

	@Test
	public void downloadIsTrueOnlyWhenTheWholeLengthArrives() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/missing")) {
				exchange.sendResponseHeaders(404, 9);
				exchange.getResponseBody().write("not found".getBytes());
				exchange.close();
				return;
			}
			// Each 200 reply advertises 10000 bytes; /whole sends all of them, while other paths
			// send 5000 and close, cutting the body short.
			exchange.sendResponseHeaders(200, 10000);
			OutputStream os = exchange.getResponseBody();
			os.write(new byte[exchange.getRequestURI().getPath().equals("/whole") ? 10000 : 5000]);
			os.flush();
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			File saveTo = new File(App.FilePath, "d/file.bin");
			RecordingListener whole = new RecordingListener();
			new DataRequest(App.AppContext).download(base + "/whole", saveTo.getPath(), whole);
			assertEquals("pre", whole.events.get(0));
			// Only the last two events are checked, progress 100 and a true result; earlier steps
			// may vary.
			assertEquals("[100, post true]", whole.events.subList(whole.events.size() - 2, whole.events.size()).toString());
			assertEquals(10000, saveTo.length());
			RecordingListener missing = new RecordingListener();
			new DataRequest(App.AppContext).download(base + "/missing", saveTo.getPath(), missing);
			assertEquals("[pre, post false]", missing.events.toString());
			// A 404 gives a false result and leaves the earlier file at 10000 bytes.
			assertEquals(10000, saveTo.length());
			RecordingListener cut = new RecordingListener();
			new DataRequest(App.AppContext).download(base + "/cut", saveTo.getPath(), cut);
			assertEquals("post false", cut.events.get(cut.events.size() - 1));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Records callbacks as strings in call order, so whole sequences compare as lists.
	 */
	static class RecordingListener implements LDownloadListener {
		final List<String> events = new ArrayList<String>();

		public void onPreExecute(Context context) {
			events.add("pre");
		}

		public void onExecute(long length, int progress) {
			events.add(String.valueOf(progress));
		}

		public void onPostExecute(boolean success) {
			events.add("post " + success);
		}
	}
}
