/*
 * Hosts a second WebView window whose page comes from the "initUrl" extra and which other code can
 * steer. Broadcasts that carry a "url" extra either load it directly or pass it through reloadUrl,
 * which can hand it to a page-defined JavaScript function named in the app's meta-data. onCreate
 * also reads a scan URL template and a user-agent key from that meta-data. Results of started
 * activities come back through onActivityResult: file-chooser results go to the chrome client's
 * upload handler, reload requests fall back to the last finished URL, and scan results open a new
 * window built from the template.
 */
package com.dravavia.app.wehire_business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// the window that JsInterface.openWindow opens
public class WebviewActivity extends Activity {
	public static final String LOAD_RECEIVED_ACTION = "com.dravavia.app.wehire_business.LOAD_WEBVIEW_RECEIVED_ACTION";
	public static final String RELOAD_RECEIVED_ACTION = "com.dravavia.app.wehire_business.RELOAD_WEBVIEW_RECEIVED_ACTION";

	/**
	 * When false, the back key closes the window even if the page has history; see onKeyDown.
	 */
	public Boolean allowBack = true;

	JsInterface jsInterface;
	MyWebChromeClient mWebChromeClient;
	WebView myWebView;
	String qrScanUrl = "";
	String reloadFunc = "";
	String agentName = "";
	/**
	 * URL of the last page that finished loading, kept by the WebViewClient below; a reload result
	 * without its own "url" extra reloads this one. Empty until the first page finishes.
	 */
	String lastUrl = "";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it acts only while the window
	 * exists. The load action loads the URL as it is; the only other action it is registered for,
	 * reload, goes through reloadUrl.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			Log.i("WebviewReceived", intent.getAction() + "=>" + url);
			if (LOAD_RECEIVED_ACTION.equals(intent.getAction())) {
				myWebView.loadUrl(url);
			} else {
				reloadUrl(url);
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try {
			// Values come from the application's meta-data in the manifest; a missing key makes
			// Bundle.getString return null, not the empty default.
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			qrScanUrl = metaData.getString("WebView_QrScanUrl");
			reloadFunc = metaData.getString("WebView_ReloadFunc");
			agentName = metaData.getString("WebView_Agent");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("NameNotFoundException", e.getMessage());
		}
		jsInterface = new JsInterface(this);

		myWebView = findViewById(R.id.webView1);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// Cached content is used whenever it exists, even if it is stale, and the network is used
		// only on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Every "Android" token in the default user agent is replaced by what
		// MainUtil.getWebviewAgent returns for agentName.
		webSettings.setUserAgentString(webSettings.getUserAgentString().replace("Android", MainUtil.getWebviewAgent(this, agentName)));
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		myWebView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.bg_color)));
		// links stay inside this window
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				lastUrl = url;
			}
		});
		mWebChromeClient = new MyWebChromeClient(this);
		myWebView.setWebChromeClient(mWebChromeClient);
		myWebView.addJavascriptInterface(jsInterface, "JsInterface");
		myWebView.setDownloadListener(new MyWebViewDownLoadListener(this));

		// Loaded before the receiver is registered, so a broadcast cannot reach the WebView before
		// its first page is requested.
		myWebView.loadUrl(getIntent().getStringExtra("initUrl"));

		IntentFilter filter = new IntentFilter();
		filter.addAction(LOAD_RECEIVED_ACTION);
		filter.addAction(RELOAD_RECEIVED_ACTION);
		// Only senders that hold the app's JPUSH_MESSAGE permission can deliver these actions.
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void reloadUrl(String url) {
		Log.i("reloadUrl", url);
		// A non-empty reloadFunc lets the page decide how to reload. A URL that already contains
		// "javascript:" is loaded directly so it is not wrapped twice. Example: with reloadFunc
		// "r" and url "a'b", the page runs javascript:r('a\'b').
		if (!MainUtil.isEmpty(reloadFunc) && (url.indexOf("javascript:") == -1)) {
			// Backslashes are doubled first. If quotes were escaped first, the backslash added
			// before each quote would be doubled as well and would break the string literal.
			String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
			myWebView.loadUrl("javascript:" + reloadFunc + "('" + escapedUrl + "')");
		} else {
			myWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true in both branches consumes the key. The default handling, which would also
		// finish the activity, never runs.
		if (allowBack && myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == UploadHandler.FILE_CHOOSER_CODE) {
			if (mWebChromeClient.mUploadHandler != null) {
				mWebChromeClient.mUploadHandler.onResult(resultCode, intent);
			}
		} else if (requestCode == JsInterface.RELOAD_CODE && intent != null) {
			String url = intent.getStringExtra("url");
			reloadUrl(MainUtil.isEmpty(url) ? lastUrl : url);
		} else if (requestCode == JsInterface.REQUEST_CODE_SCAN && intent != null) {
			String code = intent.getStringExtra("codedContent");
			// The scanned text's bytes are Base64-encoded on one line and then URL-encoded so they
			// fit a query value; for example "abc" becomes "YWJj". The result fills {code}, and
			// the app's domain fills {domain}.
			String byteCodeValue = MainUtil.urlencode(Base64.encodeToString(code.getBytes(), Base64.NO_WRAP));
			jsInterface.openWindow(qrScanUrl.replace("{domain}", MainUtil.getDomain(this, "")).replace("{code}", byteCodeValue));
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
