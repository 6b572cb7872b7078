// Stand-in for WeChat's OpenSDK, which can't be had here. Nothing reaches WeChat: a pay request is answered
// at once, as WeChat does, by starting the app's wxapi.WXPayEntryActivity with the response; the answer is
// unpaid unless a test's own call to answerPaid says otherwise. Share requests are kept in sentRequests.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_EXTDATA = "_wxapi_payresp_extdata";
	private static final int ERR_USER_CANCEL = -2;

	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
	private static int sPayErrCode = ERR_USER_CANCEL;

	// for tests only
	public static void answerPaid(boolean paid) {
		sPayErrCode = paid ? 0 : ERR_USER_CANCEL;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Log.i("WeChatStandIn", "sendReq " + req.getClass().getSimpleName() + " checkArgs=" + req.checkArgs());
				if (!req.checkArgs()) {
					return false;
				}
				sentRequests.add(req);
				if (req instanceof PayReq) {
					Intent resp = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
					resp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					resp.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
					resp.putExtra(EXTRA_ERRCODE, sPayErrCode);
					resp.putExtra(EXTRA_EXTDATA, ((PayReq) req).extData);
					context.startActivity(resp);
				}
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_COMMAND, 0), intent.getIntExtra(EXTRA_ERRCODE, ERR_USER_CANCEL)));
				return true;
			}
		};
	}
}
