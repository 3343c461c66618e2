/*
 * Shows a form for writing a post, with an optional picture, and sends it to the community post
 * endpoint. The view registers itself with GameMainFragment.INSTANCE for activity results, so the
 * picture chooser writes to a fixed temp file and onActivityResult marks a picture as chosen and
 * shows it as a preview. sendPost checks the input and picks one of two routes: a plain-text POST
 * through NetHttpHandler, or a multipart upload whose reply comes back through mHandler. Both
 * routes end in handlerPostResult. An "INVALID" reply starts a visitor login, and its
 * LOGIN_SUCCESS message sends the post again.
 */
package com.game.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.game.base.GameMResource;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class GamePostSendView extends LinearLayout implements View.OnClickListener, onActivityResultListener {
	private static final String TAG = "ShowView";
	private View view;
	private Activity mContext;
	private EditText mEtContent;
	private LinearLayout mLayoutChooseImg;
	private onOpenShowlListener mListener;
	/**
	 * Set only in onActivityResult and never reset, so after one picture is chosen every later
	 * send goes multipart.
	 */
	private boolean isChooseImg = false;
	private Uri imageUri;
	private static final int CHOOSE_PICTURE = 3;
	/**
	 * Same file as IMAGE_LOCATION: the chooser writes through the URI form and the upload reads
	 * the plain path.
	 */
	private static final String IMAGE_PATH = "/sdcard/game_sdk/img_temp.png";
	private static final String IMAGE_LOCATION = "file:///sdcard/game_sdk/img_temp.png";
	private ProgressDialog mDialog;

	private GameUser mUser;

	public GamePostSendView(Activity context) {
		super(context);
		initView(context);
	}

	public GamePostSendView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		this.mContext = context;
		// This registration is what sends the CHOOSE_PICTURE result back to this view's
		// onActivityResult.
		GameMainFragment.INSTANCE.setOnActivityResultListener(this);
		view = LayoutInflater.from(this.mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_post_send"), null);
		addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		GameMainFragment.INSTANCE.setOnActivityResultListener(this);
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("发帖中，请稍后");
		imageUri = Uri.parse(IMAGE_LOCATION);
		mEtContent = (EditText) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_et_content"));
		findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_btn_cancel_send")).setOnClickListener(this);
		findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_btn_ok_send")).setOnClickListener(this);
		mLayoutChooseImg = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_ll_choose_image2"));
		mLayoutChooseImg.setOnClickListener(this);
	}

	private void showError() {
		dismissDialog();
		GameAuxiliaryUtils.toast(mContext, "发帖失败，请重试");
	}

	/**
	 * Can run on the HTTP callback thread or from mHandler, so UI work is posted to the UI thread.
	 * The dialog is closed before branching on the reply, which covers all three outcomes,
	 * including the re-login path.
	 */
	private void handlerPostResult(String json) {
		Gson gson = new Gson();
		GamePostResult result = gson.fromJson(json, GamePostResult.class);
		GameAuxiliaryUtils.log(TAG + "：" + json);
		dismissDialog();
		if (result.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					GameAuxiliaryUtils.toast(mContext, "发帖成功");
					if (mListener != null)
						mListener.onOpenShow();
				}
			});
		} else if (result.getResult().equals("INVALID")) {
			// The visitor login reports back to mHandler, where LOGIN_SUCCESS reads the text field
			// again and sends again.
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Posts to the UI thread so both background callbacks and handler code can call it.
	 */
	private void dismissDialog() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_show_send_ll_choose_image2")) {
			// Asks for a picture cropped to 480x480, saved at imageUri. It uses the fragment's
			// activity so the result is sent to the listener registered above.
			GamePhotoUtils.chooseImage(GameMainFragment.INSTANCE.getActivity(), imageUri, 480, 480, CHOOSE_PICTURE);
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_show_send_btn_ok_send")) {
			sendPost();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_show_send_btn_cancel_send")) {
			if (mListener != null)
				mListener.onOpenShow();
		}
	}

	/**
	 * With a picture, empty text becomes a default caption and the post is still sent. Without
	 * one, empty text only shows a toast and nothing is sent.
	 */
	private void sendPost() {
		String content = mEtContent.getText().toString().trim();
		if (isChooseImg) {
			if (TextUtils.isEmpty(content)) {
				content = "截图炫贴";
			}
			sendPost(content, true);
		} else {
			if (TextUtils.isEmpty(content)) {
				GameAuxiliaryUtils.toast(mContext, "请输入帖子内容");
			} else {
				sendPost(content, false);
			}
		}
	}

	/**
	 * Returns without showing the dialog when no user is stored. Both routes send the same sid,
	 * type, title, gid and content fields, and the text is used as both title and content.
	 */
	private void sendPost(String content, boolean is_mixed) {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser == null)
			return;
		mDialog.show();
		String sid = mUser.getSid();
		if (is_mixed) {
			List<String[]> stringParams = new ArrayList<String[]>();
			stringParams.add(new String[] { "sid", sid });
			stringParams.add(new String[] { "type", "mixed" });
			stringParams.add(new String[] { "title", content });
			stringParams.add(new String[] { "gid", GameConfigs.gameId });
			stringParams.add(new String[] { "content", content });
			// The reply arrives asynchronously as UPLOAD_FILE_SUCCESS or UPLOAD_FILE_FAIL messages
			// on mHandler.
			GameHttpMultipartRequest.uploadFile("http://api.gamecommunity.example:8091/post/send", stringParams, IMAGE_PATH, mHandler);
		} else {
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("type", "text");
			handler.addPostParamete("title", content);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("content", content);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
					// Only a 200 with a non-empty body is parsed. An empty body, 503 or any other
					// code shows the failure toast.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerPostResult(new String(result));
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
			handler.setRequest("http://api.gamecommunity.example:8091/post/send", HttpHandler.HttpRequestType.POST);
			handler.execute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with CHOOSE_PICTURE is handled. The cropped file is decoded from imageUri
		// and set as the chooser area's background as a preview.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case CHOOSE_PICTURE:
				if (imageUri != null) {
					isChooseImg = true;
					mLayoutChooseImg.setBackgroundDrawable(new BitmapDrawable(GamePhotoUtils.decodeUriAsBitmap(mContext, imageUri)));
				}
				break;
			}
			break;
		}
	}

	public void setOnOpenShowlListener(onOpenShowlListener listener) {
		this.mListener = listener;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_FAIL:
				showError();
				break;
			case GameConfigs.LOGIN_SUCCESS:
				// Retries after the visitor login by running the full check again, so the current
				// field text is used.
				sendPost();
				break;
			case GameConfigs.UPLOAD_FILE_SUCCESS:
				String result = (String) msg.obj;
				handlerPostResult(result);
				break;
			case GameConfigs.UPLOAD_FILE_FAIL:
				dismissDialog();
				GameAuxiliaryUtils.toast(mContext, "发帖失败，请重试");
				break;
			default:
				break;
			}
		}
	};
}
