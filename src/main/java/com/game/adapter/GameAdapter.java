/*
 * Binds a list of Games.Game entries to list rows that show each game's name and icon. getView
 * reuses a recycled row through a ViewHolder stored in its tag, sets the name, and passes the icon
 * to handlerImage. handlerImage first shows a default drawable. It then shows a bitmap already
 * held by the shared GameImageBitmapCache, or starts a GameImageLoader for the icon URL. The
 * adapter reads the list the caller passed in, so any change to that list shows up on the next
 * redraw.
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
import com.game.bean.Games;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

public class GameAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list. Row count and positions follow it directly, and an index outside it makes
	 * get throw.
	 */
	private ArrayList<Games.Game> mRes;
	private Context mContext;
	private GameImageBitmapCache ibc;
	/**
	 * Holds only the result of the most recent cache lookup in handlerImage. No row owns it.
	 */
	private Bitmap mBitmap;
	public GameAdapter(Context context, ArrayList<Games.Game> res)
	{
		mInflater = LayoutInflater.from(context);
		mRes = res;
		mContext = context;
		ibc = GameImageBitmapCache.getInstance();
	}

	@Override
	public int getCount()
	{
		return mRes.size();
	}

	@Override
	public Games.Game getItem(int position)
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
		// Views are looked up only when a row is freshly inflated. A recycled row brings its
		// holder back through the tag, which avoids a findViewById on every bind.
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
		Games.Game game = mRes.get(position);
		holder.text.setText(game.getName());
		handlerImage(holder.image,game);
		return convertView;
	}
	private void handlerImage(ImageView icon, Games.Game game)
	{
		// The default goes in first so a recycled row never keeps the previous game's icon while
		// the URL is empty or the image is still loading.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_icon_default"));
		String url = game.getIcon();
		if (!TextUtils.isEmpty(url))
		{
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null)
			{
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_IMAGE);
				il.execute(url);
			}else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}
}
