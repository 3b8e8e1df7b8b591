/*
 * Runs an OAuth login inside an LWebView. The provider is chosen by the intent extra type from a
 * built-in table of authorize URLs and query values. The URL is built with a state of
 * APP_HOST/login/success.php and then loaded. A WebViewClient keeps all navigation in the view,
 * shows a blocking progress dialog on each page start, and hands the URL to LCookieManager when
 * each page finishes.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivilio.utils.Helper;
import com.brivilio.utils.LActivity;
import com.brivilio.utils.LCookieManager;
import com.brivilio.utils.ToRightGestureListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LActivity {
	private Activity mActivity = LoginActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);		

		final ProgressDialog waiting = Helper.createProgressDialog(mActivity, "", "登录中...");
		// Touching outside does not close the dialog, so it stays up until onPageFinished
		// dismisses it.
		waiting.setCanceledOnTouchOutside(false);
		
		LWebView wv = (LWebView)findViewById(R.id.login_webview);
		wv.setLongClickable(true);
		// A rightward swipe on the page acts as Back.
		wv.setOnTouchListener(new ToRightGestureListener() {
			@Override
			protected void onToRightGesture() {
				mActivity.onBackPressed();					
			}
		});
		
		
		// Must be tsina, qzone or weixin. Any other or missing value makes getJSONObject throw,
		// the catch below swallows it, and the view is left empty.
		String type = getIntent().getStringExtra("type");
		String state = App.Settings.getString("APP_HOST") + "/login/success.php";
		
		try {
			JSONObject paras = new JSONObject("{'tsina':{'base_url':'https://api.weibo.com/oauth2/authorize', 'querys':{'response_type':'code', 'display':'mobile', 'scope':'', 'client_id':'YOUR_WEIBO_CLIENT_ID', 'redirect_uri':'http://www.app-host.example/login/tsina.php'}}, 'qzone':{'base_url':'https://graph.qq.com/oauth2.0/authorize', 'querys':{'response_type':'code', 'scope':'get_info', 'client_id':'YOUR_QQ_CLIENT_ID', 'redirect_uri':'http://www.app-host.example/login/qzone.php'}}, 'weixin':{'base_url':'https://open.weixin.qq.com/connect/qrconnect', 'querys':{'response_type':'code', 'scope':'snsapi_login', 'appid':'YOUR_WEIXIN_APP_ID', 'redirect_uri':'http://www.app-host.example/login/weixin.php'}}}");
			JSONObject para = paras.getJSONObject(type);

			String url = para.optString("base_url") + "?state=" + URLEncoder.encode(state, "UTF-8");
			JSONObject querys = para.getJSONObject("querys");
			// Each query value is URL-encoded and joined with &, in the JSONObject's key order. An
			// empty scope still adds scope= to the URL.
			for(Iterator<?> keys = querys.keys(); keys.hasNext();) {
				String key = keys.next().toString();
				
				url += "&" + key + "=" + URLEncoder.encode(querys.getString(key), "UTF-8");
			} 
			
			App.log("login", url);

			final WebViewClient client = new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    		super.onPageStarted(view, url, favicon);

		    		waiting.show();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);

					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					waiting.dismiss();

					// Runs after every page, so cookies set by the final app-host page of the
					// login are stored too.
					LCookieManager.getInstance(mActivity).saveCookieByWebkit(url);
				}
			};
					
			wv.setWebViewClient(client);
			
			wv.loadUrl(url);
		} catch (JSONException | UnsupportedEncodingException e) {}
	}
}
