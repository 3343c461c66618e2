/*
 * Shows a paged list of account entries fetched with the signed-in user's session, with a
 * load-more footer, and reports the id of a tapped row to an optional onChooseFriendListener.
 * Construction inflates the views and calls initData. initData starts a visitor login when no
 * stored user exists, shows the error panel when the network is down, and otherwise posts a
 * request for the current page. Replies are parsed with Gson and appended to mFriends, which backs
 * a single adapter created on the first non-empty page. Login outcomes return through
 * mUserInfoHandler, which reruns initData on success.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameFriendListAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFriends;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameFriendListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "FriendListView";

	private Activity mContext;
	private ListView mLvFriends;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	private LinearLayout mLayoutProfressLoadMore;
	private Button mBtnMore;
	/**
	 * Page number sent as pageNum; it begins at 1, is raised by each load-more tap before the
	 * request, and is never reset.
	 */
	private int mPage = 1;
	private View view;

	/**
	 * Every row received so far; the adapter reads this same list, and onItemClick indexes into it
	 * directly.
	 */
	private ArrayList<GameFriends.Data> mFriends = new ArrayList<GameFriends.Data>();
	private GameUser mUser;
	private GameFriendListAdapter mAdapter;
	/**
	 * Optional receiver for row taps; it stays null until setOnChooseFriendListener is called, and
	 * until then taps do nothing.
	 */
	private onChooseFriendListener mListener;

	public GameFriendListView(Activity context) {
		super(context);
		initView(context);
	}

	public GameFriendListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend_list"), null);
		addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		mLvFriends = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_lv_friends"));
		
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mLayoutProfressLoadMore = (LinearLayout) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		// No header is added, so list position n maps straight to mFriends index n, and the footer
		// sits at position mFriends.size().
		mLvFriends.addFooterView(foot);
		
		
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		
		mLvFriends.setOnItemClickListener(this);
		
		// mUserInfoHandler is ready here since field initializers run right after super() in
		// either constructor.
		initData();
	}

	/**
	 * Reads the stored user anew each time so a session gained by a visitor login is used on the
	 * rerun.
	 */
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestFriendList();
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR,
					null);
		}

	}

	private void requestFriendList() {
		String sid = mUser.getSid();
		// No request is made without a session id, and the current panels stay as they are.
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestUserInfo");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("pageNum", mPage + "");
			handler.addPostParamete("pageSize", "10");
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int code, String statusCodeString,
						byte[] result) {
					switch (code) {
					case HttpURLConnection.HTTP_OK:
						// A 200 reply with an empty body changes nothing on screen; every non-200
						// code shows the error panel.
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerFriendList(result);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}
			});
			handler.setRequest("http://www.gameservice.example:8091/account/followers", HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}
	
	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel for
	 * positive input: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, truncated to 15; at density
	 * 2.625 it gives 26.75, so 26.
	 */
	public int dip2px(float dpValue){
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Called from the network callback: parsing stays on that thread and only the list update is
	 * posted to the UI thread. INVALID starts a visitor login that reruns initData for the same
	 * page on success, and any other non-SUCCESS result shows the error panel.
	 */
	private void handlerFriendList(byte[] result) {
		Gson gson = new Gson();
		final GameFriends friendData = gson.fromJson(new String(result),
				GameFriends.class);
		if (friendData.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + friendData.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GameFriends.Data> datas = friendData.getData();
					if (datas != null && datas.size() != 0) {
						mFriends.addAll(datas);
						// Built once over mFriends; later pages only notify it of new rows.
						if (mAdapter == null) {
							mAdapter = new GameFriendListAdapter(mContext,
									mFriends);
							mLvFriends.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		} else if (friendData.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR,
					null);
		} else {
			showError();
		}
	}

	/**
	 * true shows only the full-screen spinner; false shows the list and load-more button and hides
	 * both spinners and the error panel.
	 */
	private void showProgress(final boolean b) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!b) {
					mLvFriends.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutProfressLoadMore.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mLvFriends.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showError() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLvFriends.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by resource name at runtime, so they are compared here rather than used
		// as switch constants.
		if (v.getId() ==  GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")){
			mBtnMore.setVisibility(View.GONE);
			mLayoutProfressLoadMore.setVisibility(View.VISIBLE);
			// Advance first: starting at page 1, the first tap requests page 2, and its rows go
			// after the existing ones.
			mPage++;
			initData();
		}else if (v.getId() ==  GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_error")){
			// A retry keeps mPage, so the failed page is asked for again.
			showProgress(true);
			initData();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The size check drops taps on the footer, whose position equals mFriends.size(); with 10
		// rows, position 10 is the footer and positions 0 to 9 report their row's id.
		if (mListener != null && arg2 < mFriends.size()) {
			mListener.onChoose(mFriends.get(arg2).getId());
		}
	}

	/**
	 * Handles visitor-login outcomes: success reruns initData, failure shows the error panel, and
	 * other codes are ignored.
	 */
	private Handler mUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:// 登录成功
				initData();
				break;
			case GameConfigs.LOGIN_FAIL:// 登录失败
				showError();
				break;
			}
		}
	};
	
	/**
	 * Callback for a chosen row, given that row's id.
	 */
	public interface onChooseFriendListener {
		public void onChoose(String uid);
	}
	
	public void setOnChooseFriendListener(onChooseFriendListener lis){
		mListener = lis;
	}

}
