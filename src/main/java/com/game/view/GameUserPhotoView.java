/*
 * Shows a paged grid of photos for the user named by mUid, or for the current user when mUid is
 * empty. initData requires a stored user and network access, then requestPhotos posts a request
 * for one page of nine. With no stored user it starts a visitor login whose success handler reruns
 * initData. handlerPhotos parses the JSON with Gson and appends each page to mPhotos, which the
 * adapter shares. The photo, progress and error panels are switched on the UI thread, because
 * network callbacks may arrive on other threads.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.adapter.GamePhotoAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameUserPhotoView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "UserPhotoView";

	private Activity mContext;

	private GameUser mUser;
	/**
	 * Left null by the attribute constructor; when empty no uid parameter is sent.
	 */
	private String mUid;

	private View view;

	private LinearLayout mLayoutMore;
	private TextView mTvPhotoCount;
	private GridView mGvPhoto;
	private Button mBtnMore;
	private LinearLayout mLayoutPhoto;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	/**
	 * One-based page number sent as pageNum; the more button increments it and nothing resets it.
	 */
	private int mPage = 1;
	/**
	 * Accumulates every loaded page; the adapter holds this same list, so notifyDataSetChanged
	 * shows appended items.
	 */
	private ArrayList<GamePhotoResult.Data> mPhotos = new ArrayList<GamePhotoResult.Data>();
	private GamePhotoAdapter mAdapter;

	public GameUserPhotoView(Activity context,String uid) {
		super(context);
		mUid = uid;
		initView(context);
	}

	public GameUserPhotoView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_photo"),
				null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mLayoutMore = (LinearLayout) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_photo_layout_more"));

		mTvPhotoCount = (TextView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_photo_tv_photo_count"));

		mGvPhoto = (GridView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_photo_gv_photo"));

		mBtnMore = (Button) findViewById(GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);

		mLayoutPhoto = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_photo_layout_photo"));
		mLayoutProgress = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_photo_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_photo_layout_error"));
		mLayoutError.setOnClickListener(this);

		initData();
	}

	private void showProgress(final boolean loading) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					mLayoutPhoto.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mLayoutPhoto.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestPhotos();
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}
	}

	private void requestPhotos() {
		// Without a session id no request is made and the current panels stay as they are.
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log("UserPhotoView：requestUserInfo");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			if(!TextUtils.isEmpty(mUid)){
				handler.addPostParamete("uid", mUid);
			}
			handler.addPostParamete("pageNum", mPage + "");
			// Nine per page, matching the total>9 check that reveals the more button.
			handler.addPostParamete("pageSize", "9");
			handler.addPostParamete("gid",GameConfigs.gameId);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode, String responseStatusLine,
						byte[] result) {
					// Only HTTP_OK with a non-empty body is parsed; every other case, including
					// 503, shows the error panel.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerPhotos(result);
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
			handler.setRequest("http://api.gameservice.example:8091/post/photoList",
					HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log("UserPhotoView：sid is null");
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 10dp at density 1.5 gives
	 * 15.5, which becomes 15.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void handlerPhotos(byte[] result) {
		Gson gson = new Gson();
		final GamePhotoResult photo = gson.fromJson(new String(result),
				GamePhotoResult.class);
		// Result is compared as a string; a missing result field would throw here.
		if (photo.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log("UserPhotoView："+new String(result));
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int total = photo.getTotal();
					handlerTitle(total);
					// More than nine photos means more than one page, e.g. a total of 20 shows the
					// more panel; it is never hidden again here.
					if(total>9){
						mLayoutMore.setVisibility(View.VISIBLE);
					}
					ArrayList<GamePhotoResult.Data> datas = photo.getData();
					// An empty page leaves the grid unchanged but still switches to the photo
					// panel.
					if (datas != null && datas.size() != 0) {
						mPhotos.addAll(datas);
						// The adapter is created on the first non-empty page and only notified on
						// later pages.
						if (mAdapter == null) {
							mAdapter = new GamePhotoAdapter(mContext, mPhotos);
							mGvPhoto.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		} else if (photo.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	private void handlerTitle(int total) {
		// The label says "his photos" only when mUid names someone other than the stored user;
		// this needs a stored user, or getUid fails.
		if(!TextUtils.isEmpty(mUid) && !mUid.equals(GameUserManager.getUserinfo(mContext).getUid())){
			mTvPhotoCount.setText("他的照片："+total+"条");
		}else{
			mTvPhotoCount.setText("全部照片："+total+"条");
		}
	}

	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLayoutPhoto.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_photo_layout_error")) {
			// A tap on the error panel shows the spinner before retrying; the more button loads
			// without it.
			showProgress(true);
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_btn_more")) {
			mPage++;
			initData();
		}
	}

	/**
	 * Bound to the constructing thread's looper; success restarts initData and failure shows the
	 * error panel.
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
			}
		}
	};

}
