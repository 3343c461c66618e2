/*
 * Shows a paged list of posts liked by the current user, or by the user given as uid, with a
 * header showing the total count and a footer button that loads the next page. Construction calls
 * initData at once, which requests the page held in mPage or, with no user, starts a visitor login
 * that reports back to mUserInfoHandler. Each successful page is appended to mLikes, which backs a
 * single GameShowAdapter created on the first non-empty page. Progress, error and footer states
 * are switched on the UI thread.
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
import android.widget.TextView;

import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameLikes;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameLikeListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "FavListView";
	private View view;
	private Activity mContext;
	private GameUser mUser;
	private TextView mTvLikeCount;
	private Button mBtnMore;
	private ListView mlvLikes;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	private LinearLayout mLayoutProfressLoadMore;
	/**
	 * Page to request next. It starts at 1, and the footer button increments it before requesting,
	 * so the first tap asks for page 2. It is never reset, so a retry from the error panel asks
	 * again for the current page.
	 */
	private int mPage = 1;
	/**
	 * Accumulates every page received and is the list passed to the adapter, which is then told of
	 * appends through notifyDataSetChanged.
	 */
	private ArrayList<GamePosts.Data> mLikes = new ArrayList<GamePosts.Data>();
	private GameShowAdapter mAdapter;
	/**
	 * Whose likes to show; when it is null or empty, no uid parameter is sent.
	 */
	private String mUid;

	/**
	 * Result of the visitor login started by initData or handlerLikeList: success retries the
	 * load, and failure shows the error panel.
	 */
	private Handler mUserInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				initData();
				break;
			case GameConfigs.LOGIN_FAIL:
				showError();
				break;
			default:
				break;
			}
		}
	};

	public GameLikeListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GameLikeListView(Activity context, String uid) {
		super(context);
		mUid = uid;
		initView(context);
	}

	private void initView(Activity context) {
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_friend_list"), null);
		this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mlvLikes = (ListView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_friend_list_lv_friends"));
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(
						GameMResource.getIdByName(mContext, "layout",
								"game_layout_rank_foot"), null);
		mLayoutProfressLoadMore = (LinearLayout) foot
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(
				mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		// Header and footer are added before any adapter is set, which ListView on older Android
		// versions requires for addHeaderView.
		mlvLikes.addFooterView(foot);

		mTvLikeCount = (TextView) LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_show_head"), null);
		mlvLikes.addHeaderView(mTvLikeCount);

		mLayoutProgress = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_friend_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_friend_list_layout_error"));
		mLayoutError.setOnClickListener(this);

		mlvLikes.setOnItemClickListener(this);

		initData();
	}

	/**
	 * Runs the same way for every page: with a user and a network it requests mPage; without a
	 * network it opens settings and shows the error; with no user it starts a visitor login.
	 */
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
				return;
			}
			requestLikeList();
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_btn_more")) {
			// Swaps the more button for the footer spinner until showProgress(false) restores it.
			mBtnMore.setVisibility(View.GONE);
			mLayoutProfressLoadMore.setVisibility(View.VISIBLE);
			mPage++;
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_friend_list_layout_error")) {
			showProgress(true);
			initData();
		}
	}

	private void requestLikeList() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log("FavListView：requestLikeList");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("sid", sid);
			// uid is added only when one was given at construction.
			if (!TextUtils.isEmpty(mUid)) {
				handler.addPostParamete("uid", mUid);
			}
			handler.addPostParamete("pageNum", mPage + "");
			handler.addPostParamete("pageSize", "10");
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					// A 200 with a non-empty body restores the list and footer before parsing; an
					// empty body changes nothing, and other statuses show the error panel.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerLikeList(result);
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
			handler.setRequest("http://www.social-api.example:8091/post/likeList",
					HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log("FavListView：sid is null");
		}
	}

	/**
	 * SUCCESS updates the header and list on the UI thread, INVALID starts a visitor login, and
	 * anything else shows the error. A successful empty page still updates the count and ends
	 * loading but adds no rows.
	 */
	private void handlerLikeList(byte[] result) {
		Gson gson = new Gson();
		final GameLikes like = gson.fromJson(new String(result),
				GameLikes.class);
		if (like.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log("FavListView：" + like.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GamePosts.Data> datas = like.getData();
					handlerTitle(like.getTotal());
					if (datas != null && datas.size() != 0) {
						mLikes.addAll(datas);
						// The adapter is created once; later pages reuse it and only notify it of
						// the appended rows.
						if (mAdapter == null) {
							mAdapter = new GameShowAdapter(mContext, mLikes,
									GameConfigs.TYPE_LIKE);
							mlvLikes.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		} else if (like.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	private void handlerTitle(int total) {
		// Picks the other-user wording only when mUid is set and differs from the logged-in user's
		// uid. Because of the short-circuit, getUserinfo is consulted only when mUid is non-empty.
		if (!TextUtils.isEmpty(mUid) && !mUid.equals(GameUserManager.getUserinfo(mContext).getUid())) {
			mTvLikeCount.setText("他赞过的帖子：" + total + "条");
		} else {
			mTvLikeCount.setText("我赞过的帖子：" + total + "条");
		}
	}

	/**
	 * false shows the list and the more button and hides both spinners and the error; true hides
	 * the list and shows the progress panel.
	 */
	private void showProgress(final boolean b) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!b) {
					mlvLikes.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutProfressLoadMore.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mlvLikes.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Replaces the list and progress panel with the error panel, whose tap retries the current
	 * page.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mlvLikes.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
