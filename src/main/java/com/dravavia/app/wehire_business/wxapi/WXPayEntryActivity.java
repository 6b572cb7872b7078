/*
 * Receives WeChat pay results sent to this activity and turns them into a broadcast carrying a URL
 * for the app to load. Both onCreate and onNewIntent hand the current intent to the WeChat API
 * object, which calls back onReq or onResp on this handler. For a pay response, onResp reads JSON
 * extra data from the intent, chooses a broadcast action from its "context" field and a success or
 * fail URL from the error code, sends the broadcast and closes. Any other response type, or extra
 * data that is missing or does not parse, shows a dialog instead.
 */
package com.dravavia.app.wehire_business.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravavia.app.wehire_business.JsInterface;
import com.dravavia.app.wehire_business.MainActivity;
import com.dravavia.app.wehire_business.MainUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// The api field is set here and used again in onNewIntent, so onCreate must run before any
    	// later intent arrives.
    	api = WXAPIFactory.createWXAPI(this, JsInterface.mWechatAppId);
        api.handleIntent(getIntent(), this);

        Log.d("WeChatPayAppID", JsInterface.mWechatAppId);

        MainUtil.printIntent("onCreate", getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because onResp reads its extras through getIntent(),
        // which would otherwise return the intent from creation.
        setIntent(intent);
        api.handleIntent(intent, this);

        MainUtil.printIntent("onNewIntent", intent);
	}

	@Override
	public void onReq(BaseReq req) {
        Log.d(TAG, "onReq, transaction = " + req.transaction);
	}

	@Override
	public void onResp(BaseResp resp)
    {
        Log.d(TAG, "onResp,errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
        	Intent i = getIntent();
            MainUtil.printIntent("onResp", i);
            String extData = i.getExtras().getString("_wxapi_payresp_extdata");
            JSONObject json = null;
            // Empty or unparsable extra data leaves json null, which leads to the "Extra data is
            // invalid." dialog below.
            if (!MainUtil.isEmpty(extData))
            {
                try
                {
                    json = new JSONObject(extData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json != null)
            {
                try
                {
                    String context = json.getString("context");
                    String success_url = json.getString("success_url");
                    String fail_url = json.getString("fail_url");
                    String action;
                    // Only an exact match with MainActivity's fully qualified class name picks the
                    // main action; any other context string picks the webview action.
                    if (context.equals(MainActivity.class.getName()))
                    {
                        action = "com.dravavia.app.wehire_business.LOAD_MAIN_RECEIVED_ACTION";
                    } else {
                        action = "com.dravavia.app.wehire_business.LOAD_WEBVIEW_RECEIVED_ACTION";
                    }
                    // An errCode of 0 selects success_url; any other code, for example -2, selects
                    // fail_url.
                    String url = (resp.errCode == 0)? success_url : fail_url;
                    Intent i1 = new Intent(action);
                    i1.putExtra("url", url);
                    // Restricting the broadcast to this package keeps other apps' receivers from
                    // getting the URL.
                    i1.setPackage(getPackageName());
                    this.sendBroadcast(i1);
                    this.finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                showMsg("Extra data is invalid.", true);
            }
        }
        else
        {
            showMsg("This order is invalid.", true);
        }
    }

	/**
	 * The dialog cannot be cancelled, so it closes only through OK, which finishes the activity
	 * when exit is true.
	 */
	private void showMsg(String msg, final boolean exit)
    {
		new AlertDialog.Builder(this).setTitle("Message").setMessage(msg)
			.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (exit)
                            {
                                finish();
                            }
                        }
			})
			.setCancelable(false).create().show();
	}
}
