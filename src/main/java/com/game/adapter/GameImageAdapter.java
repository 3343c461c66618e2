/*
 * Feeds a looping ad banner. getCount reports Integer.MAX_VALUE, and getView maps each position
 * onto the ad list with a modulo. Each bound image shows a default drawable first, then either the
 * bitmap from the shared GameImageBitmapCache or one requested through a GameImageLoader. Tapping
 * an image passes that ad's tid to the onOpenPostDetailListener set through
 * setOnOpenPostDetailListener. Taps do nothing while no listener is set.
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

import com.game.base.GameMResource;
import com.game.bean.GameRecommend;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.view.onOpenPostDetailListener;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

public class GameImageAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The empty list from this initializer is replaced by the constructor argument, so the field
	 * holds the caller's list.
	 */
	private ArrayList<GameRecommend.Ads> mRes = new ArrayList<GameRecommend.Ads>();
	private Context mContext;
	private GameImageBitmapCache ibc;
	private Bitmap mBitmap;
	private onOpenPostDetailListener mListener;
	public GameImageAdapter(Context context, ArrayList<GameRecommend.Ads> ads)
	{
		mInflater = LayoutInflater.from(context);
		this.mRes = ads;
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
	}

	// Practically endless so the ads can be scrolled in a loop
	@Override
	public int getCount()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position boxed as an Integer, not the ad. Callers needing the ad must apply
		// the same modulo as getView.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class ViewHolder
	{
		ImageView image;
	}
	public void setOnOpenPostDetailListener(onOpenPostDetailListener lis)
	{
		mListener = lis;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_image_item"), null);
			holder.image = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_image_item_imgView"));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards the modulo below against division by zero, which would throw ArithmeticException.
		// With no ads, the row is returned with no image set and no click listener.
		if (mRes.size() != 0)
		{
			// Wraps the endless position onto the list. For example, with 3 ads, position 7 gives
			// 7 % 3 = 1, the second ad.
			final GameRecommend.Ads ad = mRes.get(position % mRes.size());
			handlerImage(holder.image, ad);
			// A new listener replaces the old one on each bind. It captures this ad, so a recycled
			// row opens the ad it currently shows.
			holder.image.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (mListener != null)
					{
						mListener.onOpenPost(ad.getTid());
					}
				}
			});
		}
		return convertView;
	}

	private void handlerImage(ImageView icon, GameRecommend.Ads ad)
	{
		// The banner default is shown whenever the ad's image URL is null or empty, and also while
		// a load is pending.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_led_default"));
		String url = ad.getImg();
		if (!TextUtils.isEmpty(url))
		{
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null)
			{
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_IMAGE);
				il.execute(url);
			} else
			{
				icon.setImageBitmap(mBitmap);
			}
		}
	}
}
