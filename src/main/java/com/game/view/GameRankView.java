/*
 * Shows a game leaderboard: a header with the player's rank and game icon, a paged list of
 * entries, a mode switch and a load-more footer. Building the view requests page 1. A successful
 * reply is parsed by Gson into GameRank, and handlerView then refreshes the header and appends the
 * rows on the UI thread. Changing mode clears both lists, the adapter and the page counter, then
 * requests again. Load more raises mPage and appends the next page. A missing user or an "INVALID"
 * reply starts a visitor login through mHandler, whose LOGIN_SUCCESS repeats the request. Row taps
 * map the list position back to an entry and pass its uid to onChooseFriendListener.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.adapter.GameAdapter;
import com.game.adapter.GameRankAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameUserManager;
import com.game.view.GameFriendListView.onChooseFriendListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameRankView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,onRefreshHeadListener {
	private static final String TAG="RankView";
	private View view;
	private Activity mContext;
	private LinearLayout mLayoutError;
	private GameRankAdapter mAdapter;
	private onChooseFriendListener mListener;
	// The 1-based page sent as pageNum. Load more raises it, and a mode switch resets it to 1.
	private int mPage = 1;
	private LinearLayout mLayoutProgress,mLayoutHead, mLayoutGames, mLayoutFoot;
	private GridView mGvGame;
	private ScrollView mScrollView;
	private Bitmap mBitmap,mUserBitmap;
	private ListView mListView;
	// Only the list that matches mType gets rows. A mode switch clears both.
	private ArrayList<GameRank.RankData> mResIntegral = new ArrayList<GameRank.RankData>();
	private ArrayList<GameRank.RankData> mResWave = new ArrayList<GameRank.RankData>();
	private int mType = TYPE_INTEGRAL; // 0 表示积分 ，1表示生存波数。
	private Button mBtnLoadMore;
	private LinearLayout mLayoutLoadMoreProgress;
	// mType is sent as the "type" request field, so these values go over the wire as-is.
	private static final int TYPE_INTEGRAL = 0;
	private static final int TYPE_WAVE = 1;
	private GameImageBitmapCache imageCache;
	private GameUser mUser;

	public GameRankView(Activity context) {
		super(context);
		initView(context);
	}

	public GameRankView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		this.mContext = context;
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		view = LayoutInflater.from(this.mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank"), null);
		addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageCache = GameImageBitmapCache.getInstance();

		mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_scroll"));
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_error"));
		mLayoutError.setOnClickListener(this);
		mListView = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_lv_rank"));
		mLayoutGames = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_games"));
		mGvGame = (GridView) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_gridView"));
		// 初始化list的head和foot
		mLayoutHead = (LinearLayout) inflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_head"), null);
		mLayoutFoot = (LinearLayout) inflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mBtnLoadMore = (Button) mLayoutFoot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mLayoutLoadMoreProgress = (LinearLayout) mLayoutFoot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnLoadMore.setOnClickListener(this);
		// The header takes list position 0 and the footer takes the last position. onItemClick
		// depends on this when it maps positions to entries.
		mListView.addHeaderView(mLayoutHead);
		mListView.addFooterView(mLayoutFoot);
		mListView.setOnItemClickListener(this);
		requestRankListData();
	}

	/**
	 * 请求排行榜列表数据
	 */
	private void requestRankListData() {
		// With no stored user it logs in as a visitor and stops here. mHandler's LOGIN_SUCCESS
		// calls this method again.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser == null) {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, GameMimePage.INSTANCE.mLis);
			return;
		}
		String sid = mUser.getSid();
		// An empty sid is only logged: no request is sent and the error layout is not shown.
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG+"：requestRankListData");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			handler.addPostParamete("gid", GameConfigs.gameId);
			// Each request asks for one page of 10 entries for the current mode.
			handler.addPostParamete("type", mType + "");
			handler.addPostParamete("pageNum", mPage + "");
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.addPostParamete("pageSize", "10");
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerRankListData(result);
						} else {
							showError();
						}
						break;
					default:
						showError();
						break;
					}
				}
			});
			handler.setRequest("http://api.gamecommunity.example:8091/integral/list", HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.log(TAG+"：sid is null");
		}
	}

	// Runs on the HTTP callback thread, so the view update and hiding the progress are posted to
	// the UI thread.
	private void handlerRankListData(byte[] result) {
		Gson gson = new Gson();
		GameAuxiliaryUtils.log(TAG+"："+new String(result));
		final GameRank rank = gson.fromJson(new String(result), GameRank.class);
		if (rank.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handlerView(rank);
					showProgress(false);
				}
			});
		}else if (rank.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, GameMimePage.INSTANCE.mLis);
		}else {
			showError();
		}
	}

	/**
	 * 处理页面显示
	 * 
	 * @param rank
	 */
	private void handlerView(GameRank rank) {
		// Runs on every successful page, so the header is rewritten and the checkbox listener is
		// replaced each time.
		GameRank.RankInfo info = rank.getInfo();
		ImageView icon_game = (ImageView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_icon_game"));
		ImageView icon_head = (ImageView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_avatar_game"));
		TextView tv_game_name = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_game_name"));
		TextView tv_rank = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_rank"));
		LinearLayout layout_model = (LinearLayout) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_model"));
		TextView tv_integral = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_integral"));
		TextView tv_count = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_count"));
		CheckBox cb_model = (CheckBox) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_cb_model"));
		final TextView tv_model = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_model"));
		
		//当允许切换排行模式的时候，显示模式切换，隐藏玩家总数
		if(GameConfigs.openRank){
			layout_model.setVisibility(View.VISIBLE);
			tv_count.setVisibility(View.GONE);
		}else {
			layout_model.setVisibility(View.GONE);
			tv_count.setVisibility(View.VISIBLE);
		}
		cb_model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					mType=TYPE_WAVE;
					tv_model.setText("生存模式");
				}else {
					mType=TYPE_INTEGRAL;
					tv_model.setText("积分模式");
				}
				mResIntegral.clear();
				mResWave.clear();
				// Setting the adapter to null makes the next handlerView build a new adapter over
				// the newly selected list and mode.
				mAdapter=null;
				mPage=1;
				showProgress(true);
				requestRankListData();
			}
		});
		tv_game_name.setText(info.getName());
		tv_rank.setText(info.getRank() + "");
		tv_count.setText("共"+info.getCount()+"个玩家");
		// The score line depends on the mode: integral mode uses the configured rankName prefix,
		// and wave mode shows the wave count.
		if (mType == TYPE_INTEGRAL) {
			tv_integral.setText(GameConfigs.rankName+info.getIntegral());
		} else {
			tv_integral.setText("生存波数："+info.getWave());
		}
		handlerImage(icon_game, info);
		handlerHead(icon_head, info);
		// Pages are appended, and the first page creates the adapter over the list. For example,
		// page 1 gives 10 rows; after load more, page 2 adds 10 to the same list and
		// notifyDataSetChanged shows 20.
		if (mType == TYPE_INTEGRAL) {
			mResIntegral.addAll(rank.getData());
			if (mAdapter == null) {
				mAdapter = new GameRankAdapter(mContext, mResIntegral, mType);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mResWave.addAll(rank.getData());
			if (mAdapter == null) {
				mAdapter = new GameRankAdapter(mContext, mResWave, mType);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	// Shows the default head first, then uses a cached bitmap if there is one, or else loads the
	// avatar asynchronously with the REFRESH_HEAD code. An empty URL keeps the default.
	private void handlerHead(ImageView icon_head, GameRank.RankInfo info) {
		icon_head.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		String url = info.getAvatar();
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = imageCache.getBitmap(url);
			if (mUserBitmap == null) {
				GameImageLoader imageLoader = new GameImageLoader(icon_head, mContext, GameConfigs.REFRESH_HEAD);
				imageLoader.execute(url);
			} else {
				icon_head.setImageBitmap(mUserBitmap);
			}
		}
	}
	
	/**
	 * dp 转 px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0,
		// which becomes 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 处理图片
	 * 
	 * @param height
	 * @param width
	 * @param list_game
	 */
	private void handlerImages(int height, int width, ArrayList<Games.Game> list_game) {
		if (list_game == null || list_game.size() == 0)
			return;
		// Sizes the grid to one column per game, with a width of count times the column width. For
		// example, 4 games at 100 px give a 400 px wide grid with 4 columns and no stretching.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mGvGame.getLayoutParams();
		linearParams.height = LayoutParams.FILL_PARENT;
		linearParams.width = list_game.size() * width;
		mGvGame.setLayoutParams(linearParams);
		mGvGame.setNumColumns(list_game.size());
		mGvGame.setColumnWidth(width);
		mGvGame.setStretchMode(GridView.NO_STRETCH);
		GameAdapter mAdapter = new GameAdapter(mContext, list_game);
		mGvGame.setAdapter(mAdapter);
		// Scrolls the page back to the top before showing the games strip.
		mScrollView.smoothScrollTo(0, 0);
		mLayoutGames.setVisibility(View.VISIBLE);
		mGvGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	// Works like handlerHead but for the game icon: default drawable, then cache, then an async
	// load with REFRESH_IMAGE.
	private void handlerImage(ImageView icon, GameRank.RankInfo info) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_icon_default"));
		String url = info.getIcon();
		if (!TextUtils.isEmpty(url)) {
			mBitmap = imageCache.getBitmap(url);
			if (mBitmap == null) {
				GameImageLoader imageLoader = new GameImageLoader(icon, mContext, GameConfigs.REFRESH_IMAGE);
				imageLoader.execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}

	// Replaces the content and progress with the error layout. Tapping it retries through onClick.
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

	// false restores the content and the load-more button after a load. true hides the content
	// behind the full-screen progress.
	private void showProgress(final boolean loading) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					mBtnLoadMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_FAIL:
				showError();
				break;
			case GameConfigs.LOGIN_SUCCESS:
				requestRankListData();
				break;
			// Message code 2 only puts the load-more footer back to its button state.
			case 2:
				mBtnLoadMore.setVisibility(View.VISIBLE);
				mLayoutLoadMoreProgress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_layout_error")) {
			showProgress(true);
			requestRankListData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")) {
			// The footer stays in its progress state until a successful load calls
			// showProgress(false). A failure instead hides the whole scroll view behind the error
			// layout.
			mBtnLoadMore.setVisibility(View.GONE);
			mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
			mPage += 1;
			requestRankListData();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener == null)
			return;
		// Ignores taps on the header (position 0) and the footer (the last position). Entries are
		// offset by the header; for example, position 3 maps to list index 2.
		if (position == 0 || position == parent.getCount() - 1)
			return;
		if (mType == TYPE_INTEGRAL) {
			mListener.onChoose(mResIntegral.get(position - 1).getUid());
		} else {
			mListener.onChoose(mResWave.get(position - 1).getUid());
		}
	}
	/**
	 * 设置排行项点击时的监听器
	 */
	public void setOnChooseFriendsListener(onChooseFriendListener listener) {
		this.mListener = listener;
	}

	// Redraws the rows from the current list without requesting new data.
	@Override
	public void onRefresh() {
		mAdapter.notifyDataSetChanged();
	}
}
