/*
 * Hosts a sliding-menu screen. On creation it builds a LocalActivityManager for embedded tab
 * activities and styles the menu's shadow and offset from resources looked up by name. It then
 * places a GameMainFragment, given both the menu and the manager, into the menu frame. Later
 * lifecycle callbacks pass resume, pause and destroy on to that manager, so the embedded
 * activities follow this activity's lifecycle.
 */
package com.game.base;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.game.frame.GameMainFragment;
import com.game.slidingmenu.lib.GameSlidingFragmentActivity;
import com.game.slidingmenu.lib.GameSlidingMenu;

public class GameBaseActivity extends GameSlidingFragmentActivity {
	private GameSlidingMenu sm;
	private GameMainFragment mainFragment;
	private LocalActivityManager mLocalActivityManager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The false argument puts the manager in multi-activity mode, so the TabHost can keep one
		// embedded activity per tab.
		mLocalActivityManager = new LocalActivityManager(this, false); 
	    // The manager has to be created before any activity is started through it, so this runs
	    // before the fragment sets up its TabHost; an exception here is ignored and creation goes
	    // on.
	    try { 
	        mLocalActivityManager.dispatchCreate(savedInstanceState);  
	    }  
	    catch (Exception e){
	    }    
		// set the Behind View
		setBehindContentView(GameMResource.getIdByName(getApplication(), "layout", "game_menu_frame"));

		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setShadowWidthRes(GameMResource.getIdByName(getApplication(), "dimen", "shadow_width"));
		sm.setShadowDrawable(GameMResource.getIdByName(getApplication(), "drawable","game_shadowright"));
		sm.setBehindOffsetRes(GameMResource.getIdByName(getApplication(), "dimen", "slidingmenu_offset"));
		sm.setFadeDegree(0.0f);
		sm.setTouchModeAbove(1);
		FragmentTransaction f = this.getSupportFragmentManager().beginTransaction();
		// The fragment's constructor registers it as the menu's opened/closed listener, so closing
		// the menu later finishes this activity.
		mainFragment = new GameMainFragment(sm,mLocalActivityManager);
		f.replace(GameMResource.getIdByName(getApplication(), "id", "menu_frame"), mainFragment);
		f.commit();
	}
	
	public GameMainFragment getMainFragment(){
		return this.mainFragment;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu that is shown is empty.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the manager whether this pause comes before the host is finished.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}
	@Override
	protected void onDestroy() {
		// The embedded activities are removed first, then the manager is told whether the host is
		// finishing.
		if (mLocalActivityManager != null) {
		    mLocalActivityManager.removeAllActivities();
		    mLocalActivityManager.dispatchDestroy(isFinishing());
		} 
		super.onDestroy();
	}
	

	

}
