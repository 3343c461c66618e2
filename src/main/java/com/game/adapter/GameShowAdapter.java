/*
 * Backs a scrolling list of feed posts: each row shows the author, formatted time, text, like and
 * comment counts, an optional picture and an optional embedded original post. Its like, comment,
 * forward and favourite buttons each send a POST request with the session sid, the post tid and
 * the game id. Every action first records itself in mValue, mTempData and, for like and comment,
 * mPosition. The response listener hands a 200 body to handlerResult, which reads that shared
 * state to pick the toast and bump the local count. An INVALID reply or a missing user starts a
 * visitor login, and mHandler replays the recorded action.
 */
package com.game.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.GameImagePage;
import com.game.base.GameMResource;
import com.game.bean.GamePostResult;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler.CacheType;
import com.game.net.HttpHandler.HttpHandlerListener;
import com.game.net.HttpHandler.HttpRequestType;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameShowAdapter extends BaseAdapter {
	private static final String TAG = "ShowAdapter";
	
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Scratch holders for the last cached bitmap found by handlerImage and handlerHead; each is
	 * overwritten on every lookup and read only right after it is set.
	 */
	private Bitmap mBitmap,mUserBitmap;
	/**
	 * Shared bitmap cache checked before any network image load, so a URL already fetched is shown
	 * at once instead of starting a new loader.
	 */
	private GameImageBitmapCache imageBitmapCache;
	/**
	 * The caller's list itself, not a copy; handlerResult changes like and comment counts inside
	 * it, so the caller sees those changes too.
	 */
	private ArrayList<GamePosts.Data> mRes;
	/**
	 * mValue is the pending action code and starts at 0, which matches no action case, so a
	 * response or login arriving before any click does nothing. mPosition is the row index whose
	 * count handlerResult bumps.
	 */
	private int mValue = 0,mPosition;
	/**
	 * The post the latest action targets; the comment and forward dialogs and their requests read
	 * it later, and the login handler replays actions against it.
	 */
	private GamePosts.Data mTempData;
	/**
	 * Reloaded from GameUserManager at the start of every request method, so a login that finished
	 * in between is picked up.
	 */
	private GameUser mUser;
	/**
	 * Fixed for the adapter's life; TYPE_FAV and TYPE_LIKE hide the button matching the list's own
	 * kind when a row is first inflated.
	 */
	int mType = GameConfigs.TYPE_SHOW;
	
	public GameShowAdapter(Activity context, ArrayList<GamePosts.Data> res, int type) {
		mRes = res;
		mInflater = LayoutInflater.from(context);
		imageBitmapCache = GameImageBitmapCache.getInstance();
		mContext = context;
		mType = type;
	}
	
	@Override
	public int getCount() {
		return mRes.size();
	}

	@Override
	public Object getItem(int position) {
		return mRes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order does not
		// change.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard holder pattern: child views are looked up once per inflated row, stored in the
		// tag, and reused when the list recycles that row.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_show_list_item"), null);
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_name"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_time"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_content"));
			holder.tv_like = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_like"));
			holder.tv_comment = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_comment"));
			holder.tv_forward = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_forward"));
			holder.tv_fav = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_fav"));
			// These layout tweaks run only when a row is first inflated. A recycled row already
			// carries them, which holds because mType never changes after construction.
			if (mType == GameConfigs.TYPE_FAV) {
				holder.tv_fav.setVisibility(View.GONE);
				// With the favourite button gone, the forward button's left margin is set to zero
				// so no gap is left where the hidden button sat.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_forward.getLayoutParams();
				params.leftMargin = 0;
				holder.tv_forward.setLayoutParams(params);
			} else {
				holder.tv_fav.setVisibility(View.VISIBLE);
			}
			if (mType == GameConfigs.TYPE_LIKE) {
				holder.tv_like.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_comment.getLayoutParams();
				// A negative margin of -1 dp, converted to pixels, pulls the comment button left
				// to replace the hidden like button.
				params.leftMargin = GameAuxiliaryUtils.dip2px(mContext, -1.0F);
				holder.tv_comment.setLayoutParams(params);
			} else {
				holder.tv_like.setVisibility(View.VISIBLE);
			}
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_icon_head"));
			
			holder.img = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_img"));
			
			holder.layout_img = (LinearLayout) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_layout_img"));
			holder.layout_post = (LinearLayout) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_layout_post"));
			holder.img_post = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_img_post"));
			holder.tv_post_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_post_name"));
			holder.tv_post_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_post_content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field and listener below is set again on each bind. Without that, a recycled row
		// would keep the previous post's text, visibility and click targets.
		final GamePosts.Data data = mRes.get(position);
		holder.tv_name.setText(data.getNickname());
		holder.tv_time.setText(GameTimeRender.formatDate(data.getUpdated()));
		holder.tv_content.setText(data.getContent());
		holder.tv_like.setText("赞("+data.getLikeCount()+")");
		holder.tv_comment.setText("评论("+data.getCommentCount()+")");
		String post_img = data.getImg();
		// The picture block is shown only for a non-empty image URL; it is hidden again otherwise
		// so a recycled row does not keep an old picture.
		if (!TextUtils.isEmpty(post_img)) {
			holder.layout_img.setVisibility(View.VISIBLE);
			handlerImage(holder.img, data.getImg());
		}else {
			holder.layout_img.setVisibility(View.GONE);
		}
		holder.layout_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is checked again at click time and passed to GameImagePage under the
				// "img" extra; an empty URL makes the click do nothing.
				String img = data.getImg();
				if(!TextUtils.isEmpty(img)){
					Intent intent = new Intent(mContext,GameImagePage.class);
					intent.putExtra("img", data.getImg());
					mContext.startActivity(intent);
				}
			}
		});
		// A non-null embedded post means this row is a repost; its author is shown with a leading
		// "@" and its image goes through handlerImage, which shows the placeholder when the URL is
		// empty.
		GamePosts.Data post = data.getPost();
		if (post != null) {
			holder.layout_post.setVisibility(View.VISIBLE);
			holder.tv_post_name.setText("@"+post.getNickname());
			holder.tv_post_content.setText(post.getContent());
			handlerImage(holder.img_post, post.getImg());
		}else {
			holder.layout_post.setVisibility(View.GONE);
		}
		holder.tv_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A visitor login counts as not logged in, so the action needs a full account;
				// otherwise only a "log in and retry" toast appears.
				boolean hasLogin = GameUserManager.hasLogin(mContext);
				boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
				if (hasLogin&&!isVisitor) {
					// The click is recorded in the shared fields before the request starts,
					// because handlerResult and mHandler read them later to know which action and
					// row to update.
					mTempData = data;
					mValue = GameConfigs.HANDLER_LIKE;
					mPosition = position;
					handlerLike(data);
				} else {
					GameAuxiliaryUtils.toast(mContext, "请登录后重试");
				}
			}
		});
		holder.tv_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean hasLogin = GameUserManager.hasLogin(mContext);
				boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
				if (hasLogin&&!isVisitor) {
					mTempData = data;
					mValue = GameConfigs.HANDLER_COMMENT;
					mPosition = position;
					handlerComment();
				} else {
					GameAuxiliaryUtils.toast(mContext, "请登录后重试");
				}
			}
		});
		holder.tv_forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean hasLogin = GameUserManager.hasLogin(mContext);
				boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
				if (hasLogin&&!isVisitor) {
					// Forward and favourite do not set mPosition, because handlerResult changes no
					// count for them; it keeps the last like or comment row.
					mTempData = data;
					mValue = GameConfigs.HANDLER_FORWARD;
					handlerForworad();
				} else {
					GameAuxiliaryUtils.toast(mContext, "请登录后重试");
				}
			}
		});
		holder.tv_fav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean hasLogin = GameUserManager.hasLogin(mContext);
				boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
				if (hasLogin&&!isVisitor) {
					mTempData = data;
					mValue = GameConfigs.HANDLER_FAV;
					handlerFav(data);
				} else {
					GameAuxiliaryUtils.toast(mContext, "请登录后重试");
				}
			}
		});
		String head = data.getAvatar();
		// The avatar is bound last; handlerHead shows the default head first, so a row with no
		// avatar URL still clears the recycled picture.
		handlerHead(holder.icon_head, head);
		return convertView;
	}
	
	/**
	 * Parses the JSON body into GamePostResult and branches on its result string: SUCCESS,
	 * INVALID, or anything else counted as failure. The action handled is whatever mValue holds
	 * when the response arrives, and the like and comment cases also use mPosition.
	 */
	private void handlerResult(byte[] result) {
		Gson gson = new Gson();
		GamePostResult postResult = gson.fromJson(new String(result), GamePostResult.class);
		if (postResult.getResult().equals("SUCCESS")) {
			String msg = "";
			switch (mValue) {
			case GameConfigs.HANDLER_LIKE:
				msg = "赞成功";
				// The count change and notifyDataSetChanged are posted to the UI thread, since the
				// adapter's data must change there. The local count goes up by one without
				// fetching again; for example a like count of 4 becomes 5 and the rebound row then
				// shows 5.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int count_like = mRes.get(mPosition).getLikeCount();
						mRes.get(mPosition).setLikeCount(count_like+1);
						notifyDataSetChanged();
					}
				});
				break;
			case GameConfigs.HANDLER_COMMENT:
				msg = "评论成功";
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int count_comment = mRes.get(mPosition).getCommentCount();
						mRes.get(mPosition).setCommentCount(count_comment+1);
						notifyDataSetChanged();
					}
				});
				break;
			// Forward and favourite change no visible counter, so success only sets the toast
			// text.
			case GameConfigs.HANDLER_FORWARD:
				msg = "转发成功";
				break;
			case GameConfigs.HANDLER_FAV:
				msg = "收藏成功";
				break;
			default:
				break;
			}
			GameAuxiliaryUtils.toast(mContext , msg);
		} else if (postResult.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "",GameConfigs.LOGIN_VISITOR, null);
		} else {
			GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
		}
	}
	
	private void handlerLike(GamePosts.Data data) {
		// A null user leads to a visitor login instead, with the request replayed by mHandler. No
		// network opens the settings prompt and stops. An empty sid is only logged and nothing is
		// sent.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if(!GameAuxiliaryUtils.checkNetState(mContext)){
				GameAuxiliaryUtils.showNetSetting(mContext);
				return;
			}
			String sid = mUser.getSid();
			if (!TextUtils.isEmpty(sid)) {
				GameAuxiliaryUtils.log(TAG+"：handlerLike");
				NetHttpHandler handler = new NetHttpHandler(mContext);
				handler.addPostParamete("sid", sid);
				handler.addPostParamete("tid", data.getTid());
				handler.addPostParamete("gid", GameConfigs.gameId);
				// NOCACHE keeps the action request from being answered from a stored response.
				handler.setCache(CacheType.NOCACHE);
				handler.setHttpHandlerListener(new HttpHandlerListener() {
					@Override
					public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
						GameAuxiliaryUtils.log(TAG+"："+new String(result));
						
						// Only 200 with a non-empty body reaches handlerResult; 503 and every
						// other code get the same failure toast, and a 200 with an empty body does
						// nothing.
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (result != null && result.length != 0) {
								handlerResult(result);
							}
							break;
						case HttpURLConnection.HTTP_UNAVAILABLE:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						default:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						}
					}
				});
				handler.setRequest("http://www.gamehost.example:8091/post/like", HttpRequestType.POST);
				handler.execute();
			} else {
				GameAuxiliaryUtils.log(TAG+"：sid is null");
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "",GameConfigs.LOGIN_VISITOR, null);
		}
	}
	
	private void handlerFav(GamePosts.Data data) {
		// Same checks and response handling as handlerLike, sent to the favourite endpoint;
		// success only toasts, with no count change.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if(!GameAuxiliaryUtils.checkNetState(mContext)){
				GameAuxiliaryUtils.showNetSetting(mContext);
				return;
			}
			String sid = mUser.getSid();
			if (!TextUtils.isEmpty(sid)) {
				GameAuxiliaryUtils.log(TAG+"：handlerFav");
				NetHttpHandler handler = new NetHttpHandler(mContext);
				handler.addPostParamete("sid", sid);
				handler.addPostParamete("tid", data.getTid());
				handler.addPostParamete("gid", GameConfigs.gameId);
				handler.setCache(CacheType.NOCACHE);
				handler.setHttpHandlerListener(new HttpHandlerListener() {
					@Override
					public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
						GameAuxiliaryUtils.log(TAG+"："+new String(result));
						
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (result!=null&&result.length!=0) {
								handlerResult(result);
							}
							break;
						case HttpURLConnection.HTTP_UNAVAILABLE:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						default:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						}
					}
				});
				handler.setRequest("http://www.gamehost.example:8091/post/fav", HttpRequestType.POST);
				handler.execute();
			} else {
				GameAuxiliaryUtils.log(TAG+"：sid is null");
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "",GameConfigs.LOGIN_VISITOR, null);
		}
	}
	
	@SuppressLint("InflateParams")
	private void handlerComment() {
		// Opens the edit dialog in its plain comment form. The request is sent from the send
		// button and reads mTempData then, not this method's caller.
		RelativeLayout layout_comment = (RelativeLayout) mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "发评论", layout_comment, "", "", "", null);
		dialog.show();
		final EditText et_content = ((EditText) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_et_content")));
		et_content.setHint("写评论...");
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString();
				// An empty comment keeps the dialog open and toasts; only non-empty text closes it
				// and starts requestComment.
				if (!TextUtils.isEmpty(content)) {
					dialog.dismiss();
					requestComment(content);
				} else {
					GameAuxiliaryUtils.toast(mContext , "请输入评论内容");
				}
			}
		});
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void handlerForworad() {
		// Reuses the edit dialog layout, but also shows the forward preview section and its
		// divider line, which the comment dialog leaves as they are.
		RelativeLayout layout_comment = (RelativeLayout) mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "转发帖子", layout_comment, "", "", "", null);
		dialog.show();
		String head = mTempData.getAvatar(), image = mTempData.getSimg();
		final EditText et_content = ((EditText) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_et_content")));
		et_content.setHint("说说分享心得...");
		LinearLayout layout_forward = ((LinearLayout) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_layout_forward")));
		View line = layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_line"));
		layout_forward.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		ImageView iv_img = ((ImageView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_ll_image")));
		// The preview uses the post's simg when present and falls back to the author's avatar
		// through handlerHead, which shows the default head if that is empty too.
		if (!TextUtils.isEmpty(image)) {
			handlerImage(iv_img, image);
		} else {
			handlerHead(iv_img, head);
		}
		TextView tv_name = (TextView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_tv_name"));
		TextView tv_content = (TextView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_tv_forward_content"));
		String name = mTempData.getNickname(), content = mTempData.getContent();
		tv_name.setText("@"+name);
		tv_content.setText(content);
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString();
				// Unlike a comment, an empty forward is allowed: a fixed default message is sent
				// as the status text.
				if (TextUtils.isEmpty(content)) {
					content = "转发帖子";
				}
				requestForworad(content);
				dialog.dismiss();
			}
		});
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void requestComment(String content) {
		// Same checks and response handling as handlerLike, plus the user's text as the "comment"
		// parameter. On success handlerResult adds one to the comment count of row mPosition.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if(!GameAuxiliaryUtils.checkNetState(mContext)){
				GameAuxiliaryUtils.showNetSetting(mContext);
				return;
			}
			String sid = mUser.getSid();
			if (!TextUtils.isEmpty(sid)) {
				GameAuxiliaryUtils.log(TAG+"：requestComment");
				NetHttpHandler handler = new NetHttpHandler(mContext);
				handler.addPostParamete("sid", sid);
				handler.addPostParamete("tid", mTempData.getTid());
				handler.addPostParamete("gid", GameConfigs.gameId);
				handler.addPostParamete("comment", content);
				handler.setCache(CacheType.NOCACHE);
				handler.setHttpHandlerListener(new HttpHandlerListener() {
					@Override
					public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
						GameAuxiliaryUtils.log(TAG+"："+new String(result));
						
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (result!=null&&result.length!=0) {
								handlerResult(result);
							}
							break;
						case HttpURLConnection.HTTP_UNAVAILABLE:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						default:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						}
					}
				});
				handler.setRequest("http://www.gamehost.example:8091/post/comment", HttpRequestType.POST);
				handler.execute();
			} else {
				GameAuxiliaryUtils.log(TAG+"：sid is null");
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "",GameConfigs.LOGIN_VISITOR, null);
		}
	}

	private void requestForworad(String content) {
		// Same checks and response handling as handlerLike, sending the text as the "status"
		// parameter to the repost endpoint; success only toasts.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if(!GameAuxiliaryUtils.checkNetState(mContext)){
				GameAuxiliaryUtils.showNetSetting(mContext);
				return;
			}
			String sid = mUser.getSid();
			if (!TextUtils.isEmpty(sid)) {
				GameAuxiliaryUtils.log(TAG+"：requestForworad");
				NetHttpHandler handler = new NetHttpHandler(mContext);
				handler.addPostParamete("sid", sid);
				handler.addPostParamete("tid", mTempData.getTid());
				handler.addPostParamete("gid", GameConfigs.gameId);
				handler.addPostParamete("status", content);
				handler.setCache(CacheType.NOCACHE);
				handler.setHttpHandlerListener(new HttpHandlerListener() {
					@Override
					public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
						GameAuxiliaryUtils.log(TAG+"："+new String(result));
						
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (result!=null&&result.length!=0) {
								handlerResult(result);
							}
							break;
						case HttpURLConnection.HTTP_UNAVAILABLE:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						default:
							GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
							break;
						}
					}
				});
				handler.setRequest("http://www.gamehost.example:8091/post/repost", HttpRequestType.POST);
				handler.execute();
			} else {
				GameAuxiliaryUtils.log(TAG+"：sid is null");
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "",GameConfigs.LOGIN_VISITOR, null);
		}
	}
	
	/**
	 * Shows the given view alone in a centred dialog with blur behind and a light dim of 0.1.
	 * Tapping the view or outside it closes the dialog.
	 */
	private void showImageInDialog(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND ,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		WindowManager.LayoutParams wl = window.getAttributes();
		dialog.onWindowAttributesChanged(wl);
		wl.x = 0;
		wl.y = 0;
		wl.dimAmount = 0.1f;
		dialog.show();
		// The content view is set on the window after show, replacing the empty builder dialog's
		// body with the given view.
		dialog.getWindow().setContentView(view);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	private void handlerHead(ImageView icon, String url) {
		// The default head is set first so a recycled ImageView never shows the previous row's
		// avatar while a load is running or when the URL is empty.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		if(!TextUtils.isEmpty(url)) {
			mUserBitmap = imageBitmapCache.getBitmap(url);
			if (mUserBitmap == null) {
				// On a cache miss an async GameImageLoader is started for this view with the
				// REFRESH_HEAD flag; the default head stays until it finishes.
				GameImageLoader loader = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_HEAD);
				loader.execute(url);
			} else {
				icon.setImageBitmap(mUserBitmap);
			}
		}
	}
	
	private void handlerImage(ImageView icon, String url) {
		// Same cache-then-load flow as handlerHead, but with the post image placeholder and the
		// REFRESH_SIMAGE loader flag.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_led_default"));
		if(!TextUtils.isEmpty(url)) {
			mBitmap = imageBitmapCache.getBitmap(url);
			if (mBitmap == null) {
				GameImageLoader loader = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_SIMAGE);
				loader.execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}
	
	// Re-runs the pending action after a successful login
	private Handler mHandler = new Handler() {
		// Comment and forward reopen their dialogs instead of sending at once, so the user enters
		// the text again. LOGIN_FAIL only toasts, and other message codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				switch (mValue) {
				case GameConfigs.HANDLER_LIKE:
					handlerLike(mTempData);
					break;
					
				case GameConfigs.HANDLER_COMMENT:
					handlerComment();
					break;
					
				case GameConfigs.HANDLER_FORWARD:
					handlerForworad();
					break;
					
				case GameConfigs.HANDLER_FAV:
					handlerFav(mTempData);
					break;

				default:
					break;
				}
				break;
			case GameConfigs.LOGIN_FAIL:
				GameAuxiliaryUtils.toast(mContext , "操作失败，请重试");
				break;
			}
		}
	};

	/**
	 * Child views of one row, found once at inflate time and kept in the row's tag.
	 */
	class ViewHolder {
		TextView tv_name, tv_time, tv_content, tv_like, tv_comment, tv_forward, tv_fav;
		ImageView icon_head, img, img_post;
		LinearLayout layout_img, layout_post;
		TextView tv_post_name, tv_post_content;
	}
}
