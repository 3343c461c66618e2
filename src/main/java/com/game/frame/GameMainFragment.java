/*
 * Builds the main tabbed screen that sits in the sliding menu. The tab pages are embedded
 * activities run through the LocalActivityManager handed over by the host, and a radio group acts
 * as the tab bar. initTab runs after the activity is created and attaches the TabHost to that
 * manager. It spaces the buttons out on tall screens, adds five tabs and picks the first tab from
 * login and config state. It then maps each radio selection to a tab tag. Closing the sliding menu
 * finishes the host activity, and activity results are passed on to a listener that can be set
 * from outside.
 */
package com.game.frame;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.game.GameFriendPage;
import com.game.GameMimePage;
import com.game.GameRankPage;
import com.game.GameRecommendPage;
import com.game.GameShowPage;
import com.game.base.GameMResource;
import com.game.slidingmenu.lib.GameSlidingMenu;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.onActivityResultListener;
import com.game.view.onOpenPageListener;

public class GameMainFragment extends Fragment implements GameSlidingMenu.OnOpenedListener,GameSlidingMenu.OnClosedListener {
	protected static final String TAG = "MainFragment";
	protected static final String TAB_ME = "me";
	protected static final String TAB_RANK = "rank";
	protected static final String TAB_RECOMMAND = "recommand";
	protected static final String TAB_SHOW = "show";
	protected static final String TAB_FRIEND = "friend";
	private LocalActivityManager mLocalActivityManager;
	private TabHost mTabHost;
	private RadioGroup group;
	private onActivityResultListener mListener;
	private RelativeLayout mLayoutParent;
	/**
	 * Set to the most recent instance in onCreateView, so other code can reach the fragment
	 * statically.
	 */
	public static GameMainFragment INSTANCE;
	private onOpenPageListener mOpenLinstener;
	
	public void setOnActivityResultListener(onActivityResultListener lis){
		this.mListener = lis;
	}
	
	public void setOnOpenPageListener(onOpenPageListener lis){
		this.mOpenLinstener = lis;
	}

	public GameMainFragment() {
		super();
	}
	
	/**
	 * Registers this fragment for the menu's open and close events and keeps the manager that
	 * initTab needs; the no-argument constructor leaves the manager null.
	 */
	public GameMainFragment(GameSlidingMenu menu,LocalActivityManager loc){
		menu.setOnOpenedListener(this);
		menu.setOnClosedListener(this);
		this.mLocalActivityManager = loc;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		INSTANCE = this;
		// Kept so that initTab can find the radio group and buttons inside this fragment's own
		// layout.
		mLayoutParent = (RelativeLayout)inflater.inflate(GameMResource.getIdByName(getActivity(), "layout", "game_activity_main"), null);
		return mLayoutParent;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTab();
	}
	
