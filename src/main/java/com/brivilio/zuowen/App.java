/*
 * Holds process-wide state in static fields read across the app: settings, the singleton data,
 * share and cache services, the URL list, and device and version strings. onCreate runs
 * initialize, which fills these fields in dependency order and starts two threads: one refreshes
 * the user profile and the other feeds light-sensor readings into mLux. isNight turns that reading
 * and the hour into a theme choice, which getConfig uses to pick resources. The static helpers
 * rely on AppContext being set first.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.brivilio.utils.AppSettings;
import com.brivilio.utils.AppUrlList;
import com.brivilio.utils.Helper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class App extends Application {
	
	public static Context AppContext;
	public static AppSettings Settings;
	public static DataService Data;
	public static ShareService Share;
	public static DataCache Cache;
	public static AppUrlList UrlList;

	public static String Version;
	public static String UUID;
	public static String Name;
	public static String Title;
	public static String UserAgent;
	public static String FilePath;
	public static String PackageName;
	
	public static float DisplayDensity;
	
	/**
	 * Latest light reading in lux, truncated. It stays at Long.MAX_VALUE until the first sensor
	 * event, so until then isNight sees a lit room.
	 */
	public static long mLux = Long.MAX_VALUE; 
	/**
	 * Last result isNight switched to, and the epoch milliseconds of that switch.
	 */
	private static long mNightLastChangeTime = 0;
	private static boolean mNightLastValue = false;
	/**
	 * Guards against overlapping update checks; the listener clears it after any status.
	 */
	static boolean mCheckingUpdate = false;
		
	public static boolean Debug = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
		log("App", "onCreate");
	}
	
	public static void checkUpdate(final Activity activity, final boolean isShow) { 
		if (!isConnected()) {
			if (isShow) Helper.createToast(activity, "请检查手机联网状态", Toast.LENGTH_LONG).show();
		} else {
			if (mCheckingUpdate) return;
			mCheckingUpdate = true;
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int status, final UpdateResponse info) {
					switch (status) {
					case 0:
					case 2:
						// isShow marks a check the user asked for. In that case the dialog always
						// appears; otherwise it appears only for a version not ignored before. The
						// positive button downloads, and the neutral one ignores this version.
						if (info != null && (isShow || (!isShow && !UmengUpdateAgent.isIgnore(activity, info)))) { 
							DialogInterface.OnClickListener oclBtn = new DialogInterface.OnClickListener() { // 是否立即下载
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									if (whichButton == DialogInterface.BUTTON_POSITIVE) {
										UmengUpdateAgent.startDownload(activity, info);
									} else if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
										UmengUpdateAgent.ignoreUpdate(activity, info);
									}
								}
							};
							String message = String.format("最新版本：%s\n\n更新内容：\n%s", info.version, info.updateLog);
							Helper.showAlertDialog(activity, "发现新版本", message, AlertDialog.THEME_HOLO_LIGHT, "更新", "忽略该版", "取消", null, oclBtn);
						}
						break;
					case 1:
						if (isShow) Helper.createToast(activity, "已经是最新版本", Toast.LENGTH_LONG).show();
						break;
					case 3:
						if (isShow) Helper.createToast(activity, "网络请求超时，请稍后再试", Toast.LENGTH_LONG).show();
						break;
					}
					// Runs for every status, unhandled ones too, so later checks are not blocked.
					mCheckingUpdate = false;
				}
			});
			UmengUpdateAgent.update(activity);
		}
	}
	
	public static boolean isNight() {
		
		boolean result = false;
		
		// Only the zuowen type has a night mode; every other type gets false.
		if (UrlList.getType().equals("zuowen")) { 
			// Within a minute of the last switch the held value is returned, so flickering light
			// cannot toggle the theme.
			if (new Date().getTime() - mNightLastChangeTime < 1000 * 60) { // 最多1分钟切换一次
				result = mNightLastValue;
			} else {
				int[] LIGHT_NIGHT = new int[] {5, 15};
				int hourNow = Integer.parseInt(new SimpleDateFormat("H").format(new Date()));
				// Hours 9 to 19 are always day. Otherwise the threshold depends on the current
				// state: day turns to night below 5 lux, and night turns to day at 15 or more. At
				// 22:00 a reading of 10 keeps day as day and night as night.
				boolean isNight = (mLux >= (mNightLastValue ? LIGHT_NIGHT[1] : LIGHT_NIGHT[0])) || (hourNow > 8 && hourNow < 20) ? false : true;
				if (isNight != mNightLastValue) { 
					mNightLastValue = isNight;
					mNightLastChangeTime = new Date().getTime();
				}
				result = mNightLastValue;
			}
		}
		
		return result;
	}
	
	/**
	 * An empty type means the app's own name. For type t at night this reads the strings t_url and
	 * t, the color t_night and the drawable progress_t. The URL is the APP_HOST setting followed
	 * by t_url. A missing string or drawable resource makes the lookup throw.
	 */
	public static TypeConfig getConfig(String type) {
		if (type.equals("")) type = Name;
		Resources resources = AppContext.getResources();
		String url = Settings.getString("APP_HOST") + AppContext.getString(resources.getIdentifier(type + "_url", "string", AppContext.getPackageName()));
		String title = AppContext.getString(resources.getIdentifier(type, "string", AppContext.getPackageName()));
		int resColor = resources.getIdentifier(type + (isNight() ? "_night" : ""), "color", AppContext.getPackageName());
		int resPro = resources.getIdentifier("progress_" + type, "drawable", AppContext.getPackageName());
		Drawable drawPro = resources.getDrawable(resPro);
		return new TypeConfig(type, url, title, resColor, drawPro);
	}
	
	public static void log(String tag, String msg) {
		if (Debug) {
			Log.e(tag, msg.length() > 20000 ? msg.substring(0, 20000) + "..." : msg);
		}
	}
	
	public static boolean isConnected() {
		ConnectivityManager connectionManager = (ConnectivityManager)AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		return networkInfo == null ? false : networkInfo.isConnected();
	}
	
	private String getUUID() {
		TelephonyManager tm = (TelephonyManager)AppContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null || imei.isEmpty()) {
			WifiManager wm = (WifiManager)AppContext.getSystemService(Context.WIFI_SERVICE);
			imei = wm.getConnectionInfo().getMacAddress();
			if (imei == null) imei = "";
		}
		return imei;
	}
	
	/**
	 * AppContext is set first because every later step reads it. Settings precedes DataService,
	 * which reads APP_HOST from it.
	 */
	private void initialize() {
		AppContext = getApplicationContext();
		Settings = AppSettings.getInstance(AppContext);
		Debug = Settings.getString("APP_DEBUG").equals("y");
		Name = AppContext.getString(R.string.app_name);
		Title = AppContext.getString(R.string.app_title);
		Data = DataService.getInstance(AppContext);
		Share = ShareService.getInstance(AppContext);
		Cache = DataCache.getInstance(AppContext);
		UrlList = AppUrlList.getInstance();
		CookieSyncManager.createInstance(AppContext); 
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		UUID = getUUID();
		DisplayDensity = getResources().getDisplayMetrics().density;
		PackageName = getPackageName();
		FilePath = getFilesDir().getPath();
		try {
			Version = getPackageManager().getPackageInfo(PackageName, 0).versionName;
			// With package com.brivilio.zuowen this gives "zuowen Webkit/1.0(Android <release>;
			// <brand>/<model>)". If the package lookup throws, Version and UserAgent stay null.
			UserAgent = String.format("%s Webkit/1.0(%s %s; %s/%s)", PackageName.substring(PackageName.lastIndexOf(".") + 1), "Android", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL);
		} catch (Exception e) {}
		MobclickAgent.setDebugMode(Debug);
		new Thread() {
			@Override
			public void run() {
				// Online, the cached profile is dropped and fetched again; offline, the cached
				// copy stays.
				Data.getMyProfile(isConnected());
			}
		}.start();
		// 光感(同步灰暗度）
		new Thread() {
			@Override
			public void run() {
				// The looper lets sensor callbacks run on this thread through the handler. loop
				// never returns, since nothing quits it.
				Looper.prepare();
				Handler handler = new Handler();
				SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT); //光感
				SensorEventListener listener = new LSensorListener();
				sm.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST, handler); //注册光感监听
				Looper.loop();
			}
		}.start();
		// The type must be set before getConfig, which calls isNight, which reads it.
		UrlList.setType(Name);
		UrlList.push(7, getConfig("").url);
	}
	
	public class LSensorListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			mLux = (long) event.values[0];
		}
	}
	
	/**
	 * Each flag clears its own store: files in the cache directory, the WebView databases with
	 * their -shm and -wal companions, or DataCache.
	 */
	public static void clearCache(boolean isFile, boolean isWebView, boolean isService) {
		if (isFile) clearFolder(AppContext.getCacheDir());
		if (isWebView) {
			AppContext.deleteDatabase("webview.db");
			AppContext.deleteDatabase("webview.db-shm");
			AppContext.deleteDatabase("webview.db-wal");
			AppContext.deleteDatabase("webviewCache.db");
			AppContext.deleteDatabase("webviewCache.db-shm");
			AppContext.deleteDatabase("webviewCache.db-wal");
		}
		if (isService) {
			Cache.clear();
		}
	}

	/**
	 * Deletes files recursively but leaves directories in place. If listFiles yields null, the
	 * exception is swallowed.
	 */
	private static void clearFolder(File folder) {
		if (folder != null) {
			try {
				for (File f : folder.listFiles()) {
					if (f.isDirectory()) {
						clearFolder(f);
					} else {
						f.delete();
					}
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * True when the URL list holds more than one entry.
	 */
	public static boolean canGoBack() {
		return UrlList.size() > 1;
	}
	
}
