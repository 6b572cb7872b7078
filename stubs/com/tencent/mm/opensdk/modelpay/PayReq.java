// Stand-in for WeChat's OpenSDK, which can't be had here.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String extData;

	// every field of the order filled
	@Override
	public boolean checkArgs() {
		for (String value : new String[] { appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign }) {
			if (value == null || value.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
