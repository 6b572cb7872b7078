/*
 * Opens the system chooser for any openable file and later passes the chosen Uri to the WebView's
 * callback; the request code ties the two steps together through the activity's onActivityResult.
 */
package com.dravavia.app.wehire_business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

class UploadHandler {
	static final int FILE_CHOOSER_CODE = 4;
	private Activity mActivity;
	private ValueCallback<Uri[]> mCallback;

	UploadHandler(Activity activity, ValueCallback<Uri[]> callback) {
		mActivity = activity;
		mCallback = callback;
	}

	void openFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		mActivity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_CODE);
	}

	// the chosen file to the page, or none when the user cancelled
	void onResult(int resultCode, Intent intent) {
		if (mCallback == null) {
			return;
		}
		Uri uri = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
		mCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
		// Dropping the callback turns later results into no-ops, so the page is answered at most
		// once.
		mCallback = null;
	}
}
