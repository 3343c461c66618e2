package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's request base, which can't be had here. */
public abstract class BaseReq {
	public String transaction;
}
