/*
 * Supplies rows for a post's comment list from GamePostComment.Data items. Each row shows the
 * commenter's nickname, the updated time formatted by GameTimeRender.formatDate, the comment text
 * and an avatar. Row views are inflated once and reused through a ViewHolder tag, and every text
 * field is overwritten on each getView call, so nothing carries over from a recycled row.
 * handlerHead resets the avatar to a default head drawable. It then sets a bitmap found in the
 * shared GameImageBitmapCache, or starts a GameImageLoader with REFRESH_HEAD for that URL.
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
import com.game.bean.GamePostComment;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

/**
 * 评论
 *
 */
public class GamePostDetailCommentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<GamePostComment.Data> mRes;
    private GameImageBitmapCache ibc;
    /**
     * Only a scratch slot for the latest cache lookup in handlerHead; each call overwrites it
     * before reading it.
     */
    private Bitmap mUserBitmap;
    private Context mContext;

    public GamePostDetailCommentAdapter(Context context, ArrayList<GamePostComment.Data> res) {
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
    public GamePostComment.Data getItem(int position) {
        return mRes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflation and the four view lookups by name run only for a new row; recycled rows
            // skip them by reading the tag.
            convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout","game_layout_post_detail_list_item"), null);
            holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_post_detail_item_icon_head"));
            holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_post_detail_item_tv_name"));
            holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_post_detail_item_tv_time"));
            holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_post_detail_item_tv_content"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GamePostComment.Data data = mRes.get(position);
        String nickname = data.getNickname();
        String avatar = data.getAvatar();
        String time = GameTimeRender.formatDate(data.getUpdated());
        String content = data.getComment();
        
        GamePostComment.Data.To to = data.getTo();
        // A non-null reply target adds a prefix to the text. For example, target nickname "A" and
        // comment "hi" give "回复@A:hi". Without a target the comment is shown as it is.
        if (null != to) {
        	String n_to = to.getNickname();
        	holder.tv_content.setText("回复@" + n_to + ":" + content);
		}else {
			holder.tv_content.setText(content);
		}
        
        holder.tv_name.setText(nickname);
        holder.tv_time.setText(time);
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
    	// The default head goes on first so a recycled row never keeps another commenter's avatar,
    	// and rows with a null or empty avatar URL keep it.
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
