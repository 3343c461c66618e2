/*
 * Hosts the friends section as one activity that swaps whole content views instead of starting new
 * ones. The root GameFriendView leads either to a full friend list or to a friend's detail. The
 * detail in turn leads to that user's likes, comments, favourites or photos, with this activity
 * wired as listener for each step. Every step away from the root sets isChange and clears
 * GameConfigs.close, and rebuilding the root clears isChange and sets close again after a delay,
 * so back returns straight to the root from any depth.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.frame.GameMainFragment;
import com.game.utils.GameConfigs;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameFriendDetailView;
import com.game.view.GameFriendListView;
import com.game.view.GameFriendView;
import com.game.view.GameLikeListView;
import com.game.view.GameUserPhotoView;
import com.game.view.GameFriendListView.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onShowFirendsListener;

public class GameFriendPage extends Activity implements onChooseFriendListener,
		onShowFirendsListener, onOpenPhotoListener, onOpenFavListener,
		onOpenCommentListener, onOpenLikeListener,onOpenPageListener {

	private static final String TAG = "FriendPage";
	/**
	 * True while a view other than the root GameFriendView is shown; back rebuilds the root only
	 * when this is set.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GameMainFragment.INSTANCE must already exist when this activity is created, or this call
		// throws.
		GameMainFragment.INSTANCE.setOnOpenPageListener(this);
		showFriendView();
	}

	private void showFriendView() {
		GameFriendView view = new GameFriendView(this);
		view.setOnChooseFriendListener(this);
		view.setOnShowFirendsListener(this);
		setContentView(view);
		isChange = false;

		// The Handler is bound to the UI thread's looper here, so close becomes true on that
		// thread 200 ms after the root appears rather than at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GameConfigs.close = true;
			}
		}, 200);
	}

	private void showFriendDetailView(String uid) {
		GameFriendDetailView fd = new GameFriendDetailView(this, uid);
		fd.setOnOpenCommentListener(this);
		fd.setOnOpenFavListener(this);
		fd.setOnOpenLikeListener(this);
		fd.setOnOpenPhotoListener(this);
		setContentView(fd);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is never passed to super, so it never finishes this activity, and false is returned
		// for it. Example: root, then detail, then photos; back rebuilds the root, and a second
		// back does nothing here.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isChange) {
				showFriendView();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onChoose(String uid) {
		isChange = true;
		GameConfigs.close = false;
		showFriendDetailView(uid);
	}

	@Override
	public void onShow() {
		isChange = true;
		GameConfigs.close = false;
		// The full list reuses this activity as choose listener, so a pick goes through onChoose
		// to the detail view.
		GameFriendListView fl = new GameFriendListView(this);
		fl.setOnChooseFriendListener(this);
		setContentView(fl);
	}

	@Override
	public void onOpenLike(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameLikeListView likeList = new GameLikeListView(this, uid);
		setContentView(likeList);
	}

	@Override
	public void onOpenComment(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameCommentListView commentList = new GameCommentListView(this, uid);
		setContentView(commentList);
	}

	@Override
	public void onOpenFav(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameFavListView favList = new GameFavListView(this, uid);
		setContentView(favList);
	}

	@Override
	public void onOpenPhoto(String uid) {
		isChange = true;
		GameConfigs.close = false;
		GameUserPhotoView photoView = new GameUserPhotoView(this, uid);
		setContentView(photoView);
	}

	@Override
	public void onOpen() {
		
	}

}
