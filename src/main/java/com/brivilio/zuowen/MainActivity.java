/*
 * The launcher screen shows one LWebView whose contents follow the top of App.UrlList. Links the
 * page follows are pushed onto that list, keeping at most 7, rather than loaded by the WebView
 * itself, and back pops the list. showCurrent reloads only when the top url differs from the one
 * last loaded.
 */
package com.brivilio.zuowen;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivilio.utils.LActivity;

/**
 * The launcher: shows the current page of App.UrlList.
 */
public class MainActivity extends LActivity {
	private LWebView mWebView;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mWebView = (LWebView)findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				App.UrlList.push(7, url);
				showCurrent();
				// Returning true stops the WebView's own navigation, and showCurrent does the load
				// instead.
				return true;
			}
		});

		// With false the check stays quiet unless there is an update to offer.
		App.checkUpdate(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a search may have changed the current page meanwhile
		showCurrent();
	}

	private void showCurrent() {
		String url = App.UrlList.getCurrent();
		if (!url.equals(mUrl)) {
			mUrl = url;
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (App.canGoBack()) {
			App.UrlList.pop();
			showCurrent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go on to App.Share, so the QQ share's SSO handler receives the result of its
		// request.
		App.Share.callback(requestCode, resultCode, data);
	}
}
