/*
 * Shows a row of the user's friends and a second row of recommended people, both loaded from one
 * followers request. On creation it checks login: a logged-in non-visitor triggers initData, and
 * anyone else gets the error panel with a login prompt. initData either sends the request or
 * starts a visitor login, and mHandler receives the result of that login and either reruns
 * initData or shows the error. On success the Gson-parsed reply fills two grids, each sized to one
 * fixed-width column per entry. Panel visibility is switched through runOnUiThread, and item taps
 * report ids to the choose listener.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.adapter.GameFriendAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFriends;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.GameFriendListView.onChooseFriendListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameFriendView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "FriendView";

	private View view;
	private Activity mContext;
	private GameFriendAdapter mAdapter;
	private GameFriendAdapter mAdapterFind;
	private GameUser mUser;

	private GridView mGridView;
	private GridView mGridViewFind;
	private LinearLayout mLayoutFriend;
	private LinearLayout mLayoutFriendFind;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	private ScrollView mScrollView;

	/**
	 * Receives the result of the visitor login started in initData or handlerFriendData: success
	 * retries the load, and failure shows the error panel with its default text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				initData();
				break;
			case GameConfigs.LOGIN_FAIL:
				showError(true);
				break;
			}
		}
	};

	/**
	 * Notified with the id of a tapped friend or recommended entry; while it is null, taps do
	 * nothing.
	 */
	private onChooseFriendListener mListener;
	/**
	 * Notified when the more control is tapped; may stay null.
	 */
	private onShowFirendsListener mListenerShow;

	public void setOnChooseFriendListener(onChooseFriendListener lis) {
		this.mListener = lis;
	}

	public void setOnShowFirendsListener(onShowFirendsListener lis) {
		this.mListenerShow = lis;
	}

	public GameFriendView(Activity context) {
		super(context);
		this.initView(context);
	}

	public GameFriendView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	/**
	 * Inflates the layout, finds every view by resource name through GameMResource and wires the
	 * click targets, then decides the first screen. Views must be found before the login check
	 * because both initData and showError use them.
	 */
	private void initView(Activity context) {
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_friend"), null);
		this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_friend_layout_scroll"));

		mGridView = (GridView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_friend_gridView"));
		mGridViewFind = (GridView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_friend_gridView_find"));
		mLayoutFriend = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_friend_layout_friend"));
		mLayoutFriendFind = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_friend_layout_find_friend"));
		mLayoutProgress = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_friend_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_friend_layout_error"));
		findViewById(
				GameMResource.getIdByName(mContext, "id", "game_friend_tv_more"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_friend_tv_refresh")).setOnClickListener(this);
		mLayoutError.setOnClickListener(this);

		// A visitor session is treated like being logged out: it gets showError(false), which
		// swaps the error text for a login prompt.
		boolean hasLogin = GameUserManager.hasLogin(mContext);
		boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
		if (hasLogin && !isVisitor) {
			initData();
		} else {
			showError(false);
		}

	}

	/**
	 * With a user and a network connection it requests friends; without a network it opens network
	 * settings and shows the error; with no user it starts a visitor login whose result comes back
	 * to mHandler.
	 */
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError(true);
				return;
			}

			requestFriends();
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "",
					GameConfigs.LOGIN_VISITOR, GameMimePage.INSTANCE.mLis);
		}
	}

	/**
	 * Posts the sid and the game id for page 1 with ten entries, bypassing the cache. A missing or
	 * empty sid is only logged, and the screen stays as it was.
	 */
	private void requestFriends() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("pageNum", "1");
			handler.addPostParamete("pageSize", "10");
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					// Only a 200 with a non-empty body goes on to parsing; a 200 with an empty
					// body changes nothing, and every other status shows the error panel.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerFriendData(result);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showError(true);
						break;
					default:
						showError(true);
						break;
					}
				}
			});
			handler.setRequest("http://www.social-api.example:8091/account/followers",
					HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log("FriendView：sid is null");
		}
	}

	/**
	 * Converts dp to pixels, rounding half up: at density 2.0, 85dp gives 85*2+0.5=170.5, which
	 * the cast turns into 170.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Branches on the reply's result field. SUCCESS fills the grids on the UI thread, INVALID
	 * starts a visitor login whose result returns through mHandler, and any other value shows the
	 * error panel.
	 */
	private void handlerFriendData(byte[] result) {
		Gson gson = new Gson();
		final GameFriends friendData = gson.fromJson(new String(result),
				GameFriends.class);
		if (friendData.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log("FriendView：" + friendData.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GameFriends.Data> datas = friendData.getData();
					// Progress is hidden before the grids are filled because showProgress(false)
					// makes both sections visible. An empty friend list then hides its own section
					// again, and the recommendation grid is still built.
					showProgress(false);
					if (datas != null && datas.size() != 0) {
						handlerFriendImages(friendData, dip2px(85), dip2px(85));
					} else {
						mLayoutFriend.setVisibility(View.GONE);
					}
					handlerFriendFindImages(friendData, dip2px(85), dip2px(85));

				}
			});
		} else if (friendData.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "",
					GameConfigs.LOGIN_VISITOR, GameMimePage.INSTANCE.mLis);
		} else {
			showError(true);
		}
	}

	/**
	 * Sizes the friend grid to a single row with one column per friend, each width pixels wide and
	 * not stretched, so the grid's width is the sum of its columns: 4 friends at 170px give a
	 * 680px grid with 4 columns.
	 */
	private void handlerFriendImages(GameFriends friendData, int height, int width) {
		final ArrayList<GameFriends.Data> friends = friendData.getData();
		if (friends == null || friends.size() == 0) {
			return;
		}
		// The cast requires the grid's parent to be a LinearLayout, so that its params are
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mGridView
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams.height = LayoutParams.FILL_PARENT;// 控件的高填满父布局
		linearParams.width = friends.size() * width;// 控件的宽为列数乘列宽
		mGridView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
		mGridView.setNumColumns(friends.size()); // 设置列数
		mGridView.setColumnWidth(width);
		mGridView.setStretchMode(GridView.NO_STRETCH);

		mAdapter = new GameFriendAdapter(mContext, friends);
		mGridView.setAdapter(mAdapter);
		// The tapped position indexes friends directly, since this grid has no header.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListener != null) {
					mListener.onChoose(friends.get(position).getId());
				}
			}
		});
	}

	/**
	 * Builds the recommendation grid the same way from the recommend list. When that list is null
	 * or empty, the whole recommendation section is hidden instead.
	 */
	private void handlerFriendFindImages(GameFriends friendData, int height, int width) {
		final ArrayList<GameFriends.Data> recommand = friendData.getRecommend();
		if (recommand == null || recommand.size() == 0) {
			mLayoutFriendFind.setVisibility(View.GONE);
			return;
		}
		LinearLayout.LayoutParams linearParams_find = (LinearLayout.LayoutParams) mGridViewFind
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams_find.width = recommand.size() * width;// 控件的宽为列数乘列宽
		linearParams_find.height = LayoutParams.FILL_PARENT;// 控件的高填满父布局
		mGridViewFind.setLayoutParams(linearParams_find); // 使设置好的布局参数应用到控件
		mGridViewFind.setNumColumns(recommand.size()); // 设置列数
		mGridViewFind.setColumnWidth(width);
		mGridViewFind.setStretchMode(GridView.NO_STRETCH);

		mAdapterFind = new GameFriendAdapter(mContext, recommand);
		mGridViewFind.setAdapter(mAdapterFind);
		mGridViewFind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListener != null) {
					mListener.onChoose(recommand.get(position).getId());
				}
			}
		});
	}

	/**
	 * Hides the scroll, section and progress panels and shows the error panel. With b false, the
	 * case for a user who is logged out or a visitor, it first replaces the error text with a
	 * login prompt; with b true the layout's own text stays. The flag is final so the posted
	 * Runnable can read it.
	 */
	private void showError(final boolean b) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!b) {
					((TextView) findViewById(GameMResource.getIdByName(mContext,
							"id", "game_friend_layout_error_text")))
							.setText("请登录后重试");
				}
				mScrollView.setVisibility(View.GONE);
				mLayoutFriend.setVisibility(View.GONE);
				mLayoutFriendFind.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * true shows only the progress panel; false shows the scroll view and both sections and hides
	 * progress and error. A caller that then finds an empty list hides that section afterwards.
	 */
	private void showProgress(final boolean b) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLayoutFriendFind.setVisibility(View.GONE);
				if (!b) {
					mScrollView.setVisibility(View.VISIBLE);
					mLayoutFriend.setVisibility(View.VISIBLE);
					mLayoutFriendFind.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mScrollView.setVisibility(View.GONE);
					mLayoutFriend.setVisibility(View.GONE);
					mLayoutFriendFind.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Matches the clicked view's id against ids looked up by resource name on each click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_friend_tv_more")) {
			if (mListenerShow != null) {
				mListenerShow.onShow();
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_friend_tv_refresh")) {
			showProgress(true);
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_friend_layout_error")) {
			boolean hasLogin = GameUserManager.hasLogin(mContext);
			boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
			if (hasLogin && !isVisitor) {
				showProgress(true);
				initData();
			}
		}
	}
}
