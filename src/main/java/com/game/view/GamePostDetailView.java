/*
 * Shows one post, picked by a tid, with a header holding the author, text, image and any reposted
 * post, and below it a paged list that switches between forwards, comments and likes. Building the
 * view starts a chain of loads: the post query fills the header, then the first comment page is
 * requested. Each list reply is appended on the UI thread and shown through a newly built adapter.
 * Every request needs a stored user with a non-empty sid. A missing user or an INVALID result
 * opens the visitor login, whose handler restarts loading. Like, favourite, comment and forward
 * post to the server and report through one shared result handler that reads mValue.
 */
package com.game.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.adapter.GamePostDetailCommentAdapter;
import com.game.adapter.GamePostDetailLikeAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePostComment;
import com.game.bean.GamePostLike;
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
import com.game.view.GameFriendListView.onChooseFriendListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Acts as its own click, radio-change and scroll listener, so each callback tells events apart by
 * comparing view or checked ids with ids resolved by resource name at call time.
 */
public class GamePostDetailView extends LinearLayout implements
		OnClickListener, OnCheckedChangeListener, OnScrollListener {

	/**
	 * Prefix for every log line this view writes through GameAuxiliaryUtils.log.
	 */
	private static final String TAG = "PostDetailView";

	/**
	 * Tab codes held in mType and switched on by initData; they choose the request, the page
	 * counter and the row list that paging works on.
	 */
	private static final int TAG_FORWAD = 0;

	private static final int TAG_COMMEND = 1;

	private static final int TAG_LIKE = 2;

	private Activity mContext;

	/**
	 * Tab whose list is shown and paged. initData sets it only after the user and network checks
	 * pass, so a failed check leaves the previous tab for the next load-more click.
	 */
	private int mType = TAG_COMMEND;

	private View view;

	/**
	 * Hold the bitmap last looked up in the cache by handlerImage and handlerHead; each lookup
	 * overwrites them.
	 */
	private Bitmap mBitmap, mUserBitmap;

	private GameImageBitmapCache ibc;

	/**
	 * Id of the post shown, sent as tid by the post query and the three list requests; the
	 * constructor that takes an AttributeSet leaves it null.
	 */
	private String mTid;

	/**
	 * Parsed post query reply. Besides the post fields it carries the result status that
	 * handlerPostResult and the login handler check, and its counts are raised in place when a
	 * like or comment succeeds.
	 */
	private GamePosts.Data mPostData;

	/**
	 * Fetched again from GameUserManager at the start of each load or action, so the sid sent is
	 * the one stored at that moment.
	 */
	private GameUser mUser;

	/**
	 * One-based page numbers for the three lists, each sent as pageNum with a page size of 10. The
	 * load-more button raises only the active tab's counter, and the show methods reset the other
	 * two to 1.
	 */
	private int mPageComment = 1, mPageForward = 1, mPageLike = 1;

	private Button mBtnMore;

	/**
	 * Footer spinner shown while a further page loads, full-page progress, error page that retries
	 * on click, and the list header that holds the post.
	 */
	private LinearLayout mLayoutProfressLoadMore, mLayoutProgress, mLayoutError,mLayoutPostDetailHead;

	private RelativeLayout mLayoutContent;
	
	/**
	 * Copy of the tab bar kept above the list, shown by the scroll callbacks once the header row
	 * has scrolled out of view.
	 */
	private LinearLayout mLayoutTop;

	private ListView mlvPost;

	/**
	 * Comment rows, appended page by page and cleared when another tab is shown.
	 */
	private ArrayList<GamePostComment.Data> mComments = new ArrayList<GamePostComment.Data>();

	/**
	 * Forward rows use the same row type and adapter class as comments.
	 */
	private ArrayList<GamePostComment.Data> mForwards = new ArrayList<GamePostComment.Data>();

	/**
	 * Like rows, appended page by page and cleared when another tab is shown.
	 */
	private ArrayList<GamePostLike.Data> mLikes = new ArrayList<GamePostLike.Data>();

	/**
	 * Rebuilt over mComments or mForwards on every page that arrives.
	 */
	private GamePostDetailCommentAdapter mCommentsAdapter;

	private GamePostDetailLikeAdapter mLikesAdapter;

	private onChooseFriendListener mListener;

	/**
	 * The two tab bars, one in the header row and one pinned at the top; both report to
	 * onCheckedChanged.
	 */
	private RadioGroup group, groupShow;

	/**
	 * Header and pinned copies of the three tab buttons. initHeadData, handlerResult and the show
	 * methods update both sets, so their labels and sizes match.
	 */
	private RadioButton mRbForward, mRbComment, mRbLike, mRbForwardTop, mRbCommentTop, mRbLikeTop;

	boolean isShow = false;

	// Result of the login prompt: load the post until it has loaded, then reload the current list;
	// or show the error page
	private Handler mUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				if (mPostData == null || !mPostData.getResult().equals("SUCCESS"))
					initPostData();
				else
					initData(mType);
				break;
			case GameConfigs.LOGIN_FAIL:
				showError();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Layout-inflation constructor; mTid is not set here, so it is still null when initView starts
	 * the post query.
	 */
	public GamePostDetailView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The tid is stored before initView runs, because initView ends by requesting the post that
	 * uses it.
	 */
	public GamePostDetailView(Activity context, String tid) {
		super(context);
		this.mTid = tid;
		initView(context);
	}
	
	/**
	 * The listener gets the author's uid when the header's author area is tapped; with none set,
	 * the tap does nothing.
	 */
	public void setOnChooseFriendListener(onChooseFriendListener lis) {
		this.mListener = lis;
	}

	/**
	 * Inflates the page into this view, builds the list header and footer, wires the listeners,
	 * then starts the post load. The findViewById calls on this view depend on the addView below
	 * having attached the inflated layout first.
	 */
	private void initView(Activity context) {
		mContext = context;
		view = LayoutInflater
				.from(mContext)
				.inflate(
						GameMResource.getIdByName(mContext, "layout",
								"game_layout_post_detail"), null);
		this.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ibc = GameImageBitmapCache.getInstance();

		mLayoutPostDetailHead = (LinearLayout) LayoutInflater
				.from(mContext)
				.inflate(
						GameMResource.getIdByName(mContext, "layout",
								"game_layout_post_detail_head"), null);
		// Footer taken from the rank layout: a load-more button and a spinner that takes its place
		// while the next page loads.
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

		mLayoutTop = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_post_detail_head_layout_main_radio_top"));

		mLayoutContent = (RelativeLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_post_detail_layout_content"));
		mLayoutProgress = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_post_detail_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_post_detail_layout_error"));
		mLayoutError.setOnClickListener(this);
		mlvPost = (ListView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_post_detail_lv_post"));

		// Header and footer are added before any adapter is set, which older Android releases
		// require. As list rows they count in firstVisibleItem, and the header takes position 0.
		mlvPost.addHeaderView(mLayoutPostDetailHead);
		mlvPost.addFooterView(foot);
		mlvPost.setOnScrollListener(this);

		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_forward"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_commend"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_fav")).setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_like")).setOnClickListener(this);

		mRbForward = (RadioButton) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_forward_choose"));
		mRbComment = (RadioButton) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_comment_choose"));
		mRbLike = (RadioButton) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_like_choose"));

		mRbForwardTop = (RadioButton) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_post_detail_head_forward_choose_top"));
		mRbCommentTop = (RadioButton) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_post_detail_head_comment_choose_top"));
		mRbLikeTop = (RadioButton) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_post_detail_head_like_choose_top"));

		group = (RadioGroup) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_post_detail_head_main_radio"));
		group.setOnCheckedChangeListener(this);

		groupShow = (RadioGroup) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_post_detail_head_main_radio_top"));
		groupShow.setOnCheckedChangeListener(this);

		// Network work begins here, so building the view already starts the load.
		initPostData();
	}

	/**
	 * Fills the list header from mPostData. It is called only after a SUCCESS post result, so
	 * mPostData is non-null here.
	 */
	private void initHeadData() {
		ImageView iv_head = (ImageView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_icon_head"));
		handlerHead(iv_head, mPostData.getAvatar());
		mLayoutPostDetailHead
				.findViewById(
						GameMResource.getIdByName(mContext, "id",
								"game_post_detail_head_layout"))
				.setOnClickListener(this);

		TextView tv_name = (TextView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_tv_name"));
		TextView tv_time = (TextView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_tv_time"));
		TextView tv_content = (TextView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_tv_content"));
		LinearLayout layout_img = (LinearLayout) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_layout_img"));

		ImageView head_img = (ImageView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_img"));

		tv_name.setText(mPostData.getNickname());
		tv_time.setText(GameTimeRender.formatDate(mPostData.getUpdated()));
		tv_content.setText(mPostData.getContent());
		// The image block is shown only for a non-empty image url and collapsed otherwise, so
		// posts without a picture leave no empty space.
		String post_img = mPostData.getImg();
		if (!TextUtils.isEmpty(post_img)) {
			layout_img.setVisibility(View.VISIBLE);
			handlerImage(head_img, post_img);
		} else {
			layout_img.setVisibility(View.GONE);
		}

		LinearLayout layout_post = (LinearLayout) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_layout_post"));
		ImageView img_post = (ImageView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_img_post"));
		TextView tv_post_name = (TextView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_tv_post_name"));
		TextView tv_post_content = (TextView) mLayoutPostDetailHead
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_tv_post_content"));
		// A non-null nested post marks this post as a repost. Its author, written after an @, and
		// its text are shown in an inset.
		GamePosts.Data post = mPostData.getPost();
		if (post != null) {
			layout_post.setVisibility(View.VISIBLE);
			tv_post_name.setText("@" + post.getNickname());
			tv_post_content.setText(post.getContent());
			handlerImage(img_post, post.getImg());
		} else {
			layout_post.setVisibility(View.GONE);
		}

		// Each label is the count, a space and the tab word. For example, a like count of 4 gives
		// a label starting with "4 " on both the header and the pinned like button.
		int forward_count = mPostData.getRepostCount();
		int comment_count = mPostData.getCommentCount();
		int like_count = mPostData.getLikeCount();
		mRbForward.setText(forward_count + " 转发");
		mRbComment.setText(comment_count + " 评论");
		mRbLike.setText(like_count + " 赞");

		mRbForwardTop.setText(forward_count + " 转发");
		mRbCommentTop.setText(comment_count + " 评论");
		mRbLikeTop.setText(like_count + " 赞");
	}

	/**
	 * Shows the default picture, then either the cached bitmap for the url or, on a cache miss,
	 * starts an async GameImageLoader with the image refresh code. An empty url leaves the default
	 * picture.
	 */
	private void handlerImage(ImageView icon, final String url) {

		// Set before the lookup so the view shows the default and not an earlier picture while the
		// new one loads.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable",
				"game_led_default"));
		if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext,
						GameConfigs.REFRESH_IMAGE);
				il.execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}

	/**
	 * Entry point for loading or reloading the whole page. With no stored user it opens the
	 * visitor login, whose success path calls back here. With no network it shows the settings
	 * prompt and the error page, which retries on click.
	 */
	private void initPostData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestPost();
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}

	}

	/**
	 * Asks the server for the post. A 200 reply with a body goes to handlerPostResult and any
	 * other code shows the error page. A 200 with an empty body changes nothing, and an empty sid
	 * only logs.
	 */
	private void requestPost() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestPost");

			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("tid", mTid);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.setCache(CacheType.NOCACHE);

			handler.setHttpHandlerListener(new HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerPostResult(result);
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
			handler.setRequest("http://social.example:8091/post/query",
					HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	/**
	 * Loads the current page of the given tab after the same user and network checks as
	 * initPostData. Here a missing network shows only the settings prompt, without the error page.
	 * The type is recorded and the request picked by it.
	 */
	private void initData(int type) {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				// Full-page progress hides the list even during a load-more; the reply's
				// showProgress(false) brings the list back together with the footer button.
				showProgress(true);
				mType = type;
				switch (type) {
				case TAG_FORWAD:
					requestForwardList();
					break;
				case TAG_COMMEND:
					requestCommendList();
					break;
				case TAG_LIKE:
					requestLikeList();
					break;
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}

	}

	/**
	 * Requests one comment page: pageNum is mPageComment and pageSize is fixed at 10. On a 200
	 * with a body, progress is cleared before parsing; any other code shows the error page.
	 */
	private void requestCommendList() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestMsgList");

			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("tid", mTid);
			handler.addPostParamete("gid", GameConfigs.gameId);
			// The counter is sent as text, for example page 3 goes out as "3".
			handler.addPostParamete("pageNum", mPageComment + "");
			handler.addPostParamete("pageSize", "10");
			handler.setCache(CacheType.NOCACHE);

			handler.setHttpHandlerListener(new HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerCommendResult(result);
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
			handler.setRequest("http://social.example:8091/post/commentlist",
					HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	/**
	 * Same request shape as requestCommendList, for forwards and paged by mPageForward.
	 */
	private void requestForwardList() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestForwardList");

			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("tid", mTid);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("pageNum", mPageForward + "");
			handler.addPostParamete("pageSize", "10");
			handler.setCache(CacheType.NOCACHE);

			handler.setHttpHandlerListener(new HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerForwardResult(result);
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
			handler.setRequest("http://social.example:8091/post/post_repostlist",
					HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	/**
	 * Same request shape as requestCommendList, for likes and paged by mPageLike.
	 */
	private void requestLikeList() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestLikeList");

			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("tid", mTid);
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("pageNum", mPageLike + "");
			handler.addPostParamete("pageSize", "10");
			handler.setCache(CacheType.NOCACHE);

			handler.setHttpHandlerListener(new HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerLikeResult(result);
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
			handler.setRequest("http://social.example:8091/post/postLikes",
					HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	/**
	 * Parses a comment page. On SUCCESS the rows are appended and shown; on INVALID the visitor
	 * login opens; any other result shows the error page. List and adapter changes are posted to
	 * the UI thread through runOnUiThread.
	 */
	private void handlerCommendResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostComment comment = gson.fromJson(new String(result),
				GamePostComment.class);
		if (comment.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + comment.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Appending keeps earlier pages, for example after pages 1 and 2 of ten rows
					// each the list holds 20. A new adapter over the same list is set each time.
					mComments.addAll(comment.getData());
					mCommentsAdapter = new GamePostDetailCommentAdapter(
							mContext, mComments);
					mlvPost.setAdapter(mCommentsAdapter);
					// showCommend resets the forward and like pages and clears their rows, so only
					// the comment tab keeps paging state.
					showCommend();
					showProgress(false);
				}
			});
		} else if (comment.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Same flow as handlerCommendResult for forwards, which reuse the comment row type and adapter
	 * class.
	 */
	private void handlerForwardResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostComment comment = gson.fromJson(new String(result),
				GamePostComment.class);
		if (comment.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + comment.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mForwards.addAll(comment.getData());
					mCommentsAdapter = new GamePostDetailCommentAdapter(
							mContext, mForwards);
					mlvPost.setAdapter(mCommentsAdapter);
					showForward();
					showProgress(false);
				}
			});
		} else if (comment.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Same flow as handlerCommendResult for likes, shown through the like adapter.
	 */
	private void handlerLikeResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostLike likes = gson
				.fromJson(new String(result), GamePostLike.class);
		if (likes.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + likes.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLikes.addAll(likes.getData());
					mLikesAdapter = new GamePostDetailLikeAdapter(mContext,
							mLikes);
					mlvPost.setAdapter(mLikesAdapter);
					showLike();
					showProgress(false);
				}
			});
		} else if (likes.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Code of the last action button pressed. It is set before the request so handlerResult knows
	 * which message to show and which count to raise.
	 */
	private int mValue = 0;

	/**
	 * Dispatches by view id. Load more swaps the footer button for its spinner, raises the active
	 * tab's page and reloads that tab. Forward needs a logged-in account that is not a visitor;
	 * comment, favourite and like need only a login; otherwise a toast asks the user to log in.
	 * The author area passes the uid to the listener, and the error page reloads from the post
	 * query.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_btn_more")) {
			mBtnMore.setVisibility(View.GONE);
			mLayoutProfressLoadMore.setVisibility(View.VISIBLE);
			// Only the active tab's counter moves. For example, on the comment tab at page 1 a
			// click requests page 2, and the reply is appended after the first ten rows.
			if (mType == TAG_COMMEND) {
				mPageComment++;
			} else if (mType == TAG_FORWAD) {
				mPageForward++;
			} else if (mType == TAG_LIKE) {
				mPageLike++;
			}
			initData(mType);
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_forward")) {
			boolean hasLogin = GameUserManager.hasLogin(mContext);
			boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
			if (hasLogin && !isVisitor) {
				mValue = GameConfigs.HANDLER_FORWARD;
				handlerForworad();
			} else {
				GameAuxiliaryUtils.toast(mContext, "请登录后重试");
			}
 		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_commend")) {
			boolean hasLogin = GameUserManager.hasLogin(mContext);
			if (hasLogin) {
				mValue = GameConfigs.HANDLER_COMMENT;
				handlerComment();
			} else {
				GameAuxiliaryUtils.toast(mContext, "请登录后重试");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_fav")) {
			boolean hasLogin = GameUserManager.hasLogin(mContext);
			if (hasLogin) {
				mValue = GameConfigs.HANDLER_FAV;
				handlerFav();
			} else {
				GameAuxiliaryUtils.toast(mContext, "请登录后重试");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_like")) {
			boolean hasLogin = GameUserManager.hasLogin(mContext);
			if (hasLogin) {
				mValue = GameConfigs.HANDLER_LIKE;
				handlerLike();
			} else {
				GameAuxiliaryUtils.toast(mContext, "请登录后重试");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_layout")) {
			if (mListener != null) {
				mListener.onChoose(mPostData.getUid());
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_layout_error")) {
			// Progress is shown first so the error page goes away while the retry runs.
			showProgress(true);
			initPostData();
		}
	}

	/**
	 * Sends a like for the loaded post, using mPostData's tid rather than mTid. Success goes
	 * through handlerResult. A non-200 code shows a failure toast instead of the error page, so
	 * the post stays on screen.
	 */
	private void handlerLike() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：handlerLike");

					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("tid", mPostData.getTid());
					handler.setCache(CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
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
					handler.setRequest("http://social.example:8091/post/like",
							HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * Same request shape as handlerLike, sent to the favourite endpoint; the reply also goes
	 * through handlerResult.
	 */
	private void handlerFav() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：handlerFav");

					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("tid", mPostData.getTid());
					handler.setCache(CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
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
					handler.setRequest("http://social.example:8091/post/fav",
							HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * Opens a comment dialog. Send with empty text shows a toast and keeps the dialog open; with
	 * text it closes the dialog, then posts the comment. Cancel only closes it.
	 */
	private void handlerComment() {
		RelativeLayout layout_comment = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(
						GameMResource.getIdByName(mContext, "layout",
								"game_layout_edit_dialog"), null, false);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext,
				"发评论", layout_comment, "", "", "", null);
		dialog.show();
		final EditText et_content = (EditText) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_et_content"));
		et_content.setHint("写评论...");
		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_ok_send")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = et_content.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							dialog.dismiss();
							requestComment(content);
						} else {
							GameAuxiliaryUtils.toast(mContext, "请输入评论内容");
						}
					}
				});
		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_cancel_send")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Posts the comment text for the loaded post after the user, network and sid checks.
	 * handlerResult raises the comment count; the comment list is not reloaded.
	 */
	private void requestComment(String content) {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：requestComment");

					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("tid", mPostData.getTid());
					handler.addPostParamete("comment", content);
					handler.setCache(CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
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
					handler.setRequest("http://social.example:8091/post/comment",
							HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * Opens a forward dialog that previews the post, with its author's name and text. Send with
	 * empty text falls back to a fixed forward message, so a click always sends a forward. Cancel
	 * only closes it.
	 */
	private void handlerForworad() {
		RelativeLayout layout_comment = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(
						GameMResource.getIdByName(mContext, "layout",
								"game_layout_edit_dialog"), null, false);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext,
				"转发帖子", layout_comment, "", "", "", null);
		dialog.show();

		String head = mPostData.getAvatar();
		String image = mPostData.getImg();
		final EditText et_content = (EditText) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_et_content"));
		et_content.setHint("说说分享心得...");
		LinearLayout layout_forward = (LinearLayout) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_layout_forward"));
		View line = layout_comment.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_edit_dialog_line"));
		layout_forward.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		ImageView iv_img = (ImageView) layout_comment.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_edit_dialog_ll_image"));
		// The preview uses the post picture when there is one and the author's avatar otherwise,
		// each over its own default picture.
		if(!TextUtils.isEmpty(image)){
			handlerImage(iv_img, image);
		}else{
			handlerHead(iv_img, head);
		}
		
		TextView tv_name = (TextView) layout_comment.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_edit_dialog_tv_name"));
		TextView tv_content = (TextView) layout_comment
				.findViewById(GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_tv_forward_content"));
		String name = mPostData.getNickname();
		String content = mPostData.getContent();
		tv_name.setText("@" + name);
		tv_content.setText(content);

		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_ok_send")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = et_content.getText().toString();
						if (TextUtils.isEmpty(content)) {
							content = "转发帖子";
						}
						// The request is started and the dialog closed on the same click, before
						// any reply arrives.
						requestForworad(content);
						dialog.dismiss();
					}
				});
		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_cancel_send")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Posts the forward with the text as the status field. Its only visible result is a toast,
	 * since handlerResult changes no count for forwards.
	 */
	private void requestForworad(String content) {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：requestForworad");

					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParamete("sid", sid);
					handler.addPostParamete("gid", GameConfigs.gameId);
					handler.addPostParamete("tid", mPostData.getTid());
					handler.addPostParamete("status", content);
					handler.setCache(CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + new String(result));
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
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
					handler.setRequest("http://social.example:8091/post/repost",
							HttpRequestType.POST);
					handler.execute();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		}
	}

	/**
	 * Parses the post reply straight into GamePosts.Data. On SUCCESS it fills the header and
	 * requests the first comment page. On INVALID it opens the visitor login, whose success path
	 * calls initPostData again because the stored result is not SUCCESS.
	 */
	private void handlerPostResult(byte[] result) {
		GameAuxiliaryUtils.log(TAG + "：" + new String(result));
		Gson gson = new Gson();
		mPostData = gson.fromJson(new String(result), GamePosts.Data.class);
		if (mPostData.getResult().equals("SUCCESS")) {
			initHeadData();
			initData(TAG_COMMEND);
		} else if (mPostData.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Handles the reply of any of the four actions and chooses by mValue. On SUCCESS it shows a
	 * toast for that action; like and comment also raise the stored count and both button labels
	 * on the UI thread. INVALID opens the visitor login, and other results show a failure toast.
	 */
	private void handlerResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostResult pr = gson.fromJson(new String(result),
				GamePostResult.class);
		if (pr.getResult().equals("SUCCESS")) {
			String msg = "";
			switch (mValue) {
			case GameConfigs.HANDLER_LIKE:
				msg = "赞成功";
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Counts rise locally. For example, a like count of 7 becomes 8 on
						// mPostData and on both like labels, without fetching the post again.
						int count_like = mPostData.getLikeCount();
						mPostData.setLikeCount(count_like + 1);
						mRbLike.setText((count_like + 1) + " 赞");
						mRbLikeTop.setText((count_like + 1) + " 赞");
					}
				});
				break;
			case GameConfigs.HANDLER_COMMENT:
				msg = "评论成功";
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int count_comment = mPostData.getCommentCount();
						mPostData.setCommentCount(count_comment + 1);
						mRbComment.setText((count_comment + 1) + " 评论");
						mRbCommentTop.setText((count_comment + 1) + " 评论");
					}
				});
				break;
			case GameConfigs.HANDLER_FORWARD:
				msg = "转发成功";
				break;
			case GameConfigs.HANDLER_FAV:
				msg = "收藏成功";
				break;
			}
			GameAuxiliaryUtils.toast(mContext, msg);
		} else if (pr.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "",
					GameConfigs.LOGIN_VISITOR, null);
		} else {
			GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
		}
	}

	/**
	 * Works like handlerImage but for avatars, with the default head picture and the head refresh
	 * code.
	 */
	private void handlerHead(ImageView icon, final String url) {

		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable",
				"game_default_head"));
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext,
						GameConfigs.REFRESH_HEAD);
				il.execute(url);
			} else {
				icon.setImageBitmap(mUserBitmap);
			}
		}
	}

	/**
	 * Switches between full-page progress and content on the UI thread, and hides the error page
	 * either way. Hiding progress also restores the footer's load-more button and hides its
	 * spinner, undoing what the load-more click set.
	 */
	private void showProgress(final boolean show) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!show) {
					mLayoutContent.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutProfressLoadMore.setVisibility(View.GONE);

				} else {
					mLayoutContent.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Shows only the error page; tapping it reloads through onClick.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLayoutContent.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Ids from both tab bars map to the same tab, so either bar works. The tab's load starts
	 * first. The show method then clears the other tabs' rows and resets their pages before the
	 * reply arrives.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_forward_choose")) {
			initData(TAG_FORWAD);
			showForward();
		} else if (checkedId == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_comment_choose")) {
			initData(TAG_COMMEND);
			showCommend();
		} else if (checkedId == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_like_choose")) {
			initData(TAG_LIKE);
			showLike();
		} else if (checkedId == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_forward_choose_top")) {
			initData(TAG_FORWAD);
			showForward();
		} else if (checkedId == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_comment_choose_top")) {
			initData(TAG_COMMEND);
			showCommend();
		} else if (checkedId == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_like_choose_top")) {
			initData(TAG_LIKE);
			showLike();
		}
	}

	/**
	 * Enlarges the like buttons in both bars (16 against 14) and drops the forward and comment
	 * paging state. The like rows and page are kept, since load-more appends to them.
	 */
	private void showLike() {
		mRbLike.setTextSize(16);
		mRbComment.setTextSize(14);
		mRbForward.setTextSize(14);
		mRbLikeTop.setTextSize(16);
		mRbCommentTop.setTextSize(14);
		mRbForwardTop.setTextSize(14);
		mPageForward = mPageComment = 1;
		if(mForwards != null && mForwards.size() != 0){
			mForwards.clear();
		}
		if(mComments != null && mComments.size() != 0){
			mComments.clear();
		}
	}

	/**
	 * Enlarges the comment buttons and drops the forward and like paging state, keeping the
	 * comment rows for appending.
	 */
	private void showCommend() {
		mRbComment.setTextSize(16);
		mRbForward.setTextSize(14);
		mRbLike.setTextSize(14);
		mRbCommentTop.setTextSize(16);
		mRbForwardTop.setTextSize(14);
		mRbLikeTop.setTextSize(14);
		mPageForward = mPageLike = 1;
		if(mForwards != null && mForwards.size() != 0){
			mForwards.clear();
		}
		if(mLikes != null && mLikes.size() != 0){
			mLikes.clear();
		}
	}

	/**
	 * Enlarges the forward buttons and drops the comment and like paging state, keeping the
	 * forward rows for appending.
	 */
	private void showForward() {
		mRbForward.setTextSize(16);
		mRbComment.setTextSize(14);
		mRbLike.setTextSize(14);
		mRbForwardTop.setTextSize(16);
		mRbCommentTop.setTextSize(14);
		mRbLikeTop.setTextSize(14);
		mPageComment = mPageLike = 1;
		if(mComments != null && mComments.size() != 0){
			mComments.clear();
		}
		if(mLikes != null && mLikes.size() != 0){
			mLikes.clear();
		}
	}

	/**
	 * First visible row from the latest onScroll, read by onScrollStateChanged when scrolling
	 * settles.
	 */
	private int firstVisibleItem;

	/**
	 * Hides the pinned tab bar during any scroll as soon as the header row at position 0 shows
	 * again.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if ((firstVisibleItem < 1) && (mLayoutTop.getVisibility() == View.VISIBLE)) {
			mLayoutTop.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Shows the pinned bar only when scrolling goes idle or flings with the header off screen, for
	 * example first visible row 3. Touch scrolling returns early, so the bar does not appear
	 * mid-drag. The hide branch repeats the onScroll check.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			return;
		} else if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				|| (scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
			if (firstVisibleItem > 0) {
				if (mLayoutTop.getVisibility() == View.GONE) {
					mLayoutTop.setVisibility(View.VISIBLE);
				}
			} else if ((firstVisibleItem < 1) && (mLayoutTop.getVisibility() == View.VISIBLE)) {
				mLayoutTop.setVisibility(View.GONE);
			}
		}
	}
}
