package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's text object, which can't be had here. */
public class WXTextObject implements IMediaObject {
	public String text;
}
