/*
 * In onCreate the activity's whole window content becomes a GameSlidingMenu. After that,
 * setContentView and setBehindContentView inflate layouts into the menu's content and behind
 * views.
 */
package com.game.slidingmenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** A FragmentActivity whose window holds a GameSlidingMenu: the behind view and, above it, the content. */
public class GameSlidingFragmentActivity extends FragmentActivity {
	private GameSlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new GameSlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	/**
	 * Must run after onCreate, because mSlidingMenu is created there.
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(int layoutResID) {
		// Goes through the sliding menu; calling super here would replace the menu itself.
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	public GameSlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
