/*
 * Shows a paged list of favorited posts, either for the signed-in user or for the user whose id is
 * passed in, with a count header and a load-more footer. Construction inflates the views and calls
 * initData. initData starts a visitor login when no stored user exists, shows the error panel when
 * the network is down, and otherwise posts a request for the current page. Replies are parsed with
 * Gson and appended to the shared mFavs list, which backs one adapter created on the first
 * non-empty page. Login outcomes come back through mUserInfoHandler, which reruns initData on
 * success.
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
import com.game.bean.GameFavs;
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

public class GameFavListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "FavListView";

	private Activity mContext;
	/**内容*/
	private ListView mlvFavs;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	private TextView mTvFavCount;
	private LinearLayout mLayoutProfressLoadMore;
	private Button mBtnMore;
	
	/**
	 * Id of the user whose favorites are listed; it is null from the AttributeSet constructor, and
	 * when null or empty no uid is sent and the header counts the list as the viewer's own.
	 */
	private String mUid;
	
	/**
	 * Page number sent as pageNum; it starts at 1 and only grows, raised by the load-more button
	 * before the next request, so the first tap fetches page 2.
	 */
	private int mPage = 1;
	private View view;

	/**
	 * Every row received so far across pages; the adapter is built over this same list, so
	 * appending and notifying is enough to show new rows.
	 */
	private ArrayList<GamePosts.Data> mFavs = new ArrayList<GamePosts.Data>();
	private GameUser mUser;
	private GameShowAdapter mAdapter;

	/**
	 * An Activity is required rather than any Context because every view update is posted through
	 * its runOnUiThread.
	 */
	public GameFavListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public GameFavListView(Activity context, String uid) {
		super(context);
		mUid = uid;
		initView(context);
	}

	private void initView(Activity context) {
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend_list"), null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mlvFavs = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_lv_friends"));
		
		// The footer holds the load-more button and its spinner, and is attached as a list footer
		// so it follows the last row.
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mLayoutProfressLoadMore = (LinearLayout) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		mlvFavs.addFooterView(foot);
		

		// 设置标题头
		mTvFavCount = (TextView) LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_show_head"), null);
		// Because this header is added, list positions are shifted by one relative to mFavs
		// indexes.
		mlvFavs.addHeaderView(mTvFavCount);
		
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id",
				"game_friend_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id",
				"game_friend_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		

		mlvFavs.setOnItemClickListener(this);

		// mUserInfoHandler is already assigned here because field initializers run right after
		// super() and before the rest of the constructor body.
		initData();
	}

	/**
	 * Re-reads the stored user on every call, so a session gained from a visitor login is picked
	 * up on the rerun; without a user it starts that login instead of requesting.
	 */
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestFavList();
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name at runtime, so clicks are told apart by comparing
		// against the looked-up ids rather than constants.
		if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")) {
			mBtnMore.setVisibility(View.GONE);
			mLayoutProfressLoadMore.setVisibility(View.VISIBLE);
			// Advance before requesting: from page 1 a tap asks for page 2, whose rows are
			// appended after those already shown.
			mPage++;
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_error")) {
			// A retry from the error panel keeps mPage, so the same page is asked for again.
			showProgress(true);
			initData();
		}
	}

	private void requestFavList() {
		String sid = mUser.getSid();
		// Without a session id nothing is sent and the screen keeps whatever panel it already
		// shows.
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestFavList");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			if (!TextUtils.isEmpty(mUid)) {
				handler.addPostParamete("uid", mUid);
			}
			handler.addPostParamete("pageNum", mPage + "");
			handler.addPostParamete("pageSize", "10");
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int code, String statusCodeString, byte[] result) {
					switch (code) {
					case HttpURLConnection.HTTP_OK:
						// A 200 reply with an empty body leaves the panels unchanged; every
						// non-200 code shows the error panel.
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerFavList(result);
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
			handler.setRequest("http://www.gameservice.example:8091/post/favList", HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	/**
	 * Runs from the network callback; parsing happens on the calling thread and only view changes
	 * are posted to the UI thread. A result of INVALID starts a visitor login whose success reruns
	 * initData for the same page, and any other non-SUCCESS result shows the error panel.
	 */
	private void handlerFavList(byte[] result) {
		Gson gson = new Gson();
		final GameFavs fav = gson.fromJson(new String(result), GameFavs.class);
		if (fav.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + fav.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GamePosts.Data> datas = fav.getData();
					
					// The header uses the server's total, not mFavs.size(), so it shows the full
					// count even when only one page is loaded.
					handlerTitle(fav.getTotal());
					
					if (datas != null && datas.size() != 0) {
						mFavs.addAll(datas);
						// The adapter is created once over mFavs; later pages only notify it of
						// the growth.
						if (mAdapter == null) {
							mAdapter = new GameShowAdapter(mContext, mFavs,GameConfigs.TYPE_FAV);
							mlvFavs.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}

			});
		} else if (fav.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Labels the count as someone else's only when a uid was given and differs from the signed-in
	 * user's; a null mUid or the user's own uid gives the 我的收藏 text.
	 */
	private void handlerTitle(int total) {
		if(!TextUtils.isEmpty(mUid) && !mUid.equals(GameUserManager.getUserinfo(mContext).getUid())){
			mTvFavCount.setText("他的收藏：" +total+"条");
		}else{
			mTvFavCount.setText("我的收藏：" +total+"条");
		}
	}

	/**
	 * true hides the list behind the full-screen spinner; false shows the list, restores the
	 * load-more button and hides both spinners and the error panel.
	 */
	private void showProgress(final boolean b) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!b) {
					mlvFavs.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutProfressLoadMore.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mlvFavs.setVisibility(View.GONE);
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
				mlvFavs.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Receives visitor-login outcomes: success restarts initData, failure shows the error panel,
	 * and other message codes are ignored.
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

	
	
}
