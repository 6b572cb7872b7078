/*
 * Hosts the app's main WebView and steers it from outside through broadcasts, deep links and
 * activity results. onCreate reads manifest meta-data and builds the WebView with MyWebViewClient,
 * MyWebChromeClient, the JsInterface bridge and MyWebViewDownLoadListener. It then loads the start
 * page and registers MessageReceiver. A second WebView shows a bundled loading or error page;
 * netErrorExists is set by loadErrorPage and cleared in onPageStarted, and onPageFinished uses it
 * to pick which view is visible. initDomain is updated as pages finish and is used to build push,
 * deep-link and QR URLs.
 */
package com.dravavia.app.wehire_business;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends InstrumentedActivity {
	/**
	 * Handles four broadcast actions on the main thread: window and system-bar changes, loading or
	 * reloading a URL, and push messages matched against the configured extras table.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.i("MainMessageReceiver", "received");
			// For screen actions the "flag" extra picks the change and "extra" carries its
			// argument: a colour string passed to Color.parseColor, or the words "transparent" or
			// "visible".
			if (SCREEN_RECEIVED_ACTION.equals(intent.getAction())) {
				String flag = intent.getStringExtra("flag");
				String extra = intent.getStringExtra("extra");
				
				// Status and navigation bar colour calls need API 21, so the colour branches skip
				// those calls below it.
				Boolean allow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				Log.i("FullscreenReceived", flag);
				if (flag.equals("keep")) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else if (flag.equals("exit-keep")) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else if (flag.equals("fullscreen")) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else if (flag.equals("exit-fullscreen")) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else if(flag.equals("set-toolbar-color")) {
					if (null != extra && allow) {
						if (extra.equals("transparent")) {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							getWindow().setStatusBarColor(Color.TRANSPARENT);
						} else {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							getWindow().setStatusBarColor(Color.parseColor(extra));
						}
						
					}
				} else if(flag.equals("set-nav-color")) {

					if (null != extra && allow) {
						if (extra.equals("transparent")) {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
							getWindow().setNavigationBarColor(Color.TRANSPARENT);
						} else {
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
							getWindow().setNavigationBarColor(Color.parseColor(extra));
						}
						
					}
				}else if(flag.equals("set-nav-status")) {
					if (null != extra) {

						if (extra.equals("visible")) {
							// "visible" keeps only LAYOUT_STABLE, which brings both bars back; any
							// other value hides them and lays content out behind them.
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						} else {
							int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
									View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_FULLSCREEN;
							// Sticky immersive mode exists from API 19; older versions dim the
							// bars with low profile instead.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								options |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
							} else {
								options |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
							}
							getWindow().getDecorView().setSystemUiVisibility(options);
						}
					}
				} else if(flag.equals("set-bg-color")) {
					if (null != extra) {
						if (extra.equals("transparent")) {
							getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
							// The WebView gets the same background so the decor colour shows
							// through, or matches, behind page content.
							myWebView.setBackgroundColor(Color.TRANSPARENT);
							if (allow) {
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
								getWindow().setNavigationBarColor(Color.TRANSPARENT);
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
								getWindow().setStatusBarColor(Color.TRANSPARENT);
							}
							
						}else {
							getWindow().getDecorView().setBackgroundColor(Color.parseColor(extra));
							myWebView.setBackgroundColor(Color.parseColor(extra));
							if (allow) {
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
								getWindow().setNavigationBarColor(Color.parseColor(extra));
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
								getWindow().setStatusBarColor(Color.parseColor(extra));
							}
							
							
						}
					}
				}
			}else if (LOAD_RECEIVED_ACTION.equals(intent.getAction())) {
				String url = intent.getStringExtra("url");
				Log.i("MainLoadUrlReceived", url);
				MainActivity.this.loadUrl(url);
				
			} else if (RELOAD_RECEIVED_ACTION.equals(intent.getAction())) {
				String url = intent.getStringExtra("url");
				Log.i("MainReloadUrlReceived", url);
				reloadUrl(url);
			} else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				// isForeground is static and toggled in onResume and onPause; when it is false the
				// activity is started before the push page opens.
				if(!isForeground) {
					startActivity(new Intent(context, MainActivity.class));
				}
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					String messageExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
					if (null != messageExtra && !messageExtra.isEmpty()) {
						Log.i("jPushReceived", "jPush Extras=>" + messageExtra);
						try {
							// Push extras are JSON, and "type" and "id" default to empty strings
							// when absent.
							JSONObject extrasJson = new JSONObject(messageExtra);
							String tmpType = "";
							String tmpId = "";
							if (extrasJson.has("type")) {
								tmpType = extrasJson.getString("type");
							}
							if (extrasJson.has("id")) {
								tmpId = extrasJson.getString("id");
							}
							
							// Each entry in the Jpush_Extras table whose type equals the push type
							// supplies a url template with {domain} and {id} filled in. Example:
							// push {"type":"news","id":"7"} and entry
							// {"type":"news","url":"{domain}/n?id={id}"} give the domain plus
							// "/n?id=7". Every matching entry opens, not only the first.
							if (null != jpushExtrasJson) {
								for (int i = 0; i < jpushExtrasJson.length(); i++) {
									JSONObject item = (JSONObject) jpushExtrasJson.get(i);
									String keyType = "";
									String keyUrl = "";
									if (item.has("type")) {
										keyType = item.getString("type");
									}
									if (item.has("url")) {
										keyUrl = item.getString("url").replace("{domain}", MainUtil.getDomain(context, initDomain)).replace("{id}", tmpId);
									}
									if (tmpType.equals(keyType) && !keyUrl.equals("")) {
										// Jpush_OpenTarget "window" hands the URL to
										// jsInterface.openWindow; any other value loads it in the
										// main WebView.
										if (jpushOpenTarget.equals("window")) {
											jsInterface.openWindow(keyUrl);
										}else {
											myWebView.loadUrl(keyUrl);
										}
										
									}
									
								}
							}
						} catch (JSONException e) {
							Log.e("JSONException", e.getMessage());
						}
					}
				}
			}

		}
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error stops the page and swaps in the bundled error page through
			// loadErrorPage, which also sets netErrorExists.
			Log.i("onReceivedError", description + "=>" + failingUrl);
			view.stopLoading();
			loadErrorPage(view, failingUrl);
			
			
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i("onPageStarted", url);
			// Each page start clears the error flag, so a retry that loads cleanly is shown again
			// in onPageFinished.
			netErrorExists = false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			
			Log.i("onPageFinished", url);
			
			// onPageFinished also fires for the failed load, so the flag keeps the main view
			// hidden and the error view up.
			if (netErrorExists) {
				view.setVisibility(View.INVISIBLE);
				if (null != myWebViewLoading) {
					myWebViewLoading.setVisibility(View.VISIBLE);
				}
			}else {
				// If the loading or error view was showing, it is hidden and the main view fades
				// in over 500 ms through mShowAction.
				if(null != myWebViewLoading && myWebViewLoading.getVisibility() == View.VISIBLE){
					myWebViewLoading.setVisibility(View.INVISIBLE);
					
					view.startAnimation(mShowAction);
					
				}
				view.setVisibility(View.VISIBLE);
			}
			// A URL containing "#signin-success" triggers saveUserInfo, which reads the user id
			// cookie to set push tags.
			if(url.indexOf("#signin-success") > -1) {
				saveUserInfo();
			}
			// lastUrl is what refreshUrl replays.
			lastUrl = url;	
			
			// remember scheme and host of the last loaded page as the current domain, when it is the init url's host or under it
			String[] urls = lastUrl.split("/");
			String host = Uri.parse(lastUrl).getHost();
			String initHost = Uri.parse(initUrl).getHost();
			if(urls.length > 2 && host != null && (host.equals(initHost) || host.endsWith("." + initHost))) {
				String domain = urls[0] + "//" + urls[2];
				if (!domain.equals(initDomain)) {
					initDomain = domain;
					MainUtil.setDomain(view.getContext(), initDomain);
				}
			}
			
		}
	}
	
	JsInterface jsInterface;
	MyWebChromeClient mWebChromeClient;
	WebView myWebView;
	/**
	 * Second WebView for the bundled loading and error pages; loadLoadingPage or loadErrorPage
	 * creates it on first use, so it can be null.
	 */
	WebView myWebViewLoading;
	/**
	 * Fade-in built in onCreate and played on the main WebView when it replaces the loading view.
	 */
	AlphaAnimation mShowAction;
 
	// time of the last back press, for the double-press check
	long firstTime = 0;
	
	/**
	 * Scheme and authority of the last page on the init host; it starts empty and is passed to
	 * MainUtil.getDomain wherever a full URL is built.
	 */
	String initDomain = "";
	String initUrl = "";
	String qrScanUrl = "";
	String agentName = "";
	/**
	 * Name of a page JavaScript function; when set, reloadUrl and refreshUrl call it with the URL
	 * instead of navigating.
	 */
	String reloadFunc = "";
	
	/**
	 * These flags come from meta-data in onCreate, where Bundle.getBoolean gives false for a
	 * missing key.
	 */
	Boolean showLoading = false;
	Boolean allowBack = true;
	
	/**
	 * Raw JSON array text from meta-data; onCreate parses it into jpushExtrasJson only when it is
	 * not empty.
	 */
	String jpushExtras = "";
	String jpushOpenTarget = "";
	JSONArray jpushExtrasJson = null;
	String lastUrl = "";
	String intentUrl = "";
	Boolean netErrorExists = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mShowAction = new AlphaAnimation(0.0f, 1.0f);  
	    mShowAction.setDuration(500);
		
		// All app configuration comes from the application's manifest meta-data. A JSON error in
		// Jpush_Extras is only logged, which leaves jpushExtrasJson null, so push messages open
		// nothing.
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			initUrl = appInfo.metaData.getString("WebView_InitUrl");
			qrScanUrl = appInfo.metaData.getString("WebView_QrScanUrl");
			agentName = appInfo.metaData.getString("WebView_Agent");
			reloadFunc = appInfo.metaData.getString("WebView_ReloadFunc");
			showLoading = appInfo.metaData.getBoolean("WebView_ShowLoading");
			allowBack = appInfo.metaData.getBoolean("WebView_AllowMainBack");
			
			jpushExtras = appInfo.metaData.getString("Jpush_Extras");
			jpushOpenTarget = appInfo.metaData.getString("Jpush_OpenTarget");
			Log.i("jpushExtras", jpushExtras);
			if(!jpushExtras.equals("")) {
				jpushExtrasJson = new JSONArray(jpushExtras);
			}
			
		
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("NameNotFoundException", e.getMessage());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		// On API 21 and above the status bar takes R.color.toolbar_color, read as a string and
		// parsed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(getResources().getString(R.color.toolbar_color)));
		}
		// jsInterface must exist before loadLoadingPage and initWebview, because both register it
		// with a WebView.
		jsInterface = new JsInterface(this);

		loadLoadingPage();
		
		initWebview();

		myWebView.loadUrl(MainUtil.getInitUrl(this, initUrl));
		
		// Registered last: its handlers use myWebView and jsInterface, which exist by now.
		registerMessageReceiver();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebview(){
		// 通过id获取WebView控件
		myWebView = findViewById(R.id.webView1);
		
		
		// 获取webView的网络设置
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccess(true);                
	    // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
	    // network only on a cache miss.
	    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);       
	    String ua = webSettings.getUserAgentString();
		// Each "Android" in the default user agent is replaced by what MainUtil.getWebviewAgent
		// returns for agentName.
		webSettings.setUserAgentString(ua.replace("Android", MainUtil.getWebviewAgent(this, agentName)));
		
		webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);

		
		// Starts hidden; onPageFinished shows it once a page loads without error.
		myWebView.setVisibility(View.INVISIBLE);
		myWebView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.bg_color)));
		
		// 设置加载 URL 时,不跳转手机自带的浏览器显示和加载（防止加载网页时调起系统浏览器）
		myWebView.setWebViewClient(new MyWebViewClient());
		mWebChromeClient = new MyWebChromeClient(this);
		myWebView.setWebChromeClient(mWebChromeClient);
		
		// 设置 js 注入内部对象名称
		
		myWebView.addJavascriptInterface(jsInterface, "JsInterface");

		myWebView.setDownloadListener(new MyWebViewDownLoadListener(this));

	}

	/**
	 * Actions handled by MessageReceiver; each one must also be added to the filter in
	 * registerMessageReceiver.
	 */
	public static final String SCREEN_RECEIVED_ACTION = "com.dravavia.app.wehire_business.SCREEN_MAIN_RECEIVED_ACTION";
	public static final String LOAD_RECEIVED_ACTION = "com.dravavia.app.wehire_business.LOAD_MAIN_RECEIVED_ACTION";
	public static final String RELOAD_RECEIVED_ACTION = "com.dravavia.app.wehire_business.RELOAD_MAIN_RECEIVED_ACTION";
	public static final String MESSAGE_RECEIVED_ACTION = "com.dravavia.app.wehire_business.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Static, so it is shared by every instance; it is true between onResume and onPause.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		filter.addAction(LOAD_RECEIVED_ACTION);
		filter.addAction(RELOAD_RECEIVED_ACTION);
		filter.addAction(SCREEN_RECEIVED_ACTION);

		// Only senders holding the JPUSH_MESSAGE permission can deliver these broadcasts;
		// onDestroy unregisters the receiver.
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	
	public void loadUrl(String url){
		Log.i("loadUrl", url);
		myWebView.loadUrl(url);
	}
	
	public void reloadUrl(String url){
		Log.i("reloadUrl", url);
		// With reloadFunc set, the URL goes to the page function: reloadFunc "reload" and url
		// "/a'b" give "javascript:reload('/a\'b')". URLs that already contain "javascript:" are
		// loaded directly.
		if(!MainUtil.isEmpty(reloadFunc) && (url.indexOf("javascript:") == -1)){
			// escape the url so it stays inside the single-quoted JS string
			String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
			myWebView.loadUrl("javascript:" + reloadFunc + "('" +escapedUrl+"')");
		}else{
			myWebView.loadUrl(url);
		}
		
	}
	
	public void refreshUrl(){
		Log.i("refreshUrl", lastUrl);
		// Same rule as reloadUrl, applied to lastUrl.
		if(!MainUtil.isEmpty(reloadFunc) && (lastUrl.indexOf("javascript:") == -1)){
			// escape the url so it stays inside the single-quoted JS string
			String escapedUrl = lastUrl.replace("\\", "\\\\").replace("'", "\\'");
			myWebView.loadUrl("javascript:" + reloadFunc + "('" +escapedUrl+"')");
		}else{
			myWebView.loadUrl(lastUrl);
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent){ 
		super.onNewIntent(intent);
		// onResume runs after onNewIntent, so storing the intent here lets it handle a deep link
		// that arrives while the activity already exists.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		Intent intent = getIntent();
		
		if(intent!=null){
			Log.w("onResume-intent", "ok");
			String action = intent.getAction();

			Uri uri =  intent.getData();
			// A "type" of news, position or resume maps to a fixed path with the "id" value.
			// Otherwise a Base64 "source" parameter is decoded into a path.
			if(Intent.ACTION_VIEW.equals(action) && uri!=null){
				Log.w("onResume-intent-data", "ok");
				String type = uri.getQueryParameter("type");
				String idStr = uri.getQueryParameter("id");
				String source = uri.getQueryParameter("source");
				intentUrl = "";
				if("news".equals(type)){
					intentUrl = MainUtil.getDomain(this, initDomain) + "/user/business/newsdetail?id=" + idStr;
					
				}else if("position".equals(type)){
					intentUrl = MainUtil.getDomain(this, initDomain) + "/business/position/detail?position_id=" + idStr;
				}else if("resume".equals(type)){
					intentUrl = MainUtil.getDomain(this, initDomain) + "/business/resume/detail?resume_id=" + idStr;
				}else if(!MainUtil.isEmpty(source)){
					// A decoded value such as "/jobs/1" is appended to the domain; one that does
					// not start with "/" leaves intentUrl empty, so nothing opens.
					String byteCodeValue = new String(Base64.decode(source, Base64.DEFAULT));
					// a path on the domain only, so the link cannot name another host
					intentUrl = byteCodeValue.startsWith("/") ? MainUtil.getDomain(this, initDomain) + byteCodeValue : "";
					Log.w("source", byteCodeValue);
				}
				Log.w("onResume-intent-url", intentUrl);
				
				if(!MainUtil.isEmpty(intentUrl)){
					// The page opens through jsInterface.openWindow, called from a new thread.
					new Thread(new Runnable() {
				 		public void run() {
				 			jsInterface.openWindow(intentUrl);
				                 }
				          }).start();
				}
				
				// Clearing the intent stops the same link from reopening on the next resume.
				setIntent(null);
			}
		}
	}
	
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void saveUserInfo() {
	        CookieManager cookieManager = CookieManager.getInstance(); 
	        
				String CookieStr = cookieManager.getCookie(MainUtil.getDomain(this, initDomain));
				// The cookie string is split on ";" into name=value pairs. The app_userid value is
				// an integer offset by 10000: "app_userid=10042" gives 42 and the tags
				// "user_id_42" and "test_user_id_42".
				StringTokenizer tokens = new StringTokenizer(CookieStr,";");
		        while (tokens.hasMoreTokens()) {
		            String[] tokenKeyValue = tokens.nextToken().split("=");  
		            if ("app_userid".equals(tokenKeyValue[0].trim())) {
		            	int Id = Integer.parseInt(tokenKeyValue[1].trim());
		            	Id = Id - 10000;
		            	
		            	Log.i("UserInfo-ID", ""+Id);
		            	 Set<String> tagsSet = new HashSet<String>();  
		            	 tagsSet.add("user_id_" + Id);
		            	 tagsSet.add("test_user_id_" + Id);
		            	 JPushInterface.setTags(this, tagsSet, new TagAliasCallback() {
		            	        @Override
		            	        public void gotResult(int i, String s, Set<String> set) {
		            	            Log.e("JPushInterface-Result", "result i : " + i + ",code : " + s + " sets");  
		            	        }
		            	    });
		            }
		        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning false means the options menu is not shown, even though it is inflated.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	//点击两秒之内按两次返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first walks the WebView history when allowBack permits. Otherwise the first press
		// shows the exit hint, and a second press within 2000 ms opens the home screen without
		// finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(myWebView.canGoBack()&& allowBack){
				WebBackForwardList mWebBackForwardList = myWebView.copyBackForwardList();
				if(mWebBackForwardList.getCurrentIndex() > 0){
					myWebView.goBack();
					return true;
				}
			}
			// Example: a press at 10000 with firstTime 0 differs by more than 2000, so the hint
			// shows and firstTime becomes 10000. A press at 11500 differs by 1500, so the home
			// intent starts.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				ToastUtil.showMessage(this, R.string.exit_hint);
				firstTime = secondTime;
			} else {
				ToastUtil.hideMessage();
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	 
	
	private void loadErrorPage( WebView view, String failingUrl){
		
		Log.i("loadErrorPage", failingUrl);
		netErrorExists = true;
		// Created on first error. LOAD_CACHE_ONLY suits the packaged asset page, and the page gets
		// the same JsInterface bridge.
		if (null == myWebViewLoading) {
			myWebViewLoading = findViewById(R.id.webViewLoading);
			WebSettings webSettings = myWebViewLoading.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			myWebViewLoading.addJavascriptInterface(jsInterface, "JsInterface");
			
			myWebViewLoading.setBackgroundColor(Color.parseColor(getResources().getString(R.color.bg_color)));
			
		}
		view.setVisibility(View.INVISIBLE);
		myWebViewLoading.setVisibility(View.VISIBLE);
		
		// The failing URL is urlencoded into the url query parameter of the bundled page.
		myWebViewLoading.loadUrl("file:///android_asset/network.html?type=error&url=" + MainUtil.urlencode(failingUrl));
		
	
	}
	

	private void loadLoadingPage(){
		Log.i("loadLoadingPage", "ok");
		// Only runs when the WebView_ShowLoading meta-data is true; otherwise the main view simply
		// stays hidden until its first page finishes.
		if(showLoading){
			if (null == myWebViewLoading) {
				myWebViewLoading = findViewById(R.id.webViewLoading);
				WebSettings webSettings = myWebViewLoading.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				myWebViewLoading.addJavascriptInterface(jsInterface, "JsInterface");
				
				myWebViewLoading.setBackgroundColor(Color.parseColor(getResources().getString(R.color.bg_color)));
				
			}
			myWebViewLoading.setVisibility(View.VISIBLE);
			myWebViewLoading.loadUrl("file:///android_asset/network.html?type=loading");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
	    // Results are routed by request code: file chooser to the upload handler, RELOAD_CODE to
	    // reload or refresh, REQUEST_CODE_SCAN to the QR page.
	    UploadHandler uploadHandler = mWebChromeClient.mUploadHandler;
	    if (requestCode == UploadHandler.FILE_CHOOSER_CODE) {
	    	if(uploadHandler != null){
	    		uploadHandler.onResult(resultCode, intent);
	    	}
	    	
	    }else if(requestCode == JsInterface.RELOAD_CODE){
			Log.i("onActivityResult","Main->" + requestCode);
			if (intent != null) {
				String url = intent.getStringExtra("url");
				Log.i("onActivityResult","Main->" + url);
				if(!MainUtil.isEmpty(url)){
					reloadUrl(url);
				}else{
					// An empty url replays lastUrl; a null intent does nothing.
					refreshUrl();
				}
			}
	    }else if(requestCode == JsInterface.REQUEST_CODE_SCAN){
			Log.i("onActivityResult","Main->" + requestCode);
			if (intent != null) {
				String code = intent.getStringExtra("codedContent");
				Log.i("onActivityResult","QR->" + code);
				// The scanned text is Base64-encoded with NO_WRAP and urlencoded, then it replaces
				// {code} in qrScanUrl, and the domain replaces {domain}.
				String byteCodeValue = MainUtil.urlencode(Base64.encodeToString(code.getBytes(), Base64.NO_WRAP));
				String url = qrScanUrl.replace("{domain}", MainUtil.getDomain(this, initDomain)).replace("{code}", byteCodeValue);
				
				jsInterface.openWindow(url);
			}
	    }
		
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
}
