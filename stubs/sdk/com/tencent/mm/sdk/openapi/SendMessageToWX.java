package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's share request, which can't be had here. */
public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}
}
