/*
 * Binds a list of GamePost items to rows of the user-choose layout and shows each post's nickname.
 * getView reuses recycled rows through a ViewHolder stored in the row's tag. It sets only the
 * text, so the row's image view keeps whatever the layout or an earlier bind left in it.
 * handlerImage works on a GameFriends.Data rather than a GamePost. It shows a default head, then
 * the avatar from the shared cache or from a GameImageLoader.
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
import com.game.bean.GamePost;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

public class GameFavAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, so its size and order drive getCount and getItem.
	 */
	private ArrayList<GamePost> mRes;
	private Context mContext;
	private GameImageBitmapCache ibc;
	/**
	 * Only the latest cache lookup result. It is overwritten on each handlerImage call.
	 */
	private Bitmap mBitmap;
	public GameFavAdapter(Context context, ArrayList<GamePost> res)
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
	public GamePost getItem(int position)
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
		// Only a freshly inflated row needs its child views looked up. Recycled rows recover the
		// same holder from their tag.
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
		GamePost data = mRes.get(position);
		holder.text.setText(data.getNickname());
		return convertView;
	}
	private void handlerImage(ImageView icon, GameFriends.Data data)
	{
		// An empty or null avatar URL leaves this default head in place, because TextUtils.isEmpty
		// treats both as empty.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		String url = data.getAvatar();
		if (!TextUtils.isEmpty(url))
		{
			mBitmap = ibc.getBitmap(url);
			// On a cache miss, the view and URL go to a GameImageLoader flagged REFRESH_HEAD. On a
			// hit, the bitmap is shown at once.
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
