/*
 * Builds a download request from a URL and hands it to the system download service. The service
 * fetches the file in the background and notifies when done; the caller gets only the enqueue id.
 */
package com.dravavia.app.wehire_business;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

// hands a file to the system's download service, saved in the public Downloads folder
public class DownloadManager {
	private Context mContext;

	public DownloadManager(Context context) {
		mContext = context;
	}

	public long download(String url) {
		// Content-Disposition and MIME type are passed as null, so the name comes from the URL
		// alone and serves as both title and file name.
		String fileName = URLUtil.guessFileName(url, null, null);
		Log.i("DownloadManager", url + " => " + fileName);
		android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
		request.setTitle(fileName);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		android.app.DownloadManager manager = (android.app.DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		return manager.enqueue(request);
	}
}
