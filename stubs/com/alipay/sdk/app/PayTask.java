// Stand-in for Alipay's SDK, a payment service that can't be had here: every payment answers unpaid,
// unless a test's own call to answerPaid says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	// for tests only
	public static void answerPaid(boolean paid) {
		sPaid = paid;
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Log.i("AlipayStandIn", "payV2 " + orderInfo);
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", sPaid ? "9000" : "6001");
		result.put("result", "");
		result.put("memo", sPaid ? "paid" : "not paid");
		return result;
	}
}
