/*
 * Builds one row per GameMsgData in a conversation, choosing a sent or a received layout by each
 * message's direction. Names and avatars for both sides come from the GameDetailMsgs passed in,
 * not from the messages. Each message supplies only its direction, time, text and failure flag.
 * Sent rows that failed show an error icon. Tapping that icon calls the onRetrySendMsgListener
 * with the row's position. Avatars go through handlerHead, which shows a default head and then a
 * cached or loaded bitmap.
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
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
import com.game.bean.GameUser;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;
import com.game.view.onRetrySendMsgListener;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

public class GameMsgDetailAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The caller's message list. Position indexes it directly, and get throws outside its range.
	 */
	private ArrayList<GameMsgData> mRes;
	private GameUser mUser;
	private Context mContext;
	private GameImageBitmapCache ibc;
	private Bitmap mUserBitmap;
	/**
	 * Supplies both user info, used for sent rows, and contact info, used for received rows. It
	 * must be non-null, since getView dereferences it on every call.
	 */
	private GameDetailMsgs mMsgs;
	/**
	 * Set through setOnRetrySendMsgListener. While it is null, taps on the error icon are ignored.
	 */
	private onRetrySendMsgListener mListener;

	public void setOnRetrySendMsgListener(onRetrySendMsgListener lis)
	{
		mListener = lis;
	}

	public GameMsgDetailAdapter(Context context, ArrayList<GameMsgData> data, GameDetailMsgs msg)
	{
		mInflater = LayoutInflater.from(context);
		mRes = data;
		mMsgs = msg;
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
		mUser = GameUserManager.getUserinfo(context);
	}

	@Override
	public int getCount()
	{
		return mRes.size();
	}

	@Override
	public GameMsgData getItem(int position)
	{
		return mRes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		GameMsgData item = mRes.get(position);
		// Direction 0 marks a sent message. Every other value, such as 1, is treated as received.
		boolean isSend = item.getDirection() == 0;
		// A new view is inflated on every call and convertView is ignored. A row inflated from one
		// layout is therefore never rebound as the other kind.
		View view = null;
		ImageView icon_error = null;
		if (isSend)
		{
			view = mInflater.inflate(
					GameMResource.getIdByName(mContext, "layout", "game_layout_msg_detail_send_list_item"), null);
			// Only the send layout is searched for the error icon. For received rows it stays
			// null, which the later check relies on.
			icon_error = (ImageView) view.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_msg_detail_item_icon_error"));
		} else
		{
			view = mInflater.inflate(
					GameMResource.getIdByName(mContext, "layout", "game_layout_msg_detail_recive_list_item"), null);
		}
		ImageView icon_head = (ImageView) view.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_msg_detail_item_icon_head"));
		TextView tv_name = (TextView) view.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_msg_detail_item_tv_name"));
		TextView tv_time = (TextView) view.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_msg_detail_item_tv_time"));
		TextView tv_content = (TextView) view.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_msg_detail_item_tv_content"));
		String time = GameTimeRender.formatDate(item.getTime());
		String content = item.getMsg();
		// The name follows the same direction split: the user's nickname for sent rows, the
		// contact's nickname otherwise.
		if (isSend)
		{
			tv_name.setText(mMsgs.getUserInfo().getNickname());
		} else
		{
			tv_name.setText(mMsgs.getContactInfo().getNickname());
		}
		tv_time.setText(time);
		tv_content.setText(content);

		if (isSend)
		{
			handlerHead(icon_head, mMsgs.getUserInfo().getAvatar());
		} else
		{
			handlerHead(icon_head, mMsgs.getContactInfo().getAvatar());
		}
		if (icon_error != null)
		{
			// A failed send shows the icon with a retry click handler. Any other sent row hides
			// the icon with GONE, so it takes no space.
			if (item.isFail())
			{
				icon_error.setVisibility(View.VISIBLE);
				icon_error.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (mListener != null)
						{
							// The position is the final parameter captured when this row was
							// built, so the retry targets that index in the list.
							mListener.onRetry(position);
						}
					}
				});
			} else
			{
				icon_error.setVisibility(View.GONE);
			}
		}
		return view;
	}

	private void handlerHead(ImageView icon, String url)
	{
		// The default head stays when the URL is null or empty. On a cache miss, it remains until
		// the REFRESH_HEAD GameImageLoader started below is given the view.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(url))
		{
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null)
			{
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_HEAD);
				il.execute(url);
			} else
			{
				icon.setImageBitmap(mUserBitmap);
			}
		}
	}
}
