/*
 * Base for background HTTP tasks. It holds the URL, method, cache choice and listener, which are
 * set before execute; subclasses perform the request. The defaults are POST with no cache.
 */
package com.game.net;

import android.os.AsyncTask;

public abstract class HttpHandler extends AsyncTask<String, Void, byte[]> {

	public enum CacheType {
		NOCACHE, CACHE
	}

	public enum HttpRequestType {
		POST, GET
	}

	public interface HttpHandlerListener {
		/**
		 * Receives the code, status line and body bytes exactly as the subclass produced them.
		 */
		void onResponse(int responseCode, String responseStatusLine, byte[] result);
	}

	protected String mUrl;
	protected HttpRequestType mType = HttpRequestType.POST;
	protected CacheType mCache = CacheType.NOCACHE;
	protected HttpHandlerListener mListener;

	public void setCache(CacheType cache) {
		mCache = cache;
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		mListener = listener;
	}

	public void setRequest(String url, HttpRequestType type) {
		mUrl = url;
		mType = type;
	}
}
