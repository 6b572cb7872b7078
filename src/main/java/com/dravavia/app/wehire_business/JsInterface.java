/*
 * Exposes app features to page script in a WebView: each @JavascriptInterface method turns its
 * string arguments into intents, package-scoped broadcasts, dialogs, toasts or calls into the
 * WeChat and Alipay SDKs. The host component held in mContext decides much of the behaviour. Its
 * class, MainActivity or not, picks the broadcast actions and the allowBack target, and many
 * methods cast it to Activity, so it must be an Activity. Window navigation runs through
 * startActivityForResult with REQUEST_CODE_SCAN and RELOAD_CODE, and through broadcasts carrying a
 * "url" extra that the activities receive to load or reload pages. Private helpers build WeChat
 * transaction ids, encode thumbnails as PNG bytes, check installed packages and delete cache files
 * recursively.
 */
package com.dravavia.app.wehire_business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.dravavia.zxing.android.CaptureActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface {
  /**
   * Request code used when the QR scanner is opened, so the host activity can tell the scan result
   * apart from child web windows.
   */
  static final int REQUEST_CODE_SCAN = 10;
  /**
   * Used twice: as the request code when a child WebviewActivity is opened, and as the result code
   * the child sets before finishing with a "url" extra for its opener.
   */
  static final int RELOAD_CODE = 9;
  /**
   * App id given to WXAPIFactory for both payment and sharing; it is public, static and not final,
   * so it can be assigned elsewhere before these methods run.
   */
  public static String mWechatAppId = "YOUR_WECHAT_APP_ID";
  /**
   * Host component; its runtime class name selects broadcast actions, and the casts to Activity,
   * MainActivity and WebviewActivity below depend on it.
   */
  public Context mContext;

  public JsInterface(Context c) {
    this.mContext = c;
  }

  private void debugInfo() {
  }

  /**
   * Makes a WeChat transaction id by appending the current millisecond time to the type, e.g. type
   * "webpage" at 12345 ms gives "webpage12345"; a null type yields only the digits, and two calls
   * in the same millisecond produce the same id.
   */
  private String buildTransaction(String type) {
    return type != null ? type + System.currentTimeMillis() : String.valueOf(System.currentTimeMillis());
  }

  /**
   * Compresses the bitmap to PNG into an in-memory stream and returns its bytes; with needRecycle
   * true the bitmap is recycled after compressing, so callers must not draw it again. A failure
   * closing the stream is only logged.
   */
  private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    if (needRecycle) {
      bmp.recycle();
    }

    byte[] result = output.toByteArray();
    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Asks the host to enter fullscreen by sending flag "fullscreen" with a null extra through
   * setScreenFlag.
   */
  @JavascriptInterface
  public void webRequestFullscreen() {
    Log.i("MyJsInterface", "webRequestFullscreen");
    setScreenFlag("fullscreen", null);
  }

  @JavascriptInterface
  public void webExitFullscreen() {
    Log.i("MyJsInterface", "webExitFullscreen");
    setScreenFlag("exit-fullscreen", null);
  }

  /**
   * The action is chosen from the host class name, and setPackage limits delivery to receivers
   * inside this app; receivers read the "flag" and "extra" string extras.
   */
  @JavascriptInterface
  public void setScreenFlag(String flag, String extra) {
    Log.i("MyJsInterface", "setScreenFlag");

    String parentClass = mContext.getClass().getName();
    String action = parentClass.equals(MainActivity.class.getName()) ? "com.dravavia.app.wehire_business.SCREEN_MAIN_RECEIVED_ACTION" : "com.dravavia.app.wehire_business.SCREEN_MAIN_RECEIVED_ACTION";

    Intent intent = new Intent(action);
    intent.setPackage(mContext.getPackageName());
    intent.putExtra("flag", flag);
    intent.putExtra("extra", extra);
    mContext.sendBroadcast(intent);
  }

  /**
   * Starts a payment from a JSON order string. For "wechat" it fills a PayReq from appid,
   * partnerid, prepayid, noncestr, timestamp and sign, with package defaulting to "Sign=WXPay";
   * for "alipay" it runs PayTask on payString. An empty order, unparsable JSON, a missing key or
   * any other pay_way shows a toast and stops.
   */
  @JavascriptInterface
  public void doPayment(final String pay_way, final String order_info, final String success_url, final String fail_url) {
    Log.i("MyJsInterface", "doPayment");
    // order_info is checked before pay_way, so an empty order always gets this toast whatever
    // payment way was asked for.
    if (order_info.isEmpty()) {
      ToastUtil.showMessage(mContext, "Parameter is invalid.");
      return;
    }

    JSONObject json = null;
    try {
      json = new JSONObject(order_info);
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtil.showMessage(mContext, "Json data is invalid.");
      return;
    }

    if (pay_way.equals("wechat")) {
      // WeChat must be installed; the check lists all installed packages on each call.
      if (!isAvilible(mContext, "com.tencent.mm")) {
        ToastUtil.showMessage(mContext, R.string.wechat_uninstalled);
        return;
      }

      IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, mWechatAppId);

      PayReq request = new PayReq();
      try {
        request.appId = json.getString("appid");
        request.partnerId = json.getString("partnerid");
        request.prepayId = json.getString("prepayid");
        request.packageValue = json.has("package") ? json.getString("package") : "Sign=WXPay";
        request.nonceStr = json.getString("noncestr");
        request.timeStamp = json.getString("timestamp");
        request.sign = json.getString("sign");
        // Packs the host class name and both redirect URLs into extData as a JSON-shaped string
        // built by concatenation.
        request.extData = "{\"context\":\"" + mContext.getClass().getName() + "\",\"success_url\":\"" + success_url + "\",\"fail_url\":\"" + fail_url + "\"}";
      } catch (JSONException e) {
        e.printStackTrace();
        ToastUtil.showMessage(mContext, "Json data is invalid.");
        return;
      }

      // checkArgs and sendReq results are only logged; a false return is not reported to the page.
      Log.d("result", "checkArgs: " + request.checkArgs());
      Log.d("result", "sendReq: " + msgApi.sendReq(request));
    } else if (pay_way.equals("alipay")) {
      String payString = null;
      try {
        payString = json.getString("payString");
      } catch (JSONException e) {
        e.printStackTrace();
        ToastUtil.showMessage(mContext, "JSON parser is invalid.");
        return;
      }

      final String orderInfo = payString;

      // payV2 is called on a new thread rather than the thread that invoked doPayment; its true
      // argument is passed straight to the Alipay SDK.
      Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
          // Requires mContext to be an Activity; otherwise this cast throws ClassCastException
          // inside the worker thread.
          PayTask alipay = new PayTask((Activity) mContext);
          Map<String, String> result = alipay.payV2(orderInfo, true);

          Log.i("msp", result.toString());

          // The code treats resultStatus "9000" as success. On success it loads success_url
          // through loadUrl if non-empty, else shows a toast; any other status does the same with
          // fail_url.
          if (result.get("resultStatus").equals("9000")) {
            if (!MainUtil.isEmpty(success_url)) {
              loadUrl(success_url);
            } else {
              ToastUtil.showMessage(mContext, "Alipay paid successfully.");
            }
          } else {
            if (!MainUtil.isEmpty(fail_url)) {
              loadUrl(fail_url);
            } else {
              ToastUtil.showMessage(mContext, "Alipay failed to pay.");
            }
          }
        }
      };

      new Thread(payRunnable).start();
    } else {
      ToastUtil.showMessage(mContext, "The payment way is not supported.");
      return;
    }
  }

  /**
   * Sets allowBack on the host to whether allow is positive, e.g. 1 gives true while 0 or -1 give
   * false; any host whose class is not MainActivity is cast to WebviewActivity.
   */
  @JavascriptInterface
  public void allowBack(int allow) {
    Log.i("MyJsInterface", "allowBack");

    String parentClass = mContext.getClass().getName();
    if (parentClass.equals(MainActivity.class.getName()))
      ((MainActivity) mContext).allowBack = allow > 0;
    else
      ((WebviewActivity) mContext).allowBack = allow > 0;
  }

  @JavascriptInterface
  public void shareToWechat(String url, String title, String description, String icon) {
    Log.i("MyJsInterface", "shareToWechat");

    if (!isAvilible(mContext, "com.tencent.mm")) {
      ToastUtil.showMessage(mContext, R.string.wechat_uninstalled);
      return;
    }

    // registerApp runs on every share, right after the API object is created, before sendReq.
    IWXAPI mWXApi = WXAPIFactory.createWXAPI(mContext, mWechatAppId, true);
    mWXApi.registerApp(mWechatAppId);

    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;

    Bitmap thumb = null;
    if (icon.startsWith("http://") || icon.startsWith("https://")) {
      try (InputStream iconStream = new URL(icon).openStream()) {
        Uri iconUrl = Uri.parse(icon);
        Bitmap tmpThumb = BitmapFactory.decodeStream(iconStream);

        // Size comes from the width and height query parameters, defaulting to 100. Example:
        // ...a.png?width=80 gives 80x100; width=0 falls back to 100x100; width=abc throws
        // NumberFormatException, which is caught and leaves thumb null.
        String iW = MainUtil.isEmpty(iconUrl.getQueryParameter("width")) ? "100" : iconUrl.getQueryParameter("width");
        String iH = MainUtil.isEmpty(iconUrl.getQueryParameter("height")) ? "100" : iconUrl.getQueryParameter("height");
        int iconWidth = Integer.valueOf(iW);
        int iconHeight = Integer.valueOf(iH);
        iconWidth = iconWidth > 0 ? iconWidth : 100;
        iconHeight = iconHeight > 0 ? iconHeight : 100;

        thumb = tmpThumb == null ? null : Bitmap.createScaledBitmap(tmpThumb, iconWidth, iconHeight, true);
      } catch (IOException | NumberFormatException e) {
        e.printStackTrace();
      }
    } else {
      int pic = icon.equals("business") ? R.drawable.share_business : R.drawable.share_personal;
      thumb = BitmapFactory.decodeResource(mContext.getResources(), pic);
    }

    // Without a thumbnail a toast is shown, but the message is still sent with no thumbData.
    if (thumb == null) {
      showToast("Picture should not be empty.", 0);
    } else {
      // thumbData holds the PNG bytes; the bitmap is recycled inside bmpToByteArray and must not
      // be used afterwards.
      msg.thumbData = bmpToByteArray(thumb, true);
      thumb.recycle();
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = this.buildTransaction("webpage");
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;
    mWXApi.sendReq(req);
  }

  /**
   * Same share flow as shareToWechat, but url, title, description, icon and an integer scene all
   * come from one JSON string, and scene sets the WeChat target. Every key is required. Unlike
   * shareToWechat, a failed download or bad size aborts the share with a toast instead of sending
   * without a thumbnail.
   */
  @JavascriptInterface
  public void shareToWX(String info) {
    Log.i("MyJsInterface", "shareToWx");

    if (!isAvilible(mContext, "com.tencent.mm")) {
      ToastUtil.showMessage(mContext, R.string.wechat_uninstalled);
      return;
    }

    String url = "";
    String title = "";
    String description = "";
    String icon = "";
    int scene = SendMessageToWX.Req.WXSceneSession;

    try {
      JSONObject json = new JSONObject(info);

      url = json.getString("url");
      title = json.getString("title");
      description = json.getString("description");
      icon = json.getString("icon");
      // scene keeps its session default only until getInt replaces it; a missing or non-integer
      // "scene" fails the whole parse and returns.
      scene = json.getInt("scene");
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtil.showMessage(mContext, "Json data is invalid.");
      return;
    }

    IWXAPI mWXApi = WXAPIFactory.createWXAPI(mContext, mWechatAppId, true);
    mWXApi.registerApp(mWechatAppId);

    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;

    Bitmap thumb = null;
    if (icon.startsWith("http://") || icon.startsWith("https://")) {
      try (InputStream iconStream = new URL(icon).openStream()) {
        Uri iconUrl = Uri.parse(icon);
        Bitmap tmpThumb = BitmapFactory.decodeStream(iconStream);

        String iW = MainUtil.isEmpty(iconUrl.getQueryParameter("width")) ? "100" : iconUrl.getQueryParameter("width");
        String iH = MainUtil.isEmpty(iconUrl.getQueryParameter("height")) ? "100" : iconUrl.getQueryParameter("height");
        int iconWidth = Integer.valueOf(iW);
        int iconHeight = Integer.valueOf(iH);
        iconWidth = iconWidth > 0 ? iconWidth : 100;
        iconHeight = iconHeight > 0 ? iconHeight : 100;

        thumb = tmpThumb == null ? null : Bitmap.createScaledBitmap(tmpThumb, iconWidth, iconHeight, true);
      } catch (IOException | NumberFormatException e) {
        e.printStackTrace();
        ToastUtil.showMessage(mContext, "Download thumb failed.");
        return;
      }
    } else {
      int pic = icon.equals("business") ? R.drawable.share_business : R.drawable.share_personal;
      thumb = BitmapFactory.decodeResource(mContext.getResources(), pic);
    }

    if (thumb == null) {
      showToast("Picture should not be empty.", 0);
    } else {
      msg.thumbData = bmpToByteArray(thumb, true);
      thumb.recycle();
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = this.buildTransaction("webpage");
    req.message = msg;
    req.scene = scene;
    mWXApi.sendReq(req);
  }

  @JavascriptInterface
  public void showToast(String msg, int time) {
    Log.i("MyJsInterface", "showToast");
    ToastUtil.hideMessage();
    ToastUtil.showMessage(mContext, msg, time);
  }

  @JavascriptInterface
  public void hideToast() {
    Log.i("MyJsInterface", "hideToast");
    ToastUtil.hideMessage();
  }

  @JavascriptInterface
  public String getAppVersion() {
    return "business";
  }

  /**
   * Returns version text chosen by type. "model", "release" and "sdk" come from Build, and "code"
   * and "name" from this package's PackageInfo. Any other type returns all five joined, e.g.
   * "model=X,release=Y,sdk=33,code=5,name=1.2". If the package lookup throws, null is returned.
   */
  @JavascriptInterface
  public String getVersion(String type) {
    Log.i("MyJsInterface", "getVersion");

    String version = null;
    if (type.equals("model")) {
      version = android.os.Build.MODEL;
    } else if (type.equals("release")) {
      version = android.os.Build.VERSION.RELEASE;
    } else if (type.equals("sdk")) {
      version = String.valueOf(android.os.Build.VERSION.SDK_INT);
    } else {
      // PackageInfo is looked up only for types that need it, so the Build-only types cannot fail
      // here.
      try {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);

        if (type.equals("code")) {
          version = String.valueOf(info.versionCode);
        } else if (type.equals("name")) {
          version = info.versionName;
        } else {
          version = "model=" + android.os.Build.MODEL + ",release=" + android.os.Build.VERSION.RELEASE + ",sdk=" + android.os.Build.VERSION.SDK_INT + ",code=" + info.versionCode + ",name=" + info.versionName;
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("getVersion", "获取当前版本号出错!");
      }
    }

    return version;
  }

  @JavascriptInterface
  public void downloadFile(String file) {
    Log.i("MyJsInterface", "downloadFile");

    // DownloadManager resolves to the class in this package, since no platform class of that name
    // is imported; a new one is created for each call.
    DownloadManager downloadManager = new DownloadManager(mContext);
    downloadManager.download(file);
  }

  @JavascriptInterface
  public void updateLanguage(String lang) {
    Log.i("MyJsInterface", "updateLanguage");

    Resources resources = mContext.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    Configuration config = resources.getConfiguration();

    // "zh-CN" maps to simplified Chinese, "zh-TW" to traditional Chinese and every other value to
    // English; the change is written into this context's shared Resources configuration.
    if (lang.equals("zh-CN"))
      config.locale = Locale.SIMPLIFIED_CHINESE;
    else if (lang.equals("zh-TW"))
      config.locale = Locale.TRADITIONAL_CHINESE;
    else
      config.locale = Locale.ENGLISH;

    resources.updateConfiguration(config, dm);
  }

  @JavascriptInterface
  public void openQRWindow() {
    Log.i("MyJsInterface", "openQRWindow");

    // The scan result returns to the host activity's onActivityResult under REQUEST_CODE_SCAN.
    Intent intent = new Intent(mContext, CaptureActivity.class);
    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SCAN);
    debugInfo();
  }

  @JavascriptInterface
  public void openMainWindow(String url) {
    Log.i("MyJsInterface", "openMainWindow");

    // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing MainActivity; the url goes in
    // as initUrl, and the RELOAD_MAIN broadcast below also carries it for a MainActivity that is
    // already running.
    Intent intent = new Intent(mContext, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("initUrl", url);
    mContext.startActivity(intent);

    Intent broadcast = new Intent("com.dravavia.app.wehire_business.RELOAD_MAIN_RECEIVED_ACTION");
    broadcast.setPackage(mContext.getPackageName());
    broadcast.putExtra("url", url);
    mContext.sendBroadcast(broadcast);
    debugInfo();
  }

  @JavascriptInterface
  public void openWindow(String url) {
    Log.i("MyJsInterface", "openWindow");

    // Opens a child web window for a result under RELOAD_CODE, passing the url and the opener's
    // class name.
    Intent intent = new Intent(mContext, WebviewActivity.class);
    intent.putExtra("initUrl", url);
    intent.putExtra("parentClass", mContext.getClass().getName());
    ((Activity) mContext).startActivityForResult(intent, RELOAD_CODE);
    debugInfo();
  }

  @JavascriptInterface
  public void closeWindow() {
    Log.i("MyJsInterface", "closeWindow");

    ((Activity) mContext).finish();
    debugInfo();
  }

  @JavascriptInterface
  public void reloadWindow(String url) {
    Log.i("MyJsInterface", "reloadWindow");

    // Finishes this window with result code RELOAD_CODE and a "url" extra, which the opener that
    // used openWindow receives.
    Intent intent = new Intent();
    intent.putExtra("url", url);
    ((Activity) mContext).setResult(RELOAD_CODE, intent);
    ((Activity) mContext).finish();
    debugInfo();
  }

  @JavascriptInterface
  public void refreshWindow() {
    Log.i("MyJsInterface", "refreshWindow");

    // Same as reloadWindow but with an empty url, so the opener gets RELOAD_CODE with no new
    // address.
    Intent intent = new Intent();
    intent.putExtra("url", "");
    ((Activity) mContext).setResult(RELOAD_CODE, intent);
    ((Activity) mContext).finish();
    debugInfo();
  }

  @JavascriptInterface
  public void loadUrl(String url) {
    Log.i("MyJsInterface", "loadUrl");

    String parentClass = mContext.getClass().getName();
    // Host MainActivity gets the LOAD_MAIN action and any other host LOAD_WEBVIEW; doPayment's
    // Alipay branch also calls this from its worker thread.
    String action = parentClass.equals(MainActivity.class.getName()) ? "com.dravavia.app.wehire_business.LOAD_MAIN_RECEIVED_ACTION" : "com.dravavia.app.wehire_business.LOAD_WEBVIEW_RECEIVED_ACTION";

    Intent intent = new Intent(action);
    intent.setPackage(mContext.getPackageName());
    intent.putExtra("url", url);
    mContext.sendBroadcast(intent);
    debugInfo();
  }

  @JavascriptInterface
  public void reloadUrl(String url) {
    Log.i("MyJsInterface", "reloadUrl");

    String parentClass = mContext.getClass().getName();
    // Like loadUrl but with the RELOAD actions, chosen the same way from the host class name.
    String action = parentClass.equals(MainActivity.class.getName()) ? "com.dravavia.app.wehire_business.RELOAD_MAIN_RECEIVED_ACTION" : "com.dravavia.app.wehire_business.RELOAD_WEBVIEW_RECEIVED_ACTION";

    Intent intent = new Intent(action);
    intent.setPackage(mContext.getPackageName());
    intent.putExtra("url", url);
    mContext.sendBroadcast(intent);
    debugInfo();
  }

  @JavascriptInterface
  public void clearAppCache() {
    Log.i("MyJsInterface", "clearAppCache");

    // 清除应用缓存
    File appCacheDir = mContext.getCacheDir();
    // Only the contents are removed: deleteFile is called with deleteDir false, so the cache
    // directory itself stays.
    Log.i("appCacheDir", "appCacheDir path=" + appCacheDir.getAbsolutePath());
    if (appCacheDir.exists()) {
      deleteFile(appCacheDir, false);
    }

    debugInfo();
  }

  /**
   * Launches another app through its launch intent. Any exception from looking it up or starting
   * it shows a dialog that cannot be dismissed by back or outside taps; OK opens downloadUrl with
   * ACTION_VIEW and Cancel does nothing.
   */
  @JavascriptInterface
  public void startApp(String appPackageName, String downloadMessage, final String downloadUrl) {
    Log.i("MyJsInterface", "startApp");

    try {
      Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(appPackageName);
      mContext.startActivity(intent);
    } catch (Exception e) {
      new AlertDialog.Builder(mContext)
          .setMessage(downloadMessage)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent();
              intent.setAction("android.intent.action.VIEW");
              Uri content_url = Uri.parse(downloadUrl);
              intent.setData(content_url);
              mContext.startActivity(intent);
            }
          })
          .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
          })
          .setCancelable(false)
          .create().show();
    }

    debugInfo();
  }

  /**
   * Checks installation first, then views openUri with the intent restricted to that package; when
   * absent it shows the same download dialog as startApp. An exception from startActivity here is
   * not caught.
   */
  @JavascriptInterface
  public void openApp(String appPackageName, String openUri, String downloadMessage, final String downloadUrl) {
    Log.i("MyJsInterface", "openApp");

    if (isAvilible(mContext, appPackageName)) {
      Uri intentUri = Uri.parse(openUri);
      Intent intent = new Intent("android.intent.action.VIEW", intentUri);
      intent.setPackage(appPackageName);
      mContext.startActivity(intent);
    } else {
      new AlertDialog.Builder(mContext)
          .setMessage(downloadMessage)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent();
              intent.setAction("android.intent.action.VIEW");
              Uri content_url = Uri.parse(downloadUrl);
              intent.setData(content_url);
              mContext.startActivity(intent);
            }
          })
          .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
          })
          .setCancelable(false)
          .create().show();
    }

    debugInfo();
  }

  @JavascriptInterface
  public void sendEmail(String email, String subject, String body, String tip) {
    Log.i("MyJsInterface", "sendEmail");

    // Builds a send intent with one recipient, subject and body; a non-null tip shows a chooser
    // titled with it, otherwise the intent starts directly.
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

    if (tip != null) {
      mContext.startActivity(Intent.createChooser(emailIntent, tip));
    } else {
      mContext.startActivity(emailIntent);
    }

    debugInfo();
  }

  @JavascriptInterface
  public void openUrl(String url, String tip) {
    Log.i("MyJsInterface", "openUrl");

    // A non-null tip wraps the view intent in a chooser titled with it; a null tip starts it
    // directly.
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    Uri content_url = Uri.parse(url);
    intent.setData(content_url);

    if (tip != null) {
      mContext.startActivity(Intent.createChooser(intent, tip));
    } else {
      mContext.startActivity(intent);
    }

    debugInfo();
  }

  /**
   * 删除文件；若为目录则递归删除其内容，deleteDir 为 true 时同时删除该目录本身
   */
  private void deleteFile(File file, Boolean deleteDir) {
    Log.i("deleteFile", "file path=" + file.getAbsolutePath());
    if (file.exists()) {
      if (file.isFile()) {
        file.delete();
      } else if (file.isDirectory()) {
        File files[] = file.listFiles();
        for (int i = 0; i < files.length; i++) {
          // Children are deleted with deleteDir true so nested folders go too; only the top-level
          // call can keep its directory.
          deleteFile(files[i], true);
        }
      }

      if (deleteDir) {
        file.delete();
      }
    } else {
      Log.e("deleteFile", "delete file no exists=" + file.getAbsolutePath());
    }
  }

  /* 检查手机上是否安装了指定的软件
   * @param packageName：应用包名
   */
  private boolean isAvilible(Context context, String packageName) {
    // 获取packagemanager
    final PackageManager packageManager = mContext.getPackageManager();
    // 获取所有已安装程序的包信息
    List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
    // 用于存储所有已安装程序的包名
    List<String> packageNames = new ArrayList<String>();
    // 从packageInfos中将包名字逐一取出，压入packageNames中
    if (packageInfos != null) {
      // Collects every installed package name, then checks for an exact, case-sensitive match with
      // packageName.
      for (int i = 0; i < packageInfos.size(); i++) {
        String packName = packageInfos.get(i).packageName;
        packageNames.add(packName);
      }
    }
    // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    return packageNames.contains(packageName);
  }
}
