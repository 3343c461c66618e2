package com.veldelia.game.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
	/** PNG bytes of bmp, e.g. for WXMediaMessage.thumbData; recycles bmp when needRecycle. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. Compressing precedes recycle,
		// which the bitmap cannot survive.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
