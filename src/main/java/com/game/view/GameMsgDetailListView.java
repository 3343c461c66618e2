/*
 * Shows one private-message conversation with the user whose id is passed in, loads it page by
 * page from the message server, and lets the user send new messages or resend failed ones. Each
 * load goes through initData. It either starts a visitor login, whose result comes back through
 * mUserInfoHandler and re-enters initData, or it posts a page request. The reply is parsed in the
 * network callback and the list is rebuilt on the UI thread. Older pages are put in front of the
 * loaded rows, so the more button sits in the list header. Sends and resends share one request
 * method and are told apart by isRetry and mRetryPos, which must be set before the request goes
 * out.
 */
package com.game.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameMsgDetailAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Implements onRetrySendMsgListener so the adapter can report which row's resend control was
 * tapped.
 */
public class GameMsgDetailListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, onRetrySendMsgListener {
	private static final String TAG = "GameMsgDetailListView";
	private Activity mContext;
	private View view;
	private Button mBtnMore;
	/**
	 * 1-based page number sent as pageNum; raised by the more button and reset to 1 on an error
	 * retry.
	 */
	private int mPage = 1;
	private ListView mlvMsgs;
	/**
	 * Backing list shared with the adapter, oldest first: each loaded page is inserted at index 0
	 * and sent messages are appended at the end.
	 */
	private ArrayList<GameMsgData> mMsgs = new ArrayList<GameMsgData>();
	private GameMsgDetailAdapter mAdapter;
	private LinearLayout mLayoutProfressLoadMore, mLayoutSend;
	private LinearLayout mLayoutListHead;

	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	private EditText mEtContent;
	/**
	 * Last parsed page reply; sendMsg takes the id and sender from its first message, and the
	 * adapter also receives it.
	 */
	private GameDetailMsgs mGameDetailMsgs;
	private String mUid;
	private GameUser mUser;

	private ProgressDialog mDialog;
	/**
	 * Index in mMsgs of the message being resent, read when the resend reply arrives.
	 */
	private int mRetryPos;

	public GameMsgDetailListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * uid names the other party and is posted with every request; the AttributeSet constructor
	 * leaves mUid null.
	 */
	public GameMsgDetailListView(Activity context, String uid) {
		super(context);
		mUid = uid;
		initView(context);
	}

	private void initView(Activity context) {
		mContext = context;
		// Inflated without a parent and then added with explicit match-parent size, since
		// inflating with no root drops the layout's own params.
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_msg_list"), null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("发送中...");

		mlvMsgs = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_lv_msgs"));
		// Always-scroll transcript mode keeps the newest message in view as rows are added at the
		// bottom.
		mlvMsgs.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The footer layout is reused as a list header because older pages load above the current
		// ones.
		mLayoutListHead = (LinearLayout) LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mLayoutProfressLoadMore = (LinearLayout) mLayoutListHead.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_layout_load_more_progress"));

		mLayoutSend = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_send"));

		mBtnMore = (Button) mLayoutListHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		mlvMsgs.addHeaderView(mLayoutListHead);

		mEtContent = (EditText) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_et_content"));
		findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_btn_send")).setOnClickListener(this);

		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		mlvMsgs.setOnItemClickListener(this);
		// Loading starts at construction, so creating this view triggers network calls.
		initData();
	}

	/**
	 * Shared entry point for the first load, next page and error retry, always using the current
	 * mPage; offline it opens network settings and shows the error panel.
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
	 * Receives the login outcome: success re-runs initData so the pending page is fetched, failure
	 * shows the error panel.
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
			// The page number is raised before the request; rows already shown stay in mMsgs and
			// the new page is put in front of them.
			mPage++;
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_error")) {
			// An error retry starts over: the list is emptied and paging reset so the reload does
			// not duplicate rows.
			mMsgs.clear();
			mPage = 1;
			showProgress(true);
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_msg_list_btn_send")) {
			sendMsg();
		}
	}

	private void sendMsg() {
		String content = mEtContent.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			GameMsgData msg = mGameDetailMsgs.getData().get(0);
			// The outgoing message reuses the id and sender of the first message in the last
			// loaded page, with zero in the third field and the current time, and is marked not
			// failed until the reply says otherwise.
			final GameMsgData send = new GameMsgData(msg.getId(), msg.getSender(), 0, content, System.currentTimeMillis(), false);
			// a new message is never a retry, even after an earlier retry
			isRetry = false;
			requestSendMsg(send);
		} else {
			GameAuxiliaryUtils.toast(mContext, "请输入私信内容");
		}
	}

	private boolean isRetry;

	/**
	 * Posts the session id, peer uid, game id and text while the sending dialog is shown; with an
	 * empty session id it only logs. The handler that runs is chosen by isRetry at reply time.
	 */
	private void requestSendMsg(final GameMsgData send) {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			mDialog.show();
			GameAuxiliaryUtils.log("GameMsgDetailListView：requestSendMsg");
			NetHttpHandler nethttpHandler = new NetHttpHandler(mContext);
			nethttpHandler.addPostParamete("sid", sid);
			nethttpHandler.addPostParamete("uid", mUid);
			nethttpHandler.addPostParamete("gid", GameConfigs.gameId);
			nethttpHandler.addPostParamete("text", send.getMsg());
			nethttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
			nethttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
					// Dismissed first so the dialog closes for every response code, errors
					// included.
					mDialog.dismiss();
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						// An empty OK body leaves the view as it is; no handler runs.
						if (result != null && result.length != 0) {
							if (isRetry) {
								handlerRetrySendMsgResult(result, send);
							} else {
								handlerSendMsgResult(result, send);
							}
							showProgress(false);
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
			nethttpHandler.setRequest("http://www.msgserver.example:8091/post/sendmsg", HttpHandler.HttpRequestType.POST);
			nethttpHandler.execute();
		} else {
			GameAuxiliaryUtils.log("GameMsgDetailListView：sid is null");
		}
	}

