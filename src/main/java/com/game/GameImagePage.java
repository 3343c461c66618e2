/*
 * Shows one image full-screen in an untitled window with a transparent background, and closes when
 * the image is tapped. The image is named by the "img" extra and a default drawable is shown
 * first. The image comes from the shared bitmap cache when it is present, and otherwise from an
 * async GameImageLoader that is handed the ImageView.
 */
package com.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.game.base.GameMResource;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameConfigs;

public class GameImagePage extends Activity {

	private Bitmap mBitmap;
	private GameImageBitmapCache ibc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ibc = GameImageBitmapCache.getInstance();

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		ImageView image = new ImageView(this);
		image.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(image);
		image.setImageResource(GameMResource.getIdByName(this, "drawable",
				"game_icon_default"));

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// 大图片
			String img = data.getString("img");
			handlerImage(image, img);
		}
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void handlerImage(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(this, "drawable",
				"game_icon_default"));
		// A missing or empty url leaves the default drawable in place.
		if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);
			if (null == mBitmap) {
				// A cache miss starts a new loader on each call, and the default drawable stays
				// until it finishes.
				GameImageLoader il = new GameImageLoader(icon, this, GameConfigs.REFRESH_IMAGE);
				il.execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}
}
