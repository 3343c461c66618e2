/*
 * Hosts the ranking section as one activity that swaps content views. The root GameRankView
 * reports a chosen user, which opens that user's detail, and the detail opens likes, comments,
 * favourites or photos. Each sub-view sets isChange and clears GameConfigs.close. initView
 * rebuilds the root, clears isChange and sets close again 200 ms later, so back from any depth
 * returns straight to the ranking.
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
import com.game.view.GameLikeListView;
import com.game.view.GameRankView;
import com.game.view.GameUserPhotoView;
import com.game.view.GameFriendListView.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;

public class GameRankPage extends Activity implements onChooseFriendListener,
		onOpenPhotoListener, onOpenFavListener, onOpenCommentListener,onOpenLikeListener,onOpenPageListener {

	private static final String TAG = "GameRankPage";
	/**
	 * Marks that a sub-view has replaced the ranking; back does nothing while this is false.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GameMainFragment.INSTANCE must already be set when this activity is created, or onCreate
		// throws.
		GameMainFragment.INSTANCE.setOnOpenPageListener(this);
		initView();
	}

	private void initView() {
		GameRankView rv = new GameRankView(this);
		rv.setOnChooseFriendsListener(this);
		setContentView(rv);
		isChange = false;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GameConfigs.close = true;
			}
		}, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back never reaches super, so it never finishes this activity, and it returns false.
		// Example: ranking, then detail, then likes; back builds a new ranking view, and another
		// back only returns false.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isChange) {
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
	public void onChoose(String uid) {
		isChange = true;
		GameConfigs.close = false;
		// The detail view takes this activity as listener for all four sub-lists, so each of them
		// opens in place here.
		showFriendDetailView(uid);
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
