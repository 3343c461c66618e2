/*
 * Shows the signed-in user's list of private-message conversations, loaded ten at a time, and
 * opens a conversation when a row is tapped. Loading follows the detail view's path. initData
 * starts a visitor login if no user is stored, otherwise it posts a page request, and the parsed
 * reply is appended on the UI thread. The header shows the total count from the reply, and the
 * footer holds the more button. Taps are passed on, with the row's id, to the listener set through
 * setOnOpenMsgDetailListener.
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

import com.game.adapter.GameMsgAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameMsgListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "GameMsgListView";
	private Activity mContext;
	private View view;
	private Button mBtnMore;
	/**
	 * 1-based page number sent as pageNum; only the more button changes it.
	 */
	private int mPage = 1;
	private ListView mlvMsgs;
	/**
	 * Rows in server order, shared with the adapter; each new page is appended at the end.
	 */
	private ArrayList<GameMsgs.Data> mMsgs = new ArrayList<GameMsgs.Data>();
	private GameMsgAdapter mAdapter;
	private LinearLayout mLayoutProfressLoadMore;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	private TextView mTvMsgCount;
	private GameUser mUser;
	/**
	 * Receives the id of a tapped conversation; while it is null, taps do nothing.
	 */
	private onOpenMsgDetailListener mListenerMsg;

	public GameMsgListView(Activity context) {
		super(context);
		initView(context);
	}

	public GameMsgListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setOnOpenMsgDetailListener(onOpenMsgDetailListener listener) {
		mListenerMsg = listener;
	}

	private void initView(Activity context) {
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_msg_list"), null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mlvMsgs = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_lv_msgs"));
		// The more button lives in a footer here, since later pages are added below.
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mLayoutProfressLoadMore = (LinearLayout) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		mlvMsgs.addFooterView(foot);

		// The header layout is cast to TextView, so its root must be a TextView; it shows the
		// total message count.
		mTvMsgCount = (TextView) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_show_head"), null);
		mlvMsgs.addHeaderView(mTvMsgCount);

		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		mlvMsgs.setOnItemClickListener(this);
		// Loading starts as soon as the view is built.
		initData();
	}

	/**
	 * Loads the current mPage when a stored user and a network exist; otherwise it opens network
	 * settings and shows the error panel, or starts a visitor login whose result returns through
	 * mUserInfoHandler.
	 */
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestMsgList();
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * Login outcome: success re-runs initData, failure shows the error panel.
	 */
	private Handler mUserInfoHandler = new Handler() {
		@Override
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

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")) {
			mBtnMore.setVisibility(View.GONE);
			mLayoutProfressLoadMore.setVisibility(View.VISIBLE);
			// Raised before loading; the next page's rows are appended to those already shown.
			mPage++;
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_error")) {
			// Rows and page number are kept here, so the retry reloads the current mPage onto the
			// existing list.
			showProgress(true);
			initData();
		}
	}

	private void requestMsgList() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log("GameMsgListView：requestMsgList");
			NetHttpHandler nethttpHandler = new NetHttpHandler(mContext);
			nethttpHandler.addPostParamete("sid", sid);
			nethttpHandler.addPostParamete("gid", GameConfigs.gameId);
			nethttpHandler.addPostParamete("pageNum", mPage + "");
			nethttpHandler.addPostParamete("pageSize", 10 + "");
			nethttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
			nethttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
					// Any non-OK code and an empty OK body both end in the error panel.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerMsgList(result);
						} else {
							showError();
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
			nethttpHandler.setRequest("http://www.msgserver.example:8091/post/pmsglist", HttpHandler.HttpRequestType.POST);
			nethttpHandler.execute();
		} else {
			GameAuxiliaryUtils.log("GameMsgListView：sid is null");
		}
	}

	private void handlerMsgList(byte[] result) {
		Gson gson = new Gson();
		// Parsed in the network callback; only the view updates are posted to the UI thread.
		final GameMsgs msg = gson.fromJson(new String(result), GameMsgs.class);
		// SUCCESS fills the list, INVALID starts a visitor login that reloads through
		// mUserInfoHandler, and any other result shows the error panel.
		if (msg.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log("GameMsgListView：" + msg.toString());
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<GameMsgs.Data> datas = msg.getData();
					// The header text is updated on every successful page, even one with no rows.
					mTvMsgCount.setText("我的私信摘要：" + msg.getTotal() + "条");
					if (datas != null && datas.size() != 0) {
						mMsgs.addAll(datas);
						// The adapter is created once on the shared list; later pages only need a
						// change notification.
						if (mAdapter == null) {
							mAdapter = new GameMsgAdapter(mContext, mMsgs);
							mlvMsgs.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		} else if (msg.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * false shows the list and more button and hides both spinners and the error panel; true
	 * replaces the list with the full-screen spinner.
	 */
	private void showProgress(final boolean loading) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					mlvMsgs.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutProfressLoadMore.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mlvMsgs.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The error panel replaces the list and spinner; tapping it retries.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mlvMsgs.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// position 0 is the header; clicks on header or footer are ignored
		int index = pos - 1;
		// With 10 rows the header is at 0, rows at 1..10 and the footer at 11, which gives index
		// 10 and fails the size check.
		if (mListenerMsg != null && index >= 0 && index < mMsgs.size()) {
			String uid = mMsgs.get(index).getId();
			mListenerMsg.onOpenDetailMsg(uid);
		}
	}
}
