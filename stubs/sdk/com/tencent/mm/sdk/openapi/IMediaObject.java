package com.tencent.mm.sdk.openapi;

/** A plain stand-in for the WeChat SDK's media object type, which can't be had here. */
public interface IMediaObject {
}
