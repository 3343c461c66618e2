package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** A plain stand-in for the WeChat SDK's factory, which can't be had here: it makes a WXAPIStandIn. */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPIStandIn();
	}
}
