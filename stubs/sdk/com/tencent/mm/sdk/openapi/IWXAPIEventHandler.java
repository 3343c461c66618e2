package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's event handler, which can't be had here. */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
