package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's API, which can't be had here: it keeps the last request it was sent, for tests. */
public class WXAPIStandIn implements IWXAPI {
	public static BaseReq lastReq;
	public static String registeredAppId;

	@Override
	public boolean registerApp(String appId) {
		registeredAppId = appId;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}
}
