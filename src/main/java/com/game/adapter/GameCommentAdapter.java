/*
 * Shows a list of GameComment.Data rows, each with the commenter's name and avatar, a reply line
 * with a clickable @nickname, and the post it replies to, plus like, comment, forward and
 * favourite actions. A click records the row's data, the action kind and, for like and comment,
 * the row position in shared fields. The action then either posts straight to the social server or
 * first opens an edit dialog. Every response goes through handlerResult, which shows a toast,
 * raises a count in place, or starts a visitor login. When that login reports success to mHandler,
 * the recorded action runs again.
 */
package com.game.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameComment;
import com.game.bean.GamePost;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;
import com.game.view.TextURLSpan;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameCommentAdapter extends BaseAdapter {

	private static final String TAG = "CommentAdapter";
	/**
	 * Row data of the most recent action click. The login replay reads it, and so do
	 * handlerForworad, requestComment and requestForworad, which take the post's tid and display
	 * fields from here rather than from a parameter.
	 */
	private GameComment.Data mTempData;
	/**
	 * Kind of the most recent action, one of the GameConfigs.HANDLER_* values. It picks the action
	 * mHandler replays after login, and the toast and count update handlerResult applies.
	 */
	private int mValue = 0;
	/**
	 * Index into mRes of the row last liked or commented on. Only those two clicks set it, and
	 * handlerResult only reads it for those two kinds.
	 */
	private int mPosition;
	/**
	 * Backing list, held by reference. handlerResult changes its posts in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<GameComment.Data> mRes;
	/**
	 * Supplies the nickname and avatar shown on every row, whatever the row's data.
	 */
	private GameComment mComment;
	/**
	 * Scratch holder for the last cache lookup in handlerImage. mUserBitmap plays the same role
	 * for handlerHead.
	 */
	private Bitmap mBitmap;
	private Bitmap mUserBitmap;
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared bitmap cache, checked before any download is started.
	 */
	private GameImageBitmapCache ibc;
	/**
	 * Reloaded from GameUserManager at the start of each request method, so a login that finished
	 * in between is picked up.
	 */
	private GameUser mUser;
	/**
	 * Receives the outcome of GameAuxiliaryUtils.login. The no-argument Handler binds to the
	 * looper of the thread that builds the adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Re-runs the action recorded in mValue, so a click that needed a login finishes
			// without a second click. For comment and forward this reopens the edit dialog.
			case GameConfigs.LOGIN_SUCCESS:
				// 登录成功后继续执行之前的操作
				switch (mValue) {
				case GameConfigs.HANDLER_LIKE: // 赞
					handlerLike(mTempData);
					break;
				case GameConfigs.HANDLER_COMMENT: // 评论
					handlerComment();
					break;
				case GameConfigs.HANDLER_FAV: // 收藏
					handlerFav(mTempData);
					break;
				case GameConfigs.HANDLER_FORWARD: // 转发
					handlerForworad();
					break;
				default:
					break;
				}
				break;
			case GameConfigs.LOGIN_FAIL:
				GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps the caller's list and the comment header. The list is not copied, so later changes to
	 * it appear after notifyDataSetChanged.
	 */
	public GameCommentAdapter(Activity context, GameComment comment, ArrayList<GameComment.Data> res) {
		super();
		mRes = res;
		mComment = comment;
		mInflater = LayoutInflater.from(context);
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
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
		// The position doubles as the id, so ids are not stable when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout",
					"game_layout_comment_list_item"), null);
			holder.tv_name = (TextView)convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_name"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_time"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_content"));
			holder.tv_like = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_like"));
			holder.tv_comment = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_comment"));
			holder.tv_forward = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_forward"));
			holder.tv_fav = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_fav"));
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_icon_head"));
			holder.img_post = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_img_post"));
			holder.layout_post = (LinearLayout) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_layout_post"));
			holder.tv_post_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_post_name"));
			holder.tv_post_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id",
					"game_comment_adapter_tv_post_content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row's post supplies the counts, the quoted author and text, and the image or
		// avatar.
		final GameComment.Data data = mRes.get(position);
		final GamePost post = data.getPost();

		holder.tv_name.setText(mComment.getNickname());
		holder.tv_time.setText(GameTimeRender.formatDate(data.getUpdated()));
		holder.tv_like.setText("赞(" + post.getLikeCount() + ")");
		holder.tv_comment.setText("评论(" + post.getCommentCount() + ")");
		// 添加跳转
		handlerText(holder.tv_content, data);
		holder.tv_post_name.setText(post.getNickname());
		holder.tv_post_content.setText(post.getContent());

		// Listeners are set again on each bind, because a recycled view may still hold listeners
		// that captured another row's data and position.
		holder.tv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The row, kind and position are recorded before the action runs, so a login
				// detour can replay it and handlerResult knows which count to raise.
				mTempData = data;
				mValue = GameConfigs.HANDLER_LIKE;
				mPosition = position;
				handlerLike(data);
			}
		});

		holder.tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTempData = data;
				mValue = GameConfigs.HANDLER_COMMENT;
				mPosition = position;
				handlerComment();
			}
		});

		holder.tv_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forward and favourite leave mPosition untouched, since handlerResult changes no
				// count for them.
				mTempData = data;
				mValue = GameConfigs.HANDLER_FORWARD;
				handlerForworad();
			}
		});

		holder.tv_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTempData = data;
				mValue = GameConfigs.HANDLER_FAV;
				handlerFav(data);
			}
		});
		
		// The post's own image is preferred. Without one, the post author's avatar is shown
		// through handlerHead, which uses the default-head placeholder.
		final String head = post.getAvatar();
		final String image = post.getImg();
		// 下载贴子头像
		if (!TextUtils.isEmpty(image))
			handlerImage(holder.img_post, image);
		else {
			handlerHead(holder.img_post, head);
		}

		// 下载头像
		handlerImage(holder.icon_head, mComment.getAvatar());
		return convertView;
	}

	private void handlerText(TextView comment, GameComment.Data data) {
		String htmlLinkText = "回复:<a style=\"color:blue;\" href='lianjie'>@" + data.getPost().getNickname()
				+ "</a>:" + data.getComment();
		comment.setText(Html.fromHtml(htmlLinkText));
		// LinkMovementMethod is what lets the link spans receive taps. Without it the @nickname
		// would not react.
		comment.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = comment.getText();
		// After setMovementMethod the TextView keeps its text as a Spannable, so this branch is
		// the normal path. The check only guards the cast.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) comment.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The copy is cleared of every span, including any styling fromHtml added. Span
			// positions are therefore read from sp, which still has the originals.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				TextURLSpan myURLSpan = new TextURLSpan(mContext);
				// With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the link is not
				// covered by it.
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			comment.setText(style);
		}
	}

	/**
	 * 操作返回的结果处理
	 * 
	 * @param result
	 */
	private void handlerResult(byte[] result) {
		// Parses the body as a GamePostResult and branches three ways. SUCCESS gives a toast
		// chosen by mValue. INVALID starts a visitor login whose success replays the action
		// through mHandler. Any other result shows the generic failure toast.
		Gson gson = new Gson();
		GamePostResult pr = gson.fromJson(new String(result), GamePostResult.class);
		if (pr.getResult().equals("SUCCESS")) {
			String msg = "";
			switch (mValue) {
			case GameConfigs.HANDLER_LIKE:
				msg = "赞成功";
				// 赞成功后直接修改赞的数量
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int count_like = mRes.get(mPosition).getPost().getLikeCount();
						mRes.get(mPosition).getPost().setLikeCount(count_like+1);
						notifyDataSetChanged();
					}
				});
				break;
			case GameConfigs.HANDLER_COMMENT:
				msg = "评论成功";
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int count_comment = mRes.get(mPosition).getPost().getCommentCount();
						mRes.get(mPosition).getPost().setCommentCount(count_comment+1);
						notifyDataSetChanged();
					}
				});
				break;
			// Favourite and forward only show a toast. No count on the row is changed.
			case GameConfigs.HANDLER_FAV:
				msg = "收藏成功";
				break;
			case GameConfigs.HANDLER_FORWARD:
				msg = "转发成功";
				break;
			default:
				break;
			}
			GameAuxiliaryUtils.toast(mContext, msg);
		} else if (pr.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		} else {
			GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
		}
	}

	/**
	 * 赞
	 * 
	 * @param data
	 */
	private void handlerLike(final GameComment.Data data) {
		// Checks in order: a stored user, then network state, then a non-empty sid. With no user
		// it starts a login that later replays the like. With no network it opens the network
		// settings. With an empty sid it only writes a log line.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (GameAuxiliaryUtils.checkNetState(mContext)) {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：handlerLike");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					// gid, sid and the post's tid make up the request body, posted to the like
					// endpoint.
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("tid", data.getPost().getTid());
					// NOCACHE keeps a response from being served from cache, so each action
					// reaches the server.
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								// A 200 with an empty body is dropped silently, with no toast.
								if (result != null && result.length != 0) {
									// 解析返回结果
									handlerResult(result);
								}
								break;
							// 503 and every other status give the same failure toast as a bad
							// result.
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;

							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					handler.setRequest("http://www.sns-host.example:8091/post/like", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetSetting(mContext);
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * 收藏
	 * 
	 * @param data
	 */
	private void handlerFav(final GameComment.Data data) {
		// Same gate and request shape as handlerLike, sent to the fav endpoint. On success
		// handlerResult only shows a toast.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (GameAuxiliaryUtils.checkNetState(mContext)) {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：handlerFav");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("tid", data.getPost().getTid());
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
									// 解析返回结果
									handlerResult(result);
								}
								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;

							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					handler.setRequest("http://www.sns-host.example:8091/post/fav", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetSetting(mContext);
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * 评论
	 */
	private void handlerComment() {
		// Only gathers the text. Send with non-empty input closes the dialog and calls
		// requestComment, where the login and network checks happen. Empty input keeps the dialog
		// open and shows a toast.
		final RelativeLayout layout_comment = (RelativeLayout) mInflater
				.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "发评论", layout_comment, "", "", "", null);
		dialog.show();
		final EditText et_content = (EditText) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_et_content"));
		et_content.setHint("写评论...");
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String content = et_content.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							dialog.dismiss();
							requestComment(content);
						} else {
							GameAuxiliaryUtils.toast(mContext, "请输入评论内容");
						}
					}
				});
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 转发
	 */
	private void handlerForworad() {
		// Reuses the edit dialog layout and makes the forward preview and divider visible. The
		// preview shows the post image or the author's avatar, @name and text, all taken from
		// mTempData.
		final RelativeLayout layout_comment = (RelativeLayout) mInflater
				.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "转发帖子", layout_comment, "", "", "", null);
		dialog.show();
		final String head = mTempData.getPost().getAvatar();
		final String image = mTempData.getPost().getImg();

		final EditText et_content = (EditText) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_et_content"));
		et_content.setHint("说说分享心得...");

		LinearLayout layout_forward = (LinearLayout) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_layout_forward"));
		View line = layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_line"));
		layout_forward.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		ImageView iv_img = (ImageView) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_ll_image"));
		if (!TextUtils.isEmpty(image))
			handlerImage(iv_img, image);
		else {
			handlerHead(iv_img, head);
		}
		TextView tv_name = (TextView) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_tv_name"));
		TextView tv_content = (TextView) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_tv_forward_content"));
		String name = mTempData.getPost().getNickname();
		String content = mTempData.getPost().getContent();
		tv_name.setText("@" + name);
		tv_content.setText(content);

		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = et_content.getText().toString();
						// An empty note is replaced with "转发帖子", so a forward always sends a
						// status text.
						if(TextUtils.isEmpty(content))
							content = "转发帖子";
						requestForworad(content);
						dialog.dismiss();
					}
				});
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * 评论请求
	 * @param content
	 */
	private void requestComment(final String content) {
		// Same gate as handlerLike. The target tid comes from mTempData, so it depends on the
		// comment click having recorded the row. The typed text is sent as "comment".
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (GameAuxiliaryUtils.checkNetState(mContext)) {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：requestComment");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("tid", mTempData.getPost().getTid());
					handler.addPostParamete("comment", content);
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
									// 解析返回结果
									handlerResult(result);
								}
								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;

							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					handler.setRequest("http://www.sns-host.example:8091/post/comment", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetSetting(mContext);
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * 转发请求
	 */
	private void requestForworad(final String content) {
		// Same gate and shape as requestComment. The text goes in the "status" field to the repost
		// endpoint, and the post comes from mTempData.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (GameAuxiliaryUtils.checkNetState(mContext)) {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：requestForworad");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("tid", mTempData.getPost().getTid());
					handler.addPostParamete("status", content);
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
									// 解析返回结果
									handlerResult(result);
								}
								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;

							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					handler.setRequest("http://www.sns-host.example:8091/post/repost", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetSetting(mContext);
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * Shows the given view alone in a centred dialog that blurs and lightly dims what lies behind
	 * it. The content view is set after show(). Tapping the view or outside the dialog closes it.
	 */
	private void showImageInDialog(View view) {
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		final AlertDialog dlg = ad.create();
		dlg.setCanceledOnTouchOutside(true);
		Window w = dlg.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		WindowManager.LayoutParams lp = w.getAttributes();
		dlg.onWindowAttributesChanged(lp);
		// x and y zero keep the dialog at the centre set by gravity. dimAmount 0.1 dims the
		// background only slightly.
		lp.x = 0;
		lp.y = 0;
		lp.dimAmount = 0.1f;
		dlg.show();
		dlg.getWindow().setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	/**
	 * Row views cached in the inflated row's tag, so a rebind skips the lookups.
	 */
	class ViewHolder {
		ImageView icon_head,img_post;
		TextView tv_name, tv_time, tv_content, tv_like, tv_comment, tv_forward, tv_fav;
		TextView tv_post_name, tv_post_content;
		LinearLayout layout_post;
		LinearLayout layout_img;
	}

	/**
	 * The default head image is set first, so a recycled view never shows the previous row's
	 * picture while loading. A cache hit is shown at once. A miss starts a GameImageLoader for
	 * this view with the REFRESH_HEAD mode.
	 */
	private void handlerHead(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_HEAD);
				il.execute(url);
			} else {
				icon.setImageBitmap(mUserBitmap);
			}
		}
	}

	/**
	 * Same flow as handlerHead, with the generic icon placeholder and the REFRESH_IMAGE mode. An
	 * empty url leaves only the placeholder.
	 */
	private void handlerImage(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_icon_default"));
		if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_IMAGE);
				il.execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}
}
