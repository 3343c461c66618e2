package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's message, which can't be had here. */
public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
