/*
 * Each instance is executed once with an image URL. The background step downloads the image,
 * stores the stream with the store method chosen by code, and decodes the stored file from the
 * matching folder. On the UI thread, a decoded bitmap is cached under the original URL and set on
 * the target view.
 */
package com.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/* 下载图片，按 code 存入对应目录，缓存并显示 */
public class GameImageLoader extends AsyncTask<String, Void, Bitmap> {
	private ImageView	mTarget;
	private int			mCode;
	private String		mUrl;

	public GameImageLoader(ImageView target, Context context, int code) {
		mTarget = target;
		mCode = code;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		mUrl = urls[0];
		try {
			// Fetches from the address returned by handlerUrl, while the file name and cache key
			// still come from mUrl.
			InputStream is = new URL(GameAuxiliaryUtils.handlerUrl(mUrl)).openConnection().getInputStream();
			String dir;
			if (mCode == GameConfigs.REFRESH_HEAD) {
				GameAuxiliaryUtils.storeHead(is, mUrl);
				dir = GameConfigs.HEAD_PATH;
			} else if (mCode == GameConfigs.REFRESH_SIMAGE) {
				GameAuxiliaryUtils.storeSImage(is, mUrl);
				dir = GameConfigs.SIMAGE_PATH;
			} else {
				GameAuxiliaryUtils.storeImage(is, mUrl);
				dir = GameConfigs.IMAGE_PATH;
			}
			is.close();
			// The file name must match the one getBitmap builds, or the cache will not find the
			// file.
			return BitmapFactory.decodeFile(dir + GameAuxiliaryUtils.md5(GameIOUtil.getFilename(mUrl)));
		} catch (Exception e) {
			// A failure yields null, and the view is left as it was.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			GameImageBitmapCache.getInstance().putBitmap(mUrl, bitmap);
			mTarget.setImageBitmap(bitmap);
		}
	}
}
