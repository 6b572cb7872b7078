/*
 * Sends every WebView download to an external app by finishing the hosting activity and starting
 * an ACTION_VIEW intent for the download URL.
 */
package com.dravavia.app.wehire_business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

class MyWebViewDownLoadListener implements DownloadListener {
	 
    public Context mContext;
 
    public MyWebViewDownLoadListener(Context context) {
        mContext = context;
    }
 
    
    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
    	Log.i("MyWebViewDownLoadListener", "onDownloadStart");
    	((Activity)mContext).finish();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }
    
    
}
