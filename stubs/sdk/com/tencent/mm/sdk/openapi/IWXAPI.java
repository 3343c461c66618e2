package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's API, which can't be had here. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
