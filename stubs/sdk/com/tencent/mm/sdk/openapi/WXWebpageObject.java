package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's webpage object, which can't be had here. */
public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;
}
