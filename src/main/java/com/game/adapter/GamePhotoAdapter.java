/*
 * Supplies rows for a photo list from GamePhotoResult.Data items, with one image per row. getView
 * inflates a row layout only when no recycled view is offered, and keeps the ImageView in a
 * ViewHolder stored as the view's tag. handlerImage then puts a placeholder drawable on the view
 * and swaps in the bitmap for the item's getSimg URL. It takes that bitmap straight from the
 * shared GameImageBitmapCache instance when one is there, and otherwise starts a GameImageLoader
 * on the same view.
 */
package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

/**
 * 图片
 *
 */
public class GamePhotoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Kept as the reference passed in, not copied; getCount and getView read it on every call.
     */
    private ArrayList<GamePhotoResult.Data>  mRes;
    private GameImageBitmapCache ibc;
    private Context mContext;
    private Bitmap mBitmap;

    public GamePhotoAdapter(Context context, ArrayList<GamePhotoResult.Data> res) {
        mInflater = LayoutInflater.from(context);
        mRes = res;
        ibc = GameImageBitmapCache.getInstance();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mRes.size();
    }

    @Override
    public GamePhotoResult.Data getItem(int position) {
        return mRes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout","game_layout_photo_item"), null);
            holder.image = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_photo_item_iv_img"));
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its ViewHolder from the branch above, so the layout
            // and id lookups by name are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        GamePhotoResult.Data data = mRes.get(position);
        handlerImage(holder.image, data);

        return convertView;
    }
    
    private void handlerImage(ImageView icon, GamePhotoResult.Data data) {
    	// The placeholder goes on first because a recycled view may still show a previous row's
    	// picture. It also stays in place when the URL is null or empty.
    	icon.setImageResource(GameMResource.getIdByName(mContext, "drawable","game_led_default"));
    	String url = data.getSimg();
    	if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);
			if ( null == mBitmap ) {
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_IMAGE);
				// On a cache miss the loader is handed the view itself plus REFRESH_IMAGE, and the
				// placeholder set above is what shows in the meantime.
				il.execute(url);
			}else {
				icon.setImageBitmap(mBitmap);
			}
		}
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}
