/*
 * Fills a list with recommended items, each row showing the title and the text of the
 * GameRecommend.Content at its position. The row layout and the view ids are looked up by name at
 * run time through GameMResource. Rows are recycled through a ViewHolder kept in the view's tag,
 * so those lookups run only when a row is first inflated.
 */
package com.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameRecommend;

import java.util.ArrayList;

public class GameRecommendAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is held as is, so later changes to it appear only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<GameRecommend.Content> mRes;
	private Context mContext;

	public GameRecommendAdapter(Context context, ArrayList<GameRecommend.Content> res) {
		mRes = res;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return mRes.size();
	}

	public Object getItem(int position) {
		return mRes.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout params from the XML are not
			// applied.
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout","game_layout_recommend_list_item"), null);
			holder.tv_title = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_recommend_item_title"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id","game_recommend_item_content"));
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was set as its tag when it was
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		GameRecommend.Content data = mRes.get(position);
		holder.tv_title.setText(data.getTitle());
		holder.tv_content.setText(data.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_content;
	}
}
