/*
 * Caches bitmaps by URL for the whole process. Memory entries are soft references. On a miss it
 * looks in the head, image and small-image folders for a file named by the hashed URL file name,
 * and caches the first one that decodes.
 */
package com.game.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class GameImageBitmapCache {
	private static GameImageBitmapCache				mInstance;
	/**
	 * The collector may clear soft references under memory pressure; a cleared entry stays in the
	 * map and is treated as a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>>	mCache	= new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized GameImageBitmapCache getInstance() {
		if (mInstance == null) {
			mInstance = new GameImageBitmapCache();
		}
		return mInstance;
	}

	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	/* 先查内存，再查 store* 写下的文件 */
	public Bitmap getBitmap(String url) {
		SoftReference<Bitmap> ref = mCache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null) {
			String name = GameAuxiliaryUtils.md5(GameIOUtil.getFilename(url));
			// The folder order sets which file wins when the same name exists in several folders.
			for (String dir : new String[] { GameConfigs.HEAD_PATH, GameConfigs.IMAGE_PATH, GameConfigs.SIMAGE_PATH }) {
				if (new File(dir + name).exists()) {
					bitmap = BitmapFactory.decodeFile(dir + name);
					if (bitmap != null) {
						putBitmap(url, bitmap);
						break;
					}
				}
			}
		}
		return bitmap;
	}
}