	/**
	 * New-message path: the message is appended whether or not the body contains SUCCESS; on
	 * failure it is kept with its fail flag set so the adapter can offer a resend. The input box
	 * is cleared afterwards.
	 */
	private void handlerSendMsgResult(final byte[] result, final GameMsgData send) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ((new String(result)).contains("SUCCESS")) {
					send.setFail(false);
					mMsgs.add(send);
				} else {
					send.setFail(true);
					mMsgs.add(send);
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				mEtContent.setText("");
			}
		});

	}

	/**
	 * Resend path: the message already sits in mMsgs at mRetryPos, so only its fail flag is
	 * cleared on SUCCESS and nothing is added.
	 */
	private void handlerRetrySendMsgResult(final byte[] result, final GameMsgData send) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ((new String(result)).contains("SUCCESS")) {
					mMsgs.get(mRetryPos).setFail(false);
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				mEtContent.setText("");
			}
		});

	}

	/**
	 * Posts pageNum from mPage and a fixed pageSize of 10 for this peer's conversation; the reply
	 * goes to handlerMsgList.
	 */
	private void requestMsgList() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log("GameMsgDetailListView：requestMsgList");
			NetHttpHandler nethttpHandler = new NetHttpHandler(mContext);
			nethttpHandler.addPostParamete("sid", sid);
			nethttpHandler.addPostParamete("uid", mUid);
			nethttpHandler.addPostParamete("gid", GameConfigs.gameId);
			nethttpHandler.addPostParamete("pageNum", mPage + "");
			nethttpHandler.addPostParamete("pageSize", 10 + "");
			nethttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
			nethttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerMsgList(result);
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
			nethttpHandler.setRequest("http://www.msgserver.example:8091/post/pmsgDialogue", HttpHandler.HttpRequestType.POST);
			nethttpHandler.execute();
		} else {
			GameAuxiliaryUtils.log("GameMsgDetailListView：sid is null");
		}
	}

	private void handlerMsgList(byte[] result) {
		Gson gson = new Gson();
		// Each page replaces mGameDetailMsgs, so later sends use the newest page's first message.
		mGameDetailMsgs = gson.fromJson(new String(result), GameDetailMsgs.class);
		// SUCCESS fills the list, INVALID starts a visitor login that reloads through
		// mUserInfoHandler, and any other result shows the error panel.
		if (mGameDetailMsgs.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log("GameMsgDetailListView：" + mGameDetailMsgs.toString());
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<GameMsgData> datas = mGameDetailMsgs.getData();
					if (datas != null && datas.size() != 0) {
						// Inserting at 0 puts the older page above the rows already shown: if page
						// 1 gave rows at 0..9, page 2 fills 0..9 and the page-1 rows move to
						// 10..19.
						mMsgs.addAll(0, datas);
						// A new adapter is built for every page, which resets the list, so the
						// scroll position is set again below.
						mAdapter = new GameMsgDetailAdapter(mContext, mMsgs, mGameDetailMsgs);
						mAdapter.setOnRetrySendMsgListener(GameMsgDetailListView.this);
						mlvMsgs.setAdapter(mAdapter);
						if (mPage == 1) {
							// The header takes position 0, so messages sit at 1..size and
							// mMsgs.size() selects the last message.
							mlvMsgs.setSelection(mMsgs.size());
							// The header with the more button is removed once no older page
							// remains: on page 1 when pageCount is at most 1, later once mPage
							// reaches pageCount; with pageCount 3 it goes after page 3 loads.
							if (mGameDetailMsgs.getPageCount() <= 1) {
								mlvMsgs.removeHeaderView(mLayoutListHead);
							}
						} else {
							int count = mGameDetailMsgs.getPageCount();
							if (mPage >= count) {
								mlvMsgs.removeHeaderView(mLayoutListHead);
							}
						}
					}
					showProgress(false);
				}
			});
		} else if (mGameDetailMsgs.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * false reveals the list, input bar and more button and hides both spinners and the error
	 * panel; true swaps the list and input bar for the full-screen spinner. Posted to the UI
	 * thread because network callbacks also call it.
	 */
	private void showProgress(final boolean loading) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					mlvMsgs.setVisibility(View.VISIBLE);
					mLayoutSend.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutProfressLoadMore.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mlvMsgs.setVisibility(View.GONE);
					mLayoutSend.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Hides the list, input bar and spinner in favour of the error panel, whose click triggers a
	 * full reload.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mlvMsgs.setVisibility(View.GONE);
				mLayoutSend.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Row taps do nothing here; resends arrive through onRetry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

	}

	/**
	 * Sets the retry state before sending, so the reply goes to handlerRetrySendMsgResult and the
	 * row at pos is updated in place.
	 */
	@Override
	public void onRetry(int pos) {
		isRetry = true;
		mRetryPos = pos;
		final GameMsgData send = mMsgs.get(pos);
		requestSendMsg(send);
	}

}
