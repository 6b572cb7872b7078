// Stand-in for WeChat's OpenSDK, which can't be had here.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract boolean checkArgs();
}
