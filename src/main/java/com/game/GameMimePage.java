/*
 * Hosts the user's own section as one activity that swaps content views. initView picks the root
 * from login state: a nickname editor when the user is not logged in or is a visitor, and
 * otherwise GameMimeView. That view leads to photos, favourites, comments, likes and a message
 * list whose entries open a message thread. Sub-views set isChange and clear GameConfigs.close,
 * and back returns from a thread to the message list and from anything else to the root. The
 * static INSTANCE and the refresh and page-open callbacks let other code rebuild the root.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.frame.GameMainFragment;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameLikeListView;
import com.game.view.GameMimeView;
import com.game.view.GameMsgDetailListView;
import com.game.view.GameMsgListView;
import com.game.view.GameUpdateNicknameView;
import com.game.view.GameUserPhotoView;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenMsgDetailListener;
import com.game.view.onOpenMsgListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onRefreshViewListener;

public class GameMimePage extends Activity implements onRefreshViewListener,
		onOpenPhotoListener, onOpenFavListener, onOpenCommentListener,
		onOpenLikeListener, onOpenMsgListener, onOpenMsgDetailListener,onOpenPageListener {

	private static final String TAG = "MimePage";
	/**
	 * Points to the most recently created instance; it is assigned in onCreate and never cleared
	 * here.
	 */
	public static GameMimePage INSTANCE = null;
	/**
	 * Holds the nickname view's own refresh listener, but is assigned only on the not-logged-in
	 * path; other paths leave it null or at its earlier value.
	 */
	public onRefreshViewListener mLis;
	private boolean isChange = false;
	/**
	 * True only while a message thread is shown, so that back returns to the message list instead
	 * of the root.
	 */
	private boolean isOpenDetailMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		GameMainFragment.INSTANCE.setOnOpenPageListener(this);
		initView();
	}

	private void initView() {

		boolean hasLogin = GameUserManager.hasLogin(this);
		boolean isVisitor = GameUserManager.isVisitorLogin(this);
		System.out.println("hasLogin:" + hasLogin + "-isVisitor:" + isVisitor);
		if (!hasLogin) {// 未登陆 首次进入 显示昵称
			GameUpdateNicknameView uv = new GameUpdateNicknameView(this);
			uv.setOnRefreshViewListener(this);
			mLis = uv.getOnrefreshViewListener();
			setContentView(uv);
		} else if (isVisitor) {// 游客登陆 显示昵称
			GameUpdateNicknameView uv = new GameUpdateNicknameView(this);
			uv.setOnRefreshViewListener(this);
			setContentView(uv);
		} else {// 正常登陆 显示视图
			GameMimeView mv = new GameMimeView(this);
			mv.setOnOpenPhotoListener(this);
			mv.setOnOpenFavListener(this);
			mv.setOnOpenCommentListener(this);
			mv.setOnOpenLikeListener(this);
			mv.setOnOpenMsgListener(this);
			setContentView(mv);
		}
		isChange = false;
		// The Handler is created on the UI thread, so close becomes true there 200 ms after the
		// root is built.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GameConfigs.close = true;
			}
		}, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Example: root, then message list, then a thread. Back reopens the list, since
		// isOpenDetailMsg is true; back again rebuilds the root, since isChange is still true; a
		// third back does nothing and returns false.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isOpenDetailMsg) {
				openMsg();
			} else {
				if (isChange)
					initView();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onOpenPhoto(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameUserPhotoView photoView = new GameUserPhotoView(this, uid);
		setContentView(photoView);
	}

	@Override
	public void onOpenFav(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameFavListView favList = new GameFavListView(this, uid);
		setContentView(favList);
	}

	@Override
	public void onOpenComment(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameCommentListView commentList = new GameCommentListView(this, uid);
		setContentView(commentList);
	}

	@Override
	public void onOpenLike(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameLikeListView likeList = new GameLikeListView(this, uid);
		setContentView(likeList);
	}

	@Override
	public void onOpenMsg() {
		openMsg();
	}

	/**
	 * Shared by onOpenMsg and by back from a thread, so a new list view is built each time rather
	 * than the old one being restored.
	 */
	private void openMsg() {
		isChange = true;
		isOpenDetailMsg = false;
		GameConfigs.close = false;
		GameMsgListView msgList = new GameMsgListView(this);
		msgList.setOnOpenMsgDetailListener(this);
		setContentView(msgList);
	}

	@Override
	public void onOpenDetailMsg(String uid) {
		// isChange is left alone because in this activity a thread is reached only from the
		// message list, and openMsg has already set it.
		isOpenDetailMsg = true;
		GameConfigs.close = false;
		GameMsgDetailListView msgDetail = new GameMsgDetailListView(this, uid);
		setContentView(msgDetail);
	}

	@Override
	public void onRefresh() {
		// runOnUiThread lets a callback from another thread rebuild the view; when called on the
		// UI thread it runs at once.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initView();
			}
		});
	}

	@Override
	public void onOpen() {
		// A page-open notification rebuilds the root here, rechecking login state, unlike the
		// empty handlers in the other section pages.
		this.runOnUiThread(new Runnable() {
			public void run() {
				initView();
			}
		});
	}

}
