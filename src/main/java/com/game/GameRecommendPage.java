/*
 * Hosts the recommendation feed as one activity. GameRecommendView is the root, and posts chosen
 * from it or from its banner adapter open a GamePostDetailView in place. initView and onDestroy
 * stop the banner auto-flow timer of the view being dropped. Back from a post rebuilds the feed,
 * and GameConfigs.close is set true again 200 ms later.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.adapter.GameImageAdapter;
import com.game.frame.GameMainFragment;
import com.game.utils.GameConfigs;
import com.game.view.GamePostDetailView;
import com.game.view.GameRecommendView;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPostDetailListener;
import com.game.widget.ViewFlow;

public class GameRecommendPage extends Activity implements
		onOpenPostDetailListener,onOpenPageListener {

	protected static final String TAG = "RecommendPage";
	private ViewFlow viewFlow;
	private GameRecommendView mView;

	private boolean isChange = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameMainFragment.INSTANCE.setOnOpenPageListener(this);
		initView();

	}

	private void initView() {
		// mView is null only on the first call from onCreate, so the first build skips the stop.
		if (mView != null)
			stopAutoFlow();
		mView = new GameRecommendView(this);
		mView.setOnOpenPostDetailListener(this);
		setContentView(mView);

		viewFlow = mView.getViewFlow();
		// The adapter may be null; when it is present it also gets this listener, so banner images
		// open posts too.
		GameImageAdapter adapter = mView.getGameImageAdapter();
		if (null != adapter)
			adapter.setOnOpenPostDetailListener(this);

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

		// Back from a post rebuilds the feed, while back on the feed only returns false and is
		// never passed to super.
		boolean  result = false;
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

	/**
	 * Stops the auto-flow timer of the last root view built; initView stops the timer of each view
	 * it replaces.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAutoFlow();
	}

	/** The view's banner exists only once its ads have loaded, so its flow is read at each stop. */
	private void stopAutoFlow() {
		viewFlow = mView.getViewFlow();
		if (viewFlow != null)
			viewFlow.stopAutoFlowTimer();
	}

	@Override
	public void onOpenPost(String tid) {
		isChange = true;
		GameConfigs.close = false;
		GamePostDetailView postDetail = new GamePostDetailView(this, tid);
		// The post detail gets no listeners here, so it leads nowhere further.
		setContentView(postDetail);
	}

	@Override
	public void onOpen() {
		
	}

}
