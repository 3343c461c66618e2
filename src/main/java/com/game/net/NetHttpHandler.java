/*
 * Runs one HTTP request off the UI thread with HttpURLConnection. Parameters from addPostParamete
 * are URL-encoded into one form: a GET appends it to the query, and a POST sends it as the body.
 * doInBackground keeps the code and status line in fields, and onPostExecute passes them with the
 * body to the listener on the UI thread.
 */
package com.game.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import android.content.Context;

import com.game.utils.GameAuxiliaryUtils;

/** Sends the added parameters as a UTF-8 form and answers the listener on the UI thread. */
public class NetHttpHandler extends HttpHandler {

	/**
	 * Kept in the order added; repeated keys are all sent.
	 */
	private ArrayList<String[]> mParams = new ArrayList<String[]>();
	/**
	 * -1 stands for no response; it stays -1 unless a response code is read.
	 */
	private int mCode = -1;
	private String mStatusLine;

	public NetHttpHandler(Context context) {
	}

	public void addPostParamete(String key, String value) {
		mParams.add(new String[] { key, value });
	}

	@Override
	protected byte[] doInBackground(String... urls) {
		// A URL passed to execute takes precedence over the one set with setRequest.
		String url = urls.length > 0 ? urls[0] : mUrl;
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (String[] p : mParams) {
				if (form.length() > 0) form.append('&');
				// A null value is sent as empty. For example, ("a","x y") and ("b",null) give
				// "a=x+y&b=".
				form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
			if (mType == HttpRequestType.GET && form.length() > 0) {
				// Joins with & if the URL already has a query, otherwise with ?.
				url += (url.contains("?") ? "&" : "?") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setUseCaches(mCache != CacheType.NOCACHE);
			if (mType == HttpRequestType.POST) {
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends a Content-Length and streams the body instead of
				// buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Header field 0 is the raw status line, such as "HTTP/1.1 200 OK".
			mStatusLine = conn.getHeaderField(0);
			// For codes 400 and up the body is read from the error stream, which may be null; in
			// that case the body stays empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] result = new byte[0];
			if (in != null) {
				result = GameAuxiliaryUtils.input2byte(in);
				in.close();
			}
			mCode = code;
			return result;
		} catch (Exception e) {
			// On any exception the listener is still called, with code -1, the exception text as
			// the status line and an empty body.
			mCode = -1;
			mStatusLine = e.toString();
			return new byte[0];
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(byte[] result) {
		if (mListener != null) mListener.onResponse(mCode, mStatusLine, result);
	}
}
