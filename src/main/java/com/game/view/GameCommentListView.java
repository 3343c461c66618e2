/*
 * Shows a paged list of comments fetched from the server, either the current user's own or another
 * user's selected by uid, with a count header and a load-more footer. Construction inflates the
 * layout and calls initData. initData logs in as a visitor when no session is stored, and
 * otherwise requests page mPage with ten items per page. Each successful page is appended to
 * mComments and shown through one adapter. A network failure or an unknown result switches to an
 * error layout, and clicking it retries. mPage, mComments and mAdapter persist for the life of the
 * view and only grow.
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

import com.game.adapter.GameCommentAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameComment;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameCommentListView extends LinearLayout implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView mlvComments;

	private Activity mContext;
	private View view;
	private Button mBtnMore; 
	private LinearLayout mLayoutProfressLoadMore;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	private TextView mTvCommentCount;
	/**
	 * Page number sent as pageNum, starting at 1. Only the load-more button raises it and nothing
	 * resets it, so a retry after an error asks for the same page again.
	 */
	private int mPage = 1;
	private GameCommentAdapter mAdapter;
	private GameUser mUser;
	/**
	 * Holds every page received so far. The adapter is built over this list, so later pages reach
	 * the screen by being appended here and then notified.
	 */
	private ArrayList<GameComment.Data> mComments = new ArrayList<GameComment.Data>();
	private static final String TAG = "CommentListView";
	/**
	 * When empty, the request carries no uid, and the header is labelled as the user's own
	 * comments.
	 */
	private String mUid;	//用于获取用户评论使用
	public GameCommentListView(Activity context,AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	public GameCommentListView(Activity context,String uid){
		super(context);
		this.mUid = uid;
		initView(context);
	}
	
	private void initView(Activity context) {
		mContext = context;
		
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_comment_list"), null);
		this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mlvComments = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_commend_list_lv_comments"));
		
		// The footer holds the load-more button and its inline progress, which onClick and
		// showProgress switch between.
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mLayoutProfressLoadMore = (LinearLayout) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		mlvComments.addFooterView(foot);
		
		// The root of the header layout is cast to TextView, so that layout's top-level view must
		// be a TextView.
		mTvCommentCount = (TextView) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_show_head"), null);
		mlvComments.addHeaderView(mTvCommentCount);
		
		
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_commend_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_commend_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		mlvComments.setOnItemClickListener(this);
		
		initData();
	}
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if(mUser != null){
			if (!GameAuxiliaryUtils.checkNetState(mContext)){
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			}else {
				requestCommentList();
			}
		}else{
			// With no stored user, a visitor login starts, and its result comes back to
			// mUserInfoHandler, which calls initData again on success.
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler,"","",GameConfigs.LOGIN_VISITOR,null);
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * builds the view. LOGIN_SUCCESS reruns initData, which then finds the stored user and
	 * requests the current page.
	 */
	private Handler mUserInfoHandler = new Handler(){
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
	
	
	
	/**
	 * 请求评论列表
	 */
	private void requestCommentList(){
		String sid = mUser.getSid();
		if(!TextUtils.isEmpty(sid)){
			GameAuxiliaryUtils.log(TAG+"：requestCommentList");
			
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParamete("sid", sid);
			if(!TextUtils.isEmpty(mUid)){
				handler.addPostParamete("uid", mUid);
			}
			handler.addPostParamete("pageNum", mPage+"");
			// Page size is fixed at 10; for example, mPage 3 sends pageNum=3 with pageSize=10.
			handler.addPostParamete("pageSize", "10");
			handler.addPostParamete("gid", GameConfigs.gameId);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int code, String statusLine, byte[] data) {
					switch(code){
					case HttpURLConnection.HTTP_OK:
						// A 200 with no body returns without changing the views, so any visible
						// spinner stays on screen.
						if(data == null || data.length == 0) return;
						showProgress(false);
						handlerCommentList(data);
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
			handler.setRequest("http://www.gameservice.example:8091/post/postList", HttpHandler.HttpRequestType.POST);
			handler.execute();
		}else{
			GameAuxiliaryUtils.log(TAG+"：sid is null");
		}
		
	}
	
	/**
	 * 处理评论列表请求
	 */
	private void handlerCommentList(byte[] data) {
		Gson mGson = new Gson();
		final GameComment comment = mGson.fromJson(new String(data), GameComment.class);
		// "SUCCESS" appends the page. "INVALID" logs in as a visitor again, and on success
		// mUserInfoHandler re-requests the same page. Any other value shows the error layout.
		if(comment.getResult().equals("SUCCESS")){
			GameAuxiliaryUtils.log(TAG+"："+comment.toString());
			
			// The list, adapter and header change only inside runOnUiThread, so the update runs on
			// the UI thread whichever thread delivers the response.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GameComment.Data> data = comment.getData();
					handlerTitle(comment.getTotal());
					// An empty page on success leaves the list unchanged, but showProgress(false)
					// still brings back the footer button.
					if(data != null && data.size() != 0){//有数据
						mComments.addAll(data);
						if(mAdapter == null){
							// The adapter is built once, from the first page's GameComment and the
							// shared list. Later pages only call notifyDataSetChanged, so two
							// pages of 10 leave 20 rows.
							mAdapter = new GameCommentAdapter(mContext, comment, mComments);
							mlvComments.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		}else if(comment.getResult().equals("INVALID")) {//登陆是无效的
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler,"","",GameConfigs.LOGIN_VISITOR,null);
		} else {
			showError();
		}
	}
	/**
	 * 设置标题
	 * @param total 评论总数
	 */
	private void handlerTitle(int total) {
		//是否是自己的评论，自己的不设置标题
		if(!TextUtils.isEmpty(mUid)){
			// When mUid is the current user's own uid, no text is set and the header keeps its
			// layout text.
			if(!TextUtils.equals(mUid, GameUserManager.getUserinfo(mContext).getUid())){
				mTvCommentCount.setText("他的评论："+total+"条");
			}
		}else{
			mTvCommentCount.setText("我的评论："+total+"条");
		}
	}
	/**
	 * 显示加载中
	 */
	private void showProgress(final boolean show) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hiding progress also restores the load-more button and hides its inline spinner.
				// Showing progress hides the whole list, footer included.
				if (!show) {
					mlvComments.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(VISIBLE);
					mLayoutProfressLoadMore.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mlvComments.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * 显示错误布局
	 */
	private void showError(){
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				mlvComments.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Ids are looked up by name through GameMResource on every click to tell the footer button
		// from the error layout.
		if(v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")){
			mBtnMore.setVisibility(View.GONE);
			mLayoutProfressLoadMore.setVisibility(View.VISIBLE);
			// Load-more raises the page before initData so the request asks for the next page,
			// while the error click retries with mPage unchanged.
			mPage++;
			initData();
		}else if(v.getId() == GameMResource.getIdByName(mContext, "id", "game_commend_list_layout_error")){
			showProgress(true);
			initData();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
}
