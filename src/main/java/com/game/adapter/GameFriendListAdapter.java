/*
 * Binds a list of GameFriends.Data to rows of the friend-list layout, showing each friend's
 * nickname and avatar. getView reuses recycled rows through a ViewHolder stored in the row's tag,
 * then passes the avatar URL to handlerImage. handlerImage shows the default head drawable first.
 * It then shows the bitmap held by the shared GameImageBitmapCache, or starts a GameImageLoader
 * when the cache has none.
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
import com.game.bean.GameFriends;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

public class GameFriendListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list. Count, items and positions all read it directly.
	 */
	private ArrayList<GameFriends.Data> mRes;
	private Context mContext;
	private GameImageBitmapCache ibc;
	/**
	 * Holds only the most recent cache lookup. It is rewritten for every row bound.
	 */
	private Bitmap mBitmap;
	public GameFriendListAdapter(Context context, ArrayList<GameFriends.Data> res)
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
		// Only a newly inflated row needs the friend-list ids resolved and looked up. A recycled
		// row returns its holder from the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend_list_item"), null);
			holder.image = (ImageView) convertView
					.findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_adapter_icon_head"));
			holder.text = (TextView) convertView
					.findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_adapter_tv_name"));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		GameFriends.Data data = mRes.get(position);
		holder.text.setText(data.getNickname());
		handlerImage(holder.image, data);
		return convertView;
	}
	private void handlerImage(ImageView icon, GameFriends.Data data)
	{
		// The default head is set before the lookup so a recycled row does not keep another
		// friend's avatar. It stays in place when the URL is null or empty.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		String url = data.getAvatar();
		if (!TextUtils.isEmpty(url))
		{
			mBitmap = ibc.getBitmap(url);
			// A miss starts a GameImageLoader flagged REFRESH_HEAD for this view. A hit shows the
			// cached bitmap immediately.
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
