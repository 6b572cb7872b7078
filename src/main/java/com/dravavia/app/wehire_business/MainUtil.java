/*
 * Static helpers shared by the activities: a saved site domain kept in private preferences, the
 * user-agent tag, URL encoding and intent logging. The domain saved by setDomain is what getDomain
 * falls back to and what getInitUrl moves start URLs onto, both through domainOf.
 */
package com.dravavia.app.wehire_business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainUtil {
	private static final String PREFS = "MainUtil";
	private static final String KEY_DOMAIN = "domain";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void setDomain(Context context, String domain) {
		prefs(context).edit().putString(KEY_DOMAIN, domain).apply();
	}

	// the given domain, else the one saved by an earlier page, else the one of WebView_InitUrl
	public static String getDomain(Context context, String domain) {
		if (!isEmpty(domain)) {
			return domain;
		}
		String saved = prefs(context).getString(KEY_DOMAIN, "");
		if (!isEmpty(saved)) {
			return saved;
		}
		try {
			return domainOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("WebView_InitUrl"));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("NameNotFoundException", e.getMessage());
			return "";
		}
	}

	// initUrl moved onto the saved domain
	public static String getInitUrl(Context context, String initUrl) {
		String saved = prefs(context).getString(KEY_DOMAIN, "");
		if (isEmpty(saved) || isEmpty(initUrl)) {
			return initUrl;
		}
		return saved + initUrl.substring(domainOf(initUrl).length());
	}

	public static String getWebviewAgent(Context context, String agentName) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("NameNotFoundException", e.getMessage());
		}
		// Example: agent "Foo" and version 1.2 give "Android Foo/1.2"; versionName stays empty
		// when the package lookup fails.
		return "Android " + agentName + "/" + versionName;
	}

	public static String urlencode(String str) {
		try {
			// Spaces become '+' and reserved characters %XX; UTF-8 is a charset every JVM must
			// support.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static void printIntent(String tag, Intent intent) {
		if (intent == null) {
			Log.i(tag, "intent=null");
			return;
		}
		Log.i(tag, "action=" + intent.getAction() + ", data=" + intent.getDataString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Log.i(tag, "extra " + key + "=" + extras.get(key));
			}
		}
	}

	// scheme and host of a url, as MainActivity keeps them
	private static String domainOf(String url) {
		String[] urls = url.split("/");
		return urls.length > 2 ? urls[0] + "//" + urls[2] : "";
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
