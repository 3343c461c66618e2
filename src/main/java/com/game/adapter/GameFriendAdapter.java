/*
 * Binds a list of GameFriends.Data to rows of the user-choose layout, showing each friend's
 * nickname and avatar. getView reuses recycled rows through a ViewHolder kept in the row's tag,
 * then calls handlerImage. handlerImage decodes the default head drawable and runs it through
 * GameImageUtil's zoomBitmap and getRoundCornerBitmap as a placeholder. It then shows the cached
 * avatar or starts a GameImageLoader for it. The placeholder is processed that way, but a cached
 * avatar is set exactly as the cache returns it.
 */
package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameFriends;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameImageUtil;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

public class GameFriendAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list, read directly by every position-based method.
	 */
	private ArrayList<GameFriends.Data> mRes;
	private Context mContext;
	private GameImageBitmapCache ibc;
	/**
	 * Scratch slot for the latest cache lookup. It carries no per-row state.
	 */
	private Bitmap mBitmap;
	public GameFriendAdapter(Context context, ArrayList<GameFriends.Data> res)
	{
		mInflater = LayoutInflater.from(context);
		mRes = res;
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return mRes.size();
	}

	@Override
	public GameFriends.Data getItem(int position)
	{
		return mRes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	class ViewHolder
	{
		ImageView image;
		TextView text;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Child views are found once per inflated row. Rebinding a recycled row reads them back
		// from the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_user_choose_item"), null);
			holder.image = (ImageView) convertView
					.findViewById(GameMResource.getIdByName(mContext, "id", "game_adapter_iv_head"));
			holder.text = (TextView) convertView
					.findViewById(GameMResource.getIdByName(mContext, "id", "game_adapter_tv_name"));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		GameFriends.Data data = mRes.get(position);
		holder.text.setText(data.getNickname());
		handlerImage(holder.image,data);
		return convertView;
	}
	private void handlerImage(ImageView icon, GameFriends.Data data)
	{
		// The placeholder is decoded from resources and passed to zoomBitmap with 96 by 96, then
		// to getRoundCornerBitmap with 20, on every call. It replaces any image a recycled row
		// still shows.
		icon.setImageBitmap(GameImageUtil.getRoundCornerBitmap(GameImageUtil.zoomBitmap(BitmapFactory.decodeResource(mContext.getResources(), GameMResource.getIdByName(mContext, "drawable", "game_default_head")), 96.0F, 96.0F), 20.0F));
		String url = data.getAvatar();
		if (!TextUtils.isEmpty(url))
		{
			mBitmap = ibc.getBitmap(url);
			// A cache miss hands the view and URL to a GameImageLoader flagged REFRESH_HEAD. A hit
			// sets the bitmap directly.
			if (mBitmap == null)
			{
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_HEAD);
				il.execute(url);
			}else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}
}
