/*
 * A profile screen built as a LinearLayout that inflates its own layout, loads the stored user and
 * fills in name, counts, avatar, a message badge and a one-row game grid. Loading is a chain of
 * POST requests: user info, then message count, then the games list. Each step starts in the
 * previous step's response callback, and every view change is posted through runOnUiThread. One
 * shared Handler receives login results, which restart initData, and avatar upload results. A head
 * tap opens an image picker; the forwarded activity result uploads the picked file, and success
 * redraws the head and notifies mListenerHead.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgCount;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameImageUtil;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak covers the anonymous mUserInfoHandler; ViewConstructor covers constructors that take
 * an Activity instead of a plain Context.
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameMimeView extends LinearLayout implements View.OnClickListener,
		onActivityResultListener {
	// Prefix for every log line written by this view.
	private static final String TAG = "MimeInfoView";

	// Root of the inflated layout; every findViewById lookup below reaches views through this
	// child.
	private View view;

	private LinearLayout mLayoutPhoto, mLayoutFav, mLayoutComment, mLayoutLike,
			mLayoutError, mLayoutProgress, mLayoutGames, mLayoutProgreeGame;

	private GameAdapter mAdapter;
	// Shared bitmap cache; handlerHead checks it before starting a download.
	private GameImageBitmapCache ibc;

	private TextView mTvPhotoCount, mTvFavCount, mTvCommentCount,
			mTvLikeCount, mTvMineName, mTvMsgCount;

	// Reloaded from GameUserManager by several methods; handlerMimeQueryUserInfo updates its
	// fields and saves it back.
	private GameUser mUser;

	private GridView mGridView;

	private ScrollView mScrollView;

	private Bitmap mUserBitmap;

	private ImageView mIvHead;

	private Activity mContext;

	private onOpenPhotoListener mListener;

	private onOpenCommentListener mListenerComment;

	private onOpenFavListener mListenerFav;

	private onOpenLikeListener mListenerLike;

	private onOpenMsgListener mListenerMsg;

	private onRefreshHeadListener mListenerHead;

	// Points at the temp file: the picker writes there, uploadAvatar sends that path, and a
	// successful upload decodes it again for the head.
	private Uri imageUri;
	private ProgressDialog mDialog;

	private final static String IMAGE_PATH = "/sdcard/game_sdk/head_temp.png";
	private final static String IMAGE_LOCATION = "file://" + IMAGE_PATH;

	// 去图库取图片
	private static final int CHOOSE_PICTURE = 3;

	// Listener setters may be skipped; onClick checks each listener for null before calling it.
	public void setOnOpenMsgListener(onOpenMsgListener lis) {
		mListenerMsg = lis;
	}

	public void setOnOpenLikeListener(onOpenLikeListener lis) {
		mListenerLike = lis;
	}

	public void setOnOpenFavListener(onOpenFavListener lis) {
		mListenerFav = lis;
	}

	public void setOnOpenCommentListener(onOpenCommentListener lis) {
		mListenerComment = lis;
	}

	public void setOnOpenPhotoListener(onOpenPhotoListener lis) {
		mListener = lis;
	}

	public void setOnRefreshHeadListener(onRefreshHeadListener lis) {
		mListenerHead = lis;
	}

	// Construction starts loading immediately through initView and initData.
	public GameMimeView(Activity context) {
		super(context);
		initView(context);
	}

	public GameMimeView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		mContext = context;
		// The inflated view must be added before the findViewById calls below, because they search
		// this layout's children.
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(context, "layout",
						"game_layout_me"), null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ibc = GameImageBitmapCache.getInstance();
		// Registers this view so picker results are passed to onActivityResult.
		GameMainFragment.INSTANCE.setOnActivityResultListener(this);

		imageUri = Uri.parse(IMAGE_LOCATION);
		// One dialog is reused for every upload and closed by dismissDialog.
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("上传中，请稍后");

		// IDs are resolved by name at runtime, so the layout must define every name used here; a
		// missing one makes findViewById return null and the listener calls fail.
		mLayoutGames = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_game"));
		mIvHead = (ImageView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_icon_game"));
		mIvHead.setOnClickListener(this);
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_progress"));
		mLayoutProgreeGame = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_load_game"));
		mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_scroll"));
		mLayoutPhoto = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_photo"));
		mLayoutFav = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_fav"));
		mLayoutComment = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_comment"));
		mLayoutLike = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_like"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_layout_error"));
		mLayoutError.setOnClickListener(this);
		mLayoutPhoto.setOnClickListener(this);
		mLayoutFav.setOnClickListener(this);
		mLayoutComment.setOnClickListener(this);
		mLayoutLike.setOnClickListener(this);

		mTvMsgCount = (TextView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_tv_num"));
		// These two views are not kept in fields; only their clicks are needed.
		findViewById(GameMResource.getIdByName(context, "id", "game_me_tv_game_update"))
				.setOnClickListener(this);
		findViewById(GameMResource.getIdByName(context, "id", "game_me_layout_msg"))
				.setOnClickListener(this);
		mTvPhotoCount = (TextView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_tv_photo_count"));
		mTvFavCount = (TextView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_tv_fav_count"));
		mTvCommentCount = (TextView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_tv_comment_count"));
		mTvLikeCount = (TextView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_tv_like_count"));
		mTvMineName = (TextView) findViewById(GameMResource.getIdByName(context, "id",
				"game_me_tv_name"));

		// Runs last because its callbacks write to the views found above.
		initData();

	}

	// With no stored user, a visitor login is started with empty credentials; its LOGIN_SUCCESS
	// message re-enters this method for a second pass.
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (GameAuxiliaryUtils.checkNetState(mContext)) {

				requestMimeUserInfo();
			} else {

				// Offline: prompts for network settings and shows the error panel, whose tap
				// retries through onClick.
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			}
		} else {

			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}

	}

	private void handlerHead() {
		// The default drawable goes in first, so an empty avatar URL or a slow download still
		// leaves a head image.
		mIvHead.setImageResource(GameMResource.getIdByName(mContext, "drawable",
				"game_default_head"));
		String url = mUser.getAvatar();
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null) {
				// Cache miss: the loader fetches the URL asynchronously into mIvHead.
				GameImageLoader il = new GameImageLoader(mIvHead, mContext,
						GameConfigs.REFRESH_HEAD);
				il.execute(url);
			} else {

				mIvHead.setImageBitmap(mUserBitmap);
			}
		}
	}

	// POSTs gid and sid with caching off so the counts are current; an empty sid only logs and
	// leaves the screen as it is.
	private void requestMimeUserInfo() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestMimeUserInfo");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("sid", sid);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					// A 200 with an empty body does nothing, which also ends the chain; 503 and
					// every other code show the error panel.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerMimeQueryUserInfo(result);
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
			handler.setRequest("http://www.gamecenter.example:8091/account/userinfo",
					HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	// The result string decides the outcome: SUCCESS fills the UI, INVALID starts a visitor login
	// that reruns initData on success, and anything else shows the error panel.
	private void handlerMimeQueryUserInfo(byte[] result) {
		Gson gson = new Gson();
		final GameUser user = gson.fromJson(new String(result),
				GameUser.class);
		if (user.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (user != null) {
						mTvMineName.setText(user.getNickname());
						mTvPhotoCount.setText("(" + user.getPhotoCount() + ")");
						mTvFavCount.setText("(" + user.getFavoriteCount() + ")");
						mTvCommentCount.setText("(" + user.getCommentCount()
								+ ")");
						mTvLikeCount.setText("(" + user.getLikeCount() + ")");
						// Fields are copied into mUser instead of replacing it, so its stored sid
						// survives; sid is never read from the response.
						mUser.setUid(user.getUid());
						mUser.setNickname(user.getNickname());
						mUser.setAvatar(user.getAvatar());
						mUser.setFavoriteCount(user.getFavoriteCount());
						mUser.setPhotoCount(user.getPhotoCount());
						mUser.setLikeCount(user.getLikeCount());
						mUser.setCommentCount(user.getCommentCount());
						// 头像
						handlerHead();
						// 更新用户信息
						GameUserManager.saveUserInfo(mContext, mUser);
						// 请求消息数，之后再请求游戏

						requestMsgCount();
					}
				}
			});

		} else if (user.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	// Reloads the user so the latest saved sid is used. Every response ends with the main spinner
	// hidden. Only a 200 with a body goes on to parse games; the other paths clear the game
	// spinner here.
	private void requestMimeGames() {

		mUser = GameUserManager.getUserinfo(mContext);
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("sid", sid);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerMimeGameResult(result);
							// The game spinner is cleared later, by handlerImages or
							// showGameError.
							showProgress(false);
						} else {
							showProgress(false);
							showGameProgress(false);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showProgress(false);
						showGameProgress(false);
						break;
					default:
						showProgress(false);
						showGameProgress(false);
						break;
					}
				}
			});
			handler.setRequest("http://www.gamecenter.example:8091/account/games",
					HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	// Middle link of the chain: the games request follows on every outcome except a 200 with an
	// empty body, which stops the chain there.
	private void requestMsgCount() {
		mUser = GameUserManager.getUserinfo(mContext);
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("sid", sid);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerMsgCountResult(result);
							showProgress(false);
							requestMimeGames();
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showProgress(false);
						requestMimeGames();
						break;
					default:
						showProgress(false);
						requestMimeGames();
						break;
					}
				}
			});
			handler.setRequest("http://www.gamecenter.example:8091/post/msgCount",
					HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	// A count above zero shows the badge, e.g. 3 shows "3"; zero or less hides it. INVALID starts
	// a visitor login, and other results hide the badge.
	private void handlerMsgCountResult(byte[] result) {
		Gson gson = new Gson();
		final GameMsgCount count = gson.fromJson(new String(result),
				GameMsgCount.class);
		if (count.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					GameAuxiliaryUtils.log(TAG + "：" + count);
					int value = count.getCount();
					if (value > 0) {

						mTvMsgCount.setText(String.valueOf(value));
						mTvMsgCount.setVisibility(View.VISIBLE);
					} else {

						mTvMsgCount.setVisibility(View.GONE);
					}
				}
			});

		} else if (count.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {

			mTvMsgCount.setVisibility(View.GONE);
		}
	}

	// The grid is looked up inside the UI runnable, and each cell is 85dp converted to pixels for
	// both width and height.
	private void handlerMimeGameResult(byte[] result) {
		Gson gson = new Gson();
		final Games games = gson.fromJson(new String(result),
				Games.class);
		GameAuxiliaryUtils.log(TAG + "：" + new String(result));
		if (games.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int itemSize = GameAuxiliaryUtils.dip2px(mContext, 85);
					mGridView = (GridView) findViewById(GameMResource.getIdByName(
							mContext, "id", "game_me_gridView"));
					handlerImages(itemSize, itemSize, games);
				}
			});

		} else if (games.getResult().equals("INVALID")) {

			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {

			GameAuxiliaryUtils.toast(mContext, "数据获取失败");
			showGameError();
		}
	}

	// 以单行横向网格显示游戏列表
	private void handlerImages(int height, int width, Games games) {

		ArrayList<Games.Game> list_game = games.getGames();

		if (list_game != null && list_game.size() != 0) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mGridView
					.getLayoutParams();
			linearParams.height = LayoutParams.MATCH_PARENT;
			linearParams.width = list_game.size() * width;
			mGridView.setLayoutParams(linearParams);
			mGridView.setNumColumns(list_game.size());
			mGridView.setColumnWidth(width);
			mGridView.setStretchMode(GridView.NO_STRETCH);

			mAdapter = new GameAdapter(mContext, list_game);
			mGridView.setAdapter(mAdapter);
			// Returns the outer scroll view to the top after the grid resizes.
			mScrollView.smoothScrollTo(0, 0);
			showGameProgress(false);
		} else {
			// An empty or missing list collapses the game section.
			showGameError();

		}
	}

	// Hides content and spinner and shows the error panel; posted to the UI thread because network
	// callbacks call it.
	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mScrollView.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	// true shows only the spinner, false shows only the content; the error panel is hidden either
	// way.
	private void showProgress(final boolean show) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!show) {
					mScrollView.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mScrollView.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	// Uses INVISIBLE rather than GONE, so the game area keeps its space while toggling between the
	// list and its spinner.
	private void showGameProgress(final boolean show) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!show) {
					mLayoutGames.setVisibility(View.VISIBLE);
					mLayoutProgreeGame.setVisibility(View.INVISIBLE);
				} else {
					mLayoutGames.setVisibility(View.INVISIBLE);
					mLayoutProgreeGame.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// GONE on both views collapses the whole game section.
	private void showGameError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mLayoutGames.setVisibility(View.GONE);
				mLayoutProgreeGame.setVisibility(View.GONE);

			}
		});
	}

	// The isShowing check makes repeated calls harmless.
	private void dismissDialog() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}

	// A no-argument Handler binds to the Looper of the thread that builds the view. It receives
	// login results from GameAuxiliaryUtils.login and upload results from
	// GameHttpMultipartRequest; UPLOAD_FILE_SUCCESS must carry the JSON response as a String in
	// obj.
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
			case GameConfigs.UPLOAD_FILE_SUCCESS:
				String result = (String) (msg.obj);
				handlerUploadResult(result);
				break;
			case GameConfigs.UPLOAD_FILE_FAIL:
				dismissDialog();
				GameAuxiliaryUtils.toast(mContext, "上传头像失败，请重试");
				break;
			}
		}
	};

	// 处理上传结果
	private void handlerUploadResult(String json) {
		// The dialog closes before the result is checked, so it closes on both outcomes. On
		// success the head is redrawn from the local temp file, scaled to 130×130 with a corner
		// radius of 20, and no download is made.
		Gson gson = new Gson();
		final GamePostResult result = gson.fromJson(json, GamePostResult.class);
		GameAuxiliaryUtils.log(TAG + "：" + json);
		dismissDialog();
		if (result.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					GameAuxiliaryUtils.toast(mContext, "上传头像成功");
					mIvHead.setImageBitmap(GameImageUtil.getRoundCornerBitmap(
							GameImageUtil.zoomBitmap(
									GamePhotoUtils.decodeUriAsBitmap(mContext,
											imageUri), 130, 130), 20));
					if(mListenerHead != null){
						mListenerHead.onRefresh();
					}
				}
			});

		} else {

			GameAuxiliaryUtils.toast(mContext, "上传头像失败，请重试");
		}
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name on each click. An error-panel tap shows the spinner and reruns
		// the whole load from initData.
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_error")) {
			showProgress(true);
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_photo")) {
			if (mListener != null) {
				mListener.onOpenPhoto("");
			}

		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_fav")) {

			if(mListenerFav != null){
				mListenerFav.onOpenFav("");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_comment")) {

			if(mListenerComment != null){
				mListenerComment.onOpenComment("");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_like")) {

			if(mListenerLike != null){
				mListenerLike.onOpenLike("");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_tv_game_update")) {

			// Refreshes only the game row; the profile and the badge are not re-requested.
			showGameProgress(true);
			requestMimeGames();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_msg")) {
			if(mListenerMsg != null){
				mListenerMsg.onOpenMsg();
			}
			
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_icon_game")) {

			// The chooser is started from the fragment's activity with a 480×480 output written to
			// imageUri, so its result comes back through GameMainFragment to onActivityResult.
			GamePhotoUtils.chooseImage(
					GameMainFragment.INSTANCE.getActivity(), imageUri, 480,
					480, CHOOSE_PICTURE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for CHOOSE_PICTURE uploads; a cancel or any other code is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case CHOOSE_PICTURE:
				if (imageUri != null) {

					uploadAvatar();
				}
				break;
			}

			break;
		case Activity.RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	// Reloads the user and does nothing if none is stored, in which case the dialog never shows.
	// It posts sid plus the file at IMAGE_PATH as multipart, and the outcome arrives in
	// mUserInfoHandler as UPLOAD_FILE_SUCCESS or UPLOAD_FILE_FAIL.
	private void uploadAvatar() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			mDialog.show();
			String sid = mUser.getSid();
			List<String[]> stringParams = new ArrayList<String[]>();
			stringParams.add(new String[] { "sid", sid });
			GameHttpMultipartRequest.uploadFile(
					"http://www.gamecenter.example:8091/account/update_avatar",
					stringParams, IMAGE_PATH, mUserInfoHandler);
		}
	}

}
