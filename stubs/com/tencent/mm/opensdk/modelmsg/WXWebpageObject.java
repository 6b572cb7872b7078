// Stand-in for WeChat's OpenSDK, which can't be had here.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