	private void initTab(){
		mTabHost = (TabHost)getActivity().findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_choose_tab"));
		// Without a manager or a TabHost in the layout, no tabs or radio handling are set up at
		// all.
		if(mLocalActivityManager == null || mTabHost == null) return;
		
	    // setup with the manager must come before addTab, because each tab's content is an Intent
	    // started as an embedded activity.
	    mTabHost.setup(mLocalActivityManager);
	    group = (RadioGroup)mLayoutParent.findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_main_radio"));
	    RadioButton rb_me = (RadioButton)mLayoutParent.findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_me_choose"));
	    RadioButton rb_rank = (RadioButton)mLayoutParent.findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_rans_choose"));
	    RadioButton rb_show = (RadioButton)mLayoutParent.findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_show_choose"));
	    RadioButton rb_friend = (RadioButton)mLayoutParent.findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_friend_choose"));
	    RadioButton rb_recommend = (RadioButton)mLayoutParent.findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_recommend_choose"));
	    
	    // Only for screens taller than 480: for example, at 800 the recommend button gets 16dp
	    // above it, the me button 16dp below it, and every other gap is 8dp, each converted to
	    // pixels by dip2px.
	    if(GameConfigs.screenHeight > 480){
	    	RadioGroup.LayoutParams params_recommend = (RadioGroup.LayoutParams) rb_recommend.getLayoutParams();
			params_recommend.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 16.0f);
			params_recommend.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			
			RadioGroup.LayoutParams params_rank = (RadioGroup.LayoutParams) rb_rank.getLayoutParams();
			params_rank.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			params_rank.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			
			RadioGroup.LayoutParams params_show = (RadioGroup.LayoutParams) rb_show.getLayoutParams();
			params_show.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			params_show.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			
			RadioGroup.LayoutParams params_friend = (RadioGroup.LayoutParams) rb_friend.getLayoutParams();
			params_friend.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			params_friend.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			
			RadioGroup.LayoutParams params_me = (RadioGroup.LayoutParams) rb_me.getLayoutParams();
			params_me.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0f);
			params_me.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(), 16.0f);
			
			// The changed params are set back on each button so the new margins apply.
			rb_me.setLayoutParams(params_me);
			rb_friend.setLayoutParams(params_friend);
			rb_rank.setLayoutParams(params_rank);
			rb_recommend.setLayoutParams(params_recommend);
			rb_show.setLayoutParams(params_show);
	    }
		
	    // Each tab uses its tag as its indicator text; the radio handler below switches tabs by
	    // these same tags.
	    mTabHost.addTab(mTabHost.newTabSpec(TAB_ME).setIndicator(TAB_ME).setContent(new Intent(getActivity(), GameMimePage.class)));
	    mTabHost.addTab(mTabHost.newTabSpec(TAB_RANK).setIndicator(TAB_RANK).setContent(new Intent(getActivity(), GameRankPage.class)));
	    mTabHost.addTab(mTabHost.newTabSpec(TAB_RECOMMAND).setIndicator(TAB_RECOMMAND).setContent(new Intent(getActivity(), GameRecommendPage.class)));
	    mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOW).setIndicator(TAB_SHOW).setContent(new Intent(getActivity(), GameShowPage.class)));
	    mTabHost.addTab(mTabHost.newTabSpec(TAB_FRIEND).setIndicator(TAB_FRIEND).setContent(new Intent(getActivity(), GameFriendPage.class)));
		
	    // A first login opens the me tab; otherwise GameConfigs.openRecommend picks recommend over
	    // rank. The buttons are checked to match before the listener below is attached, so this
	    // first selection does not trigger onOpen.
	    if(GameUserManager.isFirstLogin(getActivity())){
	    	mTabHost.setCurrentTabByTag(TAB_ME);
            rb_me.setChecked(true);
            rb_rank.setChecked(false);
	    }else{
	    	rb_me.setChecked(false);
	    	if(GameConfigs.openRecommend){
	    		mTabHost.setCurrentTabByTag(TAB_RECOMMAND);
		    	rb_rank.setChecked(false);
		    	rb_recommend.setChecked(true);
	    	}else{
	    		mTabHost.setCurrentTabByTag(TAB_RANK);
		    	rb_rank.setChecked(true);
		    	rb_recommend.setChecked(false);
	    	}
	    }
	    
	    // From now on, each user selection switches to the matching tab and notifies the open-page
	    // listener if one is set.
	    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Resource IDs are looked up again on every change; a checkedId that matches none
				// of the five, such as -1 when the group is cleared, does nothing.
				if(checkedId == GameMResource.getIdByName(getActivity(), "id", "game_fragment_recommend_choose")){
					mTabHost.setCurrentTabByTag(TAB_RECOMMAND);
					if(mOpenLinstener != null){
						mOpenLinstener.onOpen();
					}
				}else if(checkedId == GameMResource.getIdByName(getActivity(), "id", "game_fragment_rans_choose")){
					mTabHost.setCurrentTabByTag(TAB_RANK);
					if(mOpenLinstener != null){
						mOpenLinstener.onOpen();
					}
				}else if(checkedId == GameMResource.getIdByName(getActivity(), "id", "game_fragment_show_choose")){
					mTabHost.setCurrentTabByTag(TAB_SHOW);
					if(mOpenLinstener != null){
						mOpenLinstener.onOpen();
					}
				}else if(checkedId == GameMResource.getIdByName(getActivity(), "id", "game_fragment_friend_choose")){
					mTabHost.setCurrentTabByTag(TAB_FRIEND);
					if(mOpenLinstener != null){
						mOpenLinstener.onOpen();
					}
				}else if(checkedId == GameMResource.getIdByName(getActivity(), "id", "game_fragment_me_choose")){
					mTabHost.setCurrentTabByTag(TAB_ME);
					if(mOpenLinstener != null){
						mOpenLinstener.onOpen();
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mListener != null){
			mListener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Closing the sliding menu ends the whole host activity.
	 */
	public void onClosed() {
		this.getActivity().finish();
	}

	@Override
	public void onOpened() {
		
	}	


}
