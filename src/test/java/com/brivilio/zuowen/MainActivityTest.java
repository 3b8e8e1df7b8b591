/*
 * Robolectric tests of MainActivity and the login screens. Each test starts MainActivity and takes
 * its webview and the JavaScript interface registered as local. It then calls handleJSMessage
 * directly, as page script would, and checks toasts, clipboard, dialogs, started intents and the
 * urls loaded into the webview.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.brivilio.utils.LCookieManager;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's page history, the page bridge and the login screens.
 */
public class MainActivityTest extends AppTestCase {
	private MainActivity main;
	private LWebView web;
	private LWebView.JSCallNativeBridge bridge;

	@Before
	public void showMain() {
		main = Robolectric.setupActivity(MainActivity.class);
		web = main.findViewById(R.id.webview);
		bridge = (LWebView.JSCallNativeBridge) shadowOf(web).getJavascriptInterface("local");
	}

	private String shown() {
		// Gives the last url loaded into the webview, including the javascript: urls through which
		// the bridge answers the page.
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void followedLinkThenBackReturnsHomeAndBackOnHomeLeaves() {
		String home = shown();
		// Calling shouldOverrideUrlLoading directly acts like the page following a link: the url
		// is pushed and shown.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/zuowen/a.php");
		assertEquals(host + "/zuowen/a.php", shown());
		main.onBackPressed();
		assertEquals(home, shown());
		assertFalse(main.isFinishing());
		// With only the home page left, back falls through to the default and finishes the
		// activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void toastAndCopy() {
		bridge.handleJSMessage("toast", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		bridge.handleJSMessage("copy", " 一段作文 ");
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is trimmed before it goes to the clipboard.
		assertEquals("一段作文", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已成功复制到剪切板", ShadowToast.getTextOfLatestToast());
		// a page of another site gets no bridge, nor files
		web.loadUrl("https://open.weixin.qq.com/connect/qrconnect");
		bridge.handleJSMessage("toast", "别处");
		// The latest toast is still the copy message, so the other site's message was ignored.
		assertEquals("已成功复制到剪切板", ShadowToast.getTextOfLatestToast());
		assertFalse(web.getSettings().getAllowFileAccess());
	}

	@Test
	public void confirmSendsTheAnswerBackToThePage() throws Exception {
		// Even an empty payload shows a dialog.
		bridge.handleJSMessage("confirm", "");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		bridge.handleJSMessage("confirm", "{\"message\":\"删除吗？\",\"data\":{\"id\":3}}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除吗？", shadowOf(dialog).getMessage().toString());
		// Pressing OK sends confirm_click to the page as a javascript: url, with value OK and the
		// data object from the request.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Matcher m = Pattern.compile("javascript:HandleNativeMessage\\(\"(.*)\", \"(.*)\"\\)").matcher(shown());
		assertTrue(m.matches());
		assertEquals("confirm_click", unescape(m.group(1)));
		JSONObject answer = new JSONObject(unescape(m.group(2)));
		assertEquals("OK", answer.getString("value"));
		assertEquals(3, answer.getJSONObject("data").getInt("id"));
	}

	/** Reads the \\uXXXX escapes that sendMessage writes. */
	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})|.").matcher(s);
		while (m.find()) {
			sb.append(m.group(1) == null ? m.group() : String.valueOf((char) Integer.parseInt(m.group(1), 16)));
		}
		return sb.toString();
	}

	@Test
	public void favorAndUnfavorChangeTheIcon() {
		ImageView favor = main.findViewById(R.id.img_favor);
		bridge.handleJSMessage("favor", "");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// getCreatedFromResId tells which drawable resource the icon was last set from.
		assertEquals(R.drawable.favored, shadowOf(favor.getDrawable()).getCreatedFromResId());
		bridge.handleJSMessage("unfavor", "");
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.unfavored, shadowOf(favor.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchGoesBackToTheResultsPageAndOpensSearch() {
		// The stack holds a results page and then an article; search is expected to pop back to
		// the results page and open SearchActivity with the word.
		App.UrlList.push(7, host + "/zuowen/r.php?k=a");
		App.UrlList.push(7, host + "/zuowen/1.html");
		bridge.handleJSMessage("search", "春天");
		assertEquals(host + "/zuowen/r.php?k=a", App.UrlList.getCurrent());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("春天", intent.getStringExtra("word"));
	}

	@Test
	public void loginFinishRefreshesTheProfileAndReturnsToMain() throws Exception {
		bridge.handleJSMessage("login", "");
		assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A saved cookie for host is what lets the profile request after login_finish succeed.
		CookieManager.getInstance().setCookie(host + "/", "user=lily");
		LCookieManager.getInstance(main).saveCookieByWebkit(host + "/");
		bridge.handleJSMessage("login_finish", "");
		// The profile is fetched off the main thread, so await idles the looper until the success
		// toast appears.
		await(() -> "用户登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(App.Cache.get("my_profile").contains("lily"));
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userPicksWeixinAndLoginLoadsItsAuthorizePageAndSwipesBack() throws Exception {
		UserActivity user = Robolectric.setupActivity(UserActivity.class);
		user.findViewById(R.id.weixin).performClick();
		Intent intent = shadowOf(user).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		LWebView loginWeb = login.findViewById(R.id.login_webview);
		// The authorize url carries the success page as state and the app host's weixin.php as
		// redirect_uri, each URL-encoded.
		assertEquals("https://open.weixin.qq.com/connect/qrconnect?state=" + URLEncoder.encode(host + "/login/success.php", "UTF-8")
				+ "&response_type=code&scope=snsapi_login&appid=YOUR_WEIXIN_APP_ID&redirect_uri="
				+ URLEncoder.encode("http://www.app-host.example/login/weixin.php", "UTF-8"), shadowOf(loginWeb).getLastLoadedUrl());

		// A leftward move from 400 to 10 must not close the screen, while the rightward one from
		// 10 to 400, with dy 20, must.
		loginWeb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
		loginWeb.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 120, 0));
		assertFalse(login.isFinishing());
		loginWeb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		loginWeb.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 400, 120, 0));
		assertTrue(login.isFinishing());
	}
}
