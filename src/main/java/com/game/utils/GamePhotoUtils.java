/*
 * Starts an image picker that asks for a square crop written to a given Uri. It also reads a Uri's
 * content back as a Bitmap through the content resolver.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

public class GamePhotoUtils {

	/* 从图库选图并裁剪到 uri */
	public static void chooseImage(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the picker is asked to put the crop at EXTRA_OUTPUT rather than
		// in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			// Every exception ends here as null, including the one close() throws when
			// openInputStream gives no stream.
			return null;
		}
	}
}
