/*
 * Robolectric tests of App's update check, sharing, night test, section config and cache clearing.
 * Each test starts from a set-up UserActivity that serves as the Activity these calls need.
 * Results are read from Robolectric's records of toasts, dialogs, started intents and logs after
 * idling the main looper.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Update check, share, night mode, type config and clearing the caches.
 */
public class AppTest extends AppTestCase {
	private Activity activity;

	@Before
	public void openScreen() {
		activity = Robolectric.setupActivity(UserActivity.class);
	}

	/**
	 * The update check reports on the main looper, so the looper is idled before any toast or
	 * dialog is looked for.
	 */
	private void check(boolean isShow) {
		App.checkUpdate(activity, isShow);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineCheckAsksForTheNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, an asked check is expected to end in the connection toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		check(true);
		assertEquals("请检查手机联网状态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upToDateIsToldOnlyWhenAsked() {
		// An unasked check that finds no update shows nothing; the same result, when asked for, is
		// toasted.
		check(false);
		assertNull(ShadowToast.getLatestToast());
		check(true);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newVersionIsOfferedAndAnIgnoredOneOnlyWhenAsked() {
		UpdateResponse response = new UpdateResponse();
		response.version = "2.0";
		response.updateLog = "新的题目";
		// After answer(0, response), the next check is expected to offer the update in a dialog
		// whose message is built from version and updateLog.
		UmengUpdateAgent.answer(0, response);
		check(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本：2.0\n\n更新内容：\n新的题目", shadowOf(dialog).getMessage().toString());
		assertEquals("忽略该版", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// The neutral button ignores this version: a later unasked check shows no new dialog,
		// while an asked one shows it again.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		check(false);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		check(true);
		assertFalse(dialog == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onlyOneCheckRunsAtATime() {
		// Status 3 is expected to end in the timeout toast. Two checks start back to back yet only
		// one toast is shown, so the second call adds nothing while the first runs.
		UmengUpdateAgent.answer(3, null);
		App.checkUpdate(activity, true);
		check(true);
		assertEquals("网络请求超时，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	private Intent shared(SHARE_MEDIA platform) {
		App.Share.share(activity, "题目", "摘要", "http://www.site.example/1.html", "http://www.site.example/1.png", platform, null);
		// The share starts a chooser, so the send intent itself is read from its EXTRA_INTENT.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareHandsTitleSummaryAndSiteToTheShareSheet() {
		Intent sina = shared(SHARE_MEDIA.SINA);
		assertEquals(Intent.ACTION_SEND, sina.getAction());
		assertEquals("题目", sina.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("摘要 http://www.site.example/1.html", sina.getStringExtra(Intent.EXTRA_TEXT));
		// For WEIXIN_CIRCLE the summary, not the title, is expected as the subject.
		assertEquals("摘要", shared(SHARE_MEDIA.WEIXIN_CIRCLE).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void qqShareRegistersTheHandlerThatMainsResultReaches() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		App.Share.share(main, "题目", "摘要", "http://www.site.example/1.html", "", SHARE_MEDIA.QQ, null);
		// The log flag is on only around the result, so the first log line under UMSsoHandler is
		// the handler's reply to it.
		com.umeng.socialize.utils.Log.LOG = true;
		int requestCode = new UMQQSsoHandler(main, "", "").getRequestCode();
		main.onActivityResult(requestCode, Activity.RESULT_OK, null);
		com.umeng.socialize.utils.Log.LOG = false;
		assertEquals("UMQQSsoHandler request " + requestCode + " result -1", ShadowLog.getLogsForTag("UMSsoHandler").get(0).msg);
	}

	@Test
	public void nightNeedsDarknessAndANightHour() {
		App.mLux = 1000;
		assertFalse(App.isNight());
		App.mLux = 0;
		// Night needs low lux and an hour of 20 or later or of 8 or earlier; the expected value
		// comes from the clock, so the assertion holds at any hour.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean night = hour <= 8 || hour >= 20;
		assertEquals(night, App.isNight());
		// a change holds for a minute
		App.mLux = 1000;
		assertEquals(night, App.isNight());
	}

	@Test
	public void configOfTheAppsOwnType() {
		TypeConfig config = App.getConfig("");
		assertEquals(host + "/zuowen/", config.url);
		assertEquals("作文", config.title);
		assertEquals(R.color.zuowen, config.color);
		assertNotNull(config.progressDrawable);
	}

	@Test
	public void clearCacheEmptiesFilesButKeepsFolders() throws Exception {
		File folder = new File(activity.getCacheDir(), "pages");
		folder.mkdirs();
		File file = new File(folder, "1.html");
		assertTrue(file.createNewFile());
		App.Cache.put("my_profile", "{}");
		// With all three flags set, files under the cache folder are deleted, the folder stays,
		// and App.Cache entries are removed too.
		App.clearCache(true, true, true);
		assertFalse(file.exists());
		assertTrue(folder.exists());
		assertNull(App.Cache.get("my_profile"));
	}
}
