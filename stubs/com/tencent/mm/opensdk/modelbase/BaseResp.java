// Stand-in for WeChat's OpenSDK, which can't be had here.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
	public int errCode;
	private final int mType;

	public BaseResp(int type, int errCode) {
		mType = type;
		this.errCode = errCode;
	}

	public int getType() {
		return mType;
	}
}
