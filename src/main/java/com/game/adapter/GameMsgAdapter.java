/*
 * Binds a list of GameMsgs.Data to private-message rows. Each row shows the sender's nickname, a
 * time string from GameTimeRender.formatDate, the message text, a reply marker and an avatar.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, and sets every field on
 * each bind so nothing carries over from an earlier row. handlerHead shows the default head, then
 * the avatar from the shared GameImageBitmapCache or from a GameImageLoader. showDialog builds an
 * AlertDialog listing actions for a message.
 */
package com.game.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

public class GameMsgAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list, read directly by getCount, getItem and getView.
	 */
	private ArrayList<GameMsgs.Data> mRes;
	private Context mContext;
	private GameImageBitmapCache ibc;
	/**
	 * Holds only the latest avatar cache lookup. It is overwritten for every row.
	 */
	private Bitmap mUserBitmap;

	public GameMsgAdapter(Context context, ArrayList<GameMsgs.Data> data)
	{
		mInflater = LayoutInflater.from(context);
		mRes = data;
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return mRes.size();
	}

	@Override
	public GameMsgs.Data getItem(int position)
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
		ImageView icon_head;
		ImageView iv_reply;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Child views are looked up only when a row is inflated. A recycled row's holder comes
		// back from its tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_msg_list_item"), null);
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_msg_item_icon_head"));
			holder.iv_reply = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_msg_item_iv_reply"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource
					.getIdByName(mContext, "id", "game_msg_item_tv_name"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource
					.getIdByName(mContext, "id", "game_msg_item_tv_time"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource
					.getIdByName(mContext, "id", "game_msg_item_tv_content"));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		GameMsgs.Data item = mRes.get(position);
		String name = item.getNickname();
		// The raw time value from the item is always passed through formatDate before display.
		String time = GameTimeRender.formatDate(item.getTime());
		String content = item.getMsg();
		holder.tv_name.setText(name);
		holder.tv_time.setText(time);

		// A direction of exactly 1 hides the reply marker, and any other value shows it. Both
		// branches set visibility because a recycled row keeps whatever the last bind chose.
		if (item.getDirection() == 1)
		{
			holder.iv_reply.setVisibility(View.GONE);
		} else
		{
			holder.iv_reply.setVisibility(View.VISIBLE);
		}

		holder.tv_content.setText(content);

		handlerHead(holder.icon_head, item.getAvatar());
		return convertView;
	}

	private void showDialog(final GameMsgs.Data item, final int position)
	{
		final String list[] = { "回复私信", "查看个人资料", "查看对话", "删除与此人的所有私信" };
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("私信功能").setItems(list,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case 0:
							break;
						case 1:
							break;
						case 2:
							break;
						case 3:
							break;
						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}

	private void handlerHead(ImageView icon, String url)
	{
		// The default head comes first so recycled rows never show another sender's avatar. It
		// stays when the URL is null or empty.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(url))
		{
			mUserBitmap = ibc.getBitmap(url);
			// A cache miss starts a GameImageLoader flagged REFRESH_HEAD. A hit sets the bitmap
			// directly.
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
