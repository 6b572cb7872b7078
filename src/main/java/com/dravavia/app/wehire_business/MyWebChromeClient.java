/*
 * Answers a page's file request by opening the system chooser; the handler it keeps is where the
 * activity sends the chooser's result.
 */
package com.dravavia.app.wehire_business;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MyWebChromeClient extends WebChromeClient {
	private Activity mActivity;
	UploadHandler mUploadHandler;

	public MyWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	// a page's <input type="file"> asks for a file
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		mUploadHandler = new UploadHandler(mActivity, filePathCallback);
		mUploadHandler.openFileChooser();
		// True tells the WebView the callback will be answered, here by UploadHandler.onResult.
		return true;
	}
}
