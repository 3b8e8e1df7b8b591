/*
 * Hosts app pages in a WebView and gives them a two-way message channel. Page scripts call
 * local.handleJSMessage(type, parameter) through the bridge registered in init. Each call is
 * dropped unless the shown URL starts with APP_HOST plus a slash; otherwise it is dispatched by
 * type to native actions such as starting activities, copying text, toasts, confirm dialogs and
 * profile refreshes. Native code answers through sendMessage, which calls the page's
 * HandleNativeMessage with both arguments escaped into JS string literals. The cookie load and the
 * fade color are static, so every instance in the process shares them.
 */
package com.brivilio.zuowen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivilio.utils.Helper;
import com.brivilio.utils.LCookieManager;
import com.brivilio.utils.LThread;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LWebView extends WebView {
	/**
	 * Holds the last object a page posted with type save_content. It is replaced whole, and stays
	 * unchanged when the posted text is not valid JSON.
	 */
	public JSONObject Content = new JSONObject();
	
	/**
	 * Static, so only the first instance created in the process loads the cookie store through
	 * LCookieManager.
	 */
	private static boolean mCookiesLoaded = false;
	/**
	 * Shared by all instances, so setFadeColor on one view changes the color that every LWebView
	 * returns from getSolidColor.
	 */
	private static int mFadeColor = 0xffbbbbbb;
	private Activity mActivity;
	
	public LWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Because of this cast, the view must be inflated with an Activity context. The Activity
		// is needed to post work to the UI thread and to start other activities.
		mActivity = (Activity)context;
		
		init();
	}
	
	/**
	 * Used by layout inflation; it passes the platform's default WebView style attribute.
	 */
	public LWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}
	
	/**
	 * Runs before any page loads, because an object added by addJavascriptInterface only appears
	 * to pages loaded after the call. JavaScript must be on for the bridge to work; file access is
	 * turned off.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setLongClickable(true);
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(false);
		
		getSettings().setUserAgentString(App.UserAgent);
		
		// Exposes JSCallNativeBridge to page scripts under the global name local.
		addJavascriptInterface(new JSCallNativeBridge(mActivity), "local");
	
		if (!mCookiesLoaded) {
			LCookieManager.getInstance(this.getContext()).loadCookiesByWebkit();
			
			mCookiesLoaded = true;
		}
	}
	
	/**
	 * Returns an empty string for null, so the page then receives an empty second argument.
	 */
	private String encodeJSONToJS(JSONObject srcJSON) {
		String s = "";
		
		if (srcJSON == null) {
			return s;
		}
		
		s = srcJSON.toString();
		
		return escapeJSString(s);
	}
	
	private static String escapeJSString(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int)c));
			}
		}
		return sb.toString();
	}

	/**
	 * Can be called from any thread. The script call is posted to the UI thread and this method
	 * returns null at once, before the page has handled the message, so nothing the page does
	 * comes back here.
	 */
	public String sendMessage(final String typeFullName, final JSONObject jsonParameter) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String para = encodeJSONToJS(jsonParameter);
		
				App.log("sendMessage", typeFullName + ":" + para);
				
				// Both arguments reach the page as strings; the second is JSON text that the page
				// must parse itself. A null type name is sent as the text null.
				LWebView.this.loadUrl("javascript:HandleNativeMessage(\"" + escapeJSString(String.valueOf(typeFullName)) + "\", \"" + para + "\")");			
			}
		});
		
		
		return null;
	}
	
	/**
	 * A non-zero color here tells the view system that the view draws over that solid color, which
	 * it uses when drawing fading edges.
	 */
	@Override
    public int getSolidColor () {
		return mFadeColor;
	}
	
	/**
	 * Whether the page shown is one of APP_HOST's. WebView is read on its own thread, so the
	 * bridge's thread asks there and waits.
	 */
	private boolean isAppPage() {
		// If this is already on the UI thread, runOnUiThread runs the task at once, so get returns
		// without waiting.
		FutureTask<String> url = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() {
				return getUrl();
			}
		});
		mActivity.runOnUiThread(url);
		try {
			// Both sides are lowercased with Locale.US, so case is ignored, and a null URL becomes
			// the text null and fails. Because of the appended slash, APP_HOST followed by other
			// characters, or APP_HOST with no path at all, does not match.
			return String.valueOf(url.get()).toLowerCase(Locale.US).startsWith(App.Settings.getString("APP_HOST").toLowerCase(Locale.US) + "/");
		} catch (InterruptedException | ExecutionException e) {
			return false;
		}
	}

	public void setFadeColor(int fadeColor) {
		mFadeColor = fadeColor;
	}
	
	public int getFadeColor() {
		return mFadeColor;
	}	


	/**
	 * Being an inner class, it reaches the view's Content, sendMessage and isAppPage. It keeps its
	 * own reference to the same Activity that init passes in.
	 */
	class JSCallNativeBridge {
		private Activity mActivity;
		
		public JSCallNativeBridge(Activity activity) {
			this.mActivity = activity;
		}
			
	    /**
	     * Page scripts call this on a WebView background thread, not the UI thread. That is why
	     * view changes below are posted with runOnUiThread and why the URL check blocks on the UI
	     * thread. Unknown types are ignored.
	     */
	    @JavascriptInterface
	    public void handleJSMessage(final String typeFullName, final String parameter) {
	    	App.log("handleJSMessage", typeFullName + " : " + parameter);
	    	if (!isAppPage()) {
	    		return;
	    	}
	        if (typeFullName.equals("save_content")) {
	        	try {
	        		Content = new JSONObject(parameter);
	        	} catch (JSONException e) {}
	        } else if (typeFullName.equals("login")) {
	        	mActivity.startActivity(new Intent(mActivity, UserActivity.class));
	        	mActivity.overridePendingTransition(0, 0);
	        } else if (typeFullName.equals("search")) {
	        	// Pops App.UrlList back to an entry matching the result URL form that
	        	// SearchActivity.search pushes, then reopens the search screen with the word
	        	// filled in.
	        	App.UrlList.popTo("^(?i)" + App.Settings.getString("APP_HOST") + "/zuowen/r.php.*?");
	    		
	    		Intent intent = new Intent(mActivity, SearchActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		intent.putExtra("word", parameter);
	    		
				mActivity.startActivity(intent);
	        } else if (typeFullName.equals("copy")) {
            	ClipboardManager cmb = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            	cmb.setText(parameter.trim());

            	Helper.createToast(mActivity, "已成功复制到剪切板", Toast.LENGTH_LONG).show();
	        } else if (typeFullName.equals("toast")) {
	        	Helper.createToast(mActivity, parameter, Toast.LENGTH_LONG).show();
	        } else if (typeFullName.equals("refresh_profile")) {
	        	App.Data.getMyProfile(true);
	        } else if (typeFullName.equals("favor")) {
	        	App.Data.getMyProfile(true);
	        	
	        	Helper.createToast(mActivity, "收藏成功", Toast.LENGTH_LONG).show();
	        	
	        	// favor and unfavor require the hosting activity's layout to have an ImageView
	        	// with id img_favor, whose icon is swapped on the UI thread.
	        	mActivity.runOnUiThread(new Runnable() {
					public void run() {
						((ImageView)mActivity.findViewById(R.id.img_favor)).setImageResource(R.drawable.favored);
					}
				});	        	
	        } else if (typeFullName.equals("unfavor")) {
	        	App.Data.getMyProfile(true);
	        	
	        	Helper.createToast(mActivity, "取消收藏成功", Toast.LENGTH_LONG).show();
	        	
	        	mActivity.runOnUiThread(new Runnable() {
					public void run() {
						((ImageView)mActivity.findViewById(R.id.img_favor)).setImageResource(R.drawable.unfavored);
					}
				});	        		        	
	        	
	        } else if (typeFullName.equals("confirm")) {
    	    	// The parameter is an optional JSON object with message, ok, cancel and data. A
    	    	// null or empty parameter uses an empty object, so the buttons get their default
    	    	// labels; text that is not valid JSON shows no dialog at all.
    	    	try {
    	    		JSONObject para = new JSONObject();
    	    		if (parameter != null && !parameter.equals("")) {
    		    		para = new JSONObject(parameter);
    	    		}

    	    		final String message = para.optString("message");
    	    		String ok = para.optString("ok", "确定");
    	    		String cancel = para.optString("cancel", "取消");
    	    		// data is sent back unchanged so the page can tell which confirm was answered.
    	    		// When it is absent it is null, and put then leaves the key out.
    	    		final JSONObject data = para.optJSONObject("data");
    	    		
    	    		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    	    			@Override
    	    			public void onClick(DialogInterface dialog, int whichButton) {
    	    				JSONObject jsonReturn = new JSONObject();
    	    				
    	    				try {
	    	    				String value = "";
	    	    				// Any other button code leaves value as an empty string.
	    	    				if (whichButton == DialogInterface.BUTTON_POSITIVE) {
	    	    					value = "OK";
	    	    				} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
	    	    					value = "CANCEL";
	    	    				}
	    	    				jsonReturn.put("value", value);
	    	    				jsonReturn.put("data", data);
    	    				} catch (JSONException e) {}
    	    				
    	    				// The answer returns to the page as a confirm_click message, for
    	    				// example {"value":"OK","data":{...}}.
    	    				sendMessage("confirm_click", jsonReturn);
    	    			}
    	    		};
    	    		
    	    		Helper.showAlertDialog(mActivity, App.Title, message, AlertDialog.THEME_HOLO_LIGHT, ok, null, cancel, null, listener);
    	    	} catch (JSONException e) {}
    	    } else if (typeFullName.equals("login_finish")) {
	    		final ProgressDialog waiting = Helper.createProgressDialog(mActivity, "", "登录中...");
	        	waiting.show();
	        	
	        	// The background step waits a fixed 1500 ms before refreshing the profile. Only
	        	// the UI step that follows dismisses the dialog and starts MainActivity with
	        	// CLEAR_TOP.
	        	new LThread(mActivity) {
	        		@Override
	        		protected void doInBackground() {
	        			try {
	        				Thread.sleep(1500);
	        			} catch (InterruptedException e) {}
	        			
	        			App.Data.getMyProfile(true);
	        		}
	        		
	        		@Override
	        		protected void doInUI() {
	        			waiting.dismiss();
	        			Helper.createToast(JSCallNativeBridge.this.mActivity, "用户登录成功", Toast.LENGTH_LONG).show();
	        			
	        			Intent intent = new Intent(JSCallNativeBridge.this.mActivity, MainActivity.class);
	        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		
	        			JSCallNativeBridge.this.mActivity.startActivity(intent);
	        		}
	        	}.start();
	        }
	    }
	}
}
