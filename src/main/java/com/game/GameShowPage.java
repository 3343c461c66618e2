/*
 * Hosts the show section as one activity that swaps content views. The root GameShowView opens
 * either a post's detail or a send-post view. A post's detail reports a chosen user, whose detail
 * opens likes, comments, favourites or photos. Each step away sets isChange and clears
 * GameConfigs.close, and initView rebuilds the root, clears isChange and sets close again 200 ms
 * later. Back from any depth, and a callback from the send view, both return to the root.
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
import com.game.view.GamePostDetailView;
import com.game.view.GamePostSendView;
import com.game.view.GameShowView;
import com.game.view.GameUserPhotoView;
import com.game.view.GameFriendListView.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onOpenPostDetailListener;
import com.game.view.onOpenPostSendlListener;
import com.game.view.onOpenShowlListener;

public class GameShowPage extends Activity implements onOpenPostDetailListener,
		onChooseFriendListener, onOpenPhotoListener, onOpenFavListener,
		onOpenCommentListener, onOpenLikeListener, onOpenPostSendlListener,onOpenShowlListener,onOpenPageListener {

	private boolean isChange = false;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameMainFragment.INSTANCE.setOnOpenPageListener(this);
		initView();

	}

	private void initView() {
		GameShowView view = new GameShowView(this);
		view.setOnOpenPostDetailListener(this);
		// Registers this activity for the send action, so onOpenSend shows the editor.
		view.setOnOpenPostSendistener(this);

		setContentView(view);
		isChange = false;
		// The Handler is created on the UI thread, so close is set back to true on that thread
		// after 200 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GameConfigs.close = true;
			}
		}, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is never passed to super, so it never finishes the activity, and false is returned.
		// Example: root, then post, then user, then photos; one back rebuilds the root, and
		// another does nothing.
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
	public void onOpenPost(String tid) {
		isChange = true;
		GameConfigs.close = false;
		GamePostDetailView postDetail = new GamePostDetailView(this, tid);
		// Users picked inside a post go to onChoose, which shows their detail.
		postDetail.setOnChooseFriendListener(this);
		setContentView(postDetail);
	}

	@Override
	public void onChoose(String uid) {
		isChange = true;
		GameConfigs.close = false;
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
	public void onOpenSend() {
		isChange = true;
		GameConfigs.close = false;
		GamePostSendView ps = new GamePostSendView(this);
		// When the send view calls onOpenShow, the root is rebuilt as a fresh view.
		ps.setOnOpenShowlListener(this);
		setContentView(ps);
	}


	@Override
	public void onOpenShow() {
		// Goes through initView, so isChange is cleared and close is set again.
		initView();
	}

	@Override
	public void onOpen() {
		
	}

}
