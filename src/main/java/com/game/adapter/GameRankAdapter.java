/*
 * Supplies rows for a leaderboard from GameRank.RankData items, each showing its rank number,
 * nickname, a score line and an avatar. The type passed to the constructor picks the score line.
 * Type 0 shows GameConfigs.rankName plus the integral, with " 评级S" appended when
 * GameConfigs.openRank is set, and any other value shows the wave count. Rows are inflated once
 * and reused through a ViewHolder tag. handlerImage loads avatars from the shared
 * GameImageBitmapCache or, when that returns null, through a GameImageLoader with REFRESH_HEAD.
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
import com.game.bean.GameRank;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * 排行榜
 * 
 */
public class GameRankAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GameRank.RankData> mRes;
	private GameImageBitmapCache ibc;
	private Context mContext;
	private Bitmap mBitmap;
	/**
	 * Fixed at construction and read on each getView to choose the score text.
	 */
	private int mType;

	public GameRankAdapter(Context context, ArrayList<GameRank.RankData> res, int type) {
		mRes = res;
		mInflater = LayoutInflater.from(context);
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
		mType = type;
	}

	public int getCount() {
		return mRes.size();
	}

	public Object getItem(int position) {
		return mRes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout","game_layout_rank_list_item"), null);
			
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_rank_item_tv_name"));
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_rank_item_icon_head"));
			holder.tv_num = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_rank_item_tv_num"));
			holder.tv_integral = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_rank_item_tv_integral"));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameRank.RankData data = mRes.get(position);

		// The rank comes from the list position, not from the data: position 0 shows "1", so the
		// order of mRes is the order shown.
		holder.tv_num.setText(""+(position+1));
		holder.tv_name.setText(data.getNickname());
		if (mType == 0) {
			// Example: with rankName "X" and integral 90, the open-rank branch shows "X90 评级S" and
			// the other branch shows "X90".
			if (GameConfigs.openRank) {
				holder.tv_integral.setText(GameConfigs.rankName + data.getIntegral()+" 评级S");
			}else {
				holder.tv_integral.setText(GameConfigs.rankName + data.getIntegral());
			}
		}else {
			// Any type other than 0, negative values included, shows the survival wave count here.
			holder.tv_integral.setText("生存波数"+data.getWave());
		}

		handlerImage(holder.icon_head, data);

		return convertView;
	}
	
	private void handlerImage(ImageView icon, GameRank.RankData data) {
    	// The default head goes on first so a recycled row loses the previous avatar; it stays for
    	// null or empty URLs.
    	icon.setImageResource(GameMResource.getIdByName(mContext, "drawable","game_default_head"));
    	String url = data.getAvatar();
    	if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);
			if ( null == mBitmap ) {
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_HEAD);
				il.execute(url);
			}else {
				icon.setImageBitmap(mBitmap);
			}
		}
    }

	class ViewHolder {
		TextView tv_name;
		ImageView  icon_head;
		TextView  tv_num;
		TextView tv_integral;
	}
}
