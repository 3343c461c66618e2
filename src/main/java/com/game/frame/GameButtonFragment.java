/*
 * Fragment holding one button that opens the sliding menu passed to its constructor.
 */
package com.game.frame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.base.GameMResource;
import com.game.slidingmenu.lib.GameSlidingMenu;

@SuppressLint("ValidFragment")
public class GameButtonFragment extends Fragment{

	private GameSlidingMenu slidingMenu;
	
	/**
	 * Used when the framework recreates the fragment; slidingMenu is set only by the other
	 * constructor.
	 */
	public GameButtonFragment(){
		
	}
	
	public GameButtonFragment(GameSlidingMenu slidingMenu){
		this.slidingMenu = slidingMenu;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		return inflater.inflate(GameMResource.getIdByName(getActivity(), "layout", "game_layout_button"), null);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The button is found through the activity rather than this fragment's view, which works
		// because by onActivityCreated the inflated layout is attached.
		getActivity().findViewById(GameMResource.getIdByName(getActivity(), "id", "game_fragment_btn_pop")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		});
	}

}
