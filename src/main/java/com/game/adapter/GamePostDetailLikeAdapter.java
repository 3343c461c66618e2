/*
 * Supplies rows for the list of users who liked a post, built from GamePostLike.Data items that
 * each show a nickname and an avatar. getView inflates the like-row layout only when no recycled
 * view comes in, and keeps the two views it uses in a ViewHolder tag. handlerHead then resets the
 * avatar to the default head drawable. After that it either sets the bitmap the shared
 * GameImageBitmapCache returns for the avatar URL or, when that returns null, starts a
 * GameImageLoader with REFRESH_HEAD on the same view.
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
import com.game.bean.GamePostLike;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

/**
 * 点赞
 *
 */
public class GamePostDetailLikeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<GamePostLike.Data> mRes;
    private GameImageBitmapCache ibc;
    private Bitmap mUserBitmap;
    private Context mContext;

    public GamePostDetailLikeAdapter(Context context, ArrayList<GamePostLike.Data> res) {
        mInflater = LayoutInflater.from(context);
        mRes = res;
        mContext = context;
        ibc = GameImageBitmapCache.getInstance();
    }

    @Override
    public int getCount() {
        return mRes.size();
    }

    @Override
    public GamePostLike.Data getItem(int position) {
        return mRes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when entries before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout","game_layout_post_detail_like_list_item"), null);
            holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_post_detail_item_like_icon_head"));
            holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_post_detail_item_like_tv_name"));
            // Only the head image and name views are looked up by name and tagged for reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GamePostLike.Data data = mRes.get(position);
        String nickname = data.getNickname();
        String avatar = data.getAvatar();

        // The name is set on every call, so a recycled row never shows a previous user's name.
        holder.tv_name.setText(nickname);

        handlerHead(holder.icon_head, avatar);
        return convertView;
    }
    class ViewHolder {
        ImageView icon_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
    }
    
    private void handlerHead(ImageView icon, String url) {
    	// The default is reset before the lookup so a recycled row drops the prior avatar; null or
    	// empty URLs leave the default in place.
    	icon.setImageResource(GameMResource.getIdByName(mContext, "drawable","game_default_head"));
    	if (!TextUtils.isEmpty(url)) {
    		mUserBitmap = ibc.getBitmap(url);
			if ( null == mUserBitmap ) {
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_HEAD);
				il.execute(url);
			}else {
				icon.setImageBitmap(mUserBitmap);
			}
		}
    }
}
