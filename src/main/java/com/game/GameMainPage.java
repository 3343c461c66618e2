/*
 * Launch activity that stores device and display data in static GameConfigs fields, then builds a
 * sliding-menu screen with a GameButtonFragment in the content frame. The device data is read
 * first in onCreate, before any layout is set. The menu slides open 500 ms after every onStart.
 * Back handling reads GameConfigs.close, which the other pages in this package clear while they
 * show a sub-view and set again on their root view, so back closes the menu only when that flag is
 * true.
 */
package com.game;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.game.base.GameBaseActivity;
import com.game.base.GameMResource;
import com.game.frame.GameButtonFragment;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;

public class GameMainPage extends GameBaseActivity {

	/**
	 * Set by the first back press that closes the menu; once true it is never cleared, so each
	 * later back press goes to the default handling.
	 */
	private boolean exit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getMachineParams();

		getWindowParam();

		// The menu mode and touch mode are set before the content layout and fragment are
		// attached.
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(1);
		setContentView(GameMResource.getIdByName(getApplication(), "layout",
				"game_content_frame"));
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						GameMResource.getIdByName(getApplication(), "id",
								"game_content_frame"),
						new GameButtonFragment(getSlidingMenu())).commit();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from another activity, so the menu reopens each
		// time.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showMenu();
			}
		}, 500);

	}

	/** 获取屏幕宽高 **/
	@SuppressWarnings("deprecation")
	private void getWindowParam() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		GameConfigs.screenWidth = display.getWidth();
		GameConfigs.screenHeight = display.getHeight();

		// scale and screenDensity both hold the display density, one read from the resources and
		// one from the default display's metrics.
		GameConfigs.scale = getResources().getDisplayMetrics().density;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GameConfigs.screenDensity = dm.density;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With the menu showing, close true and exit false, back closes the menu and consumes the
		// key. Once exit is true, the key goes to super. In any other state it is consumed and
		// nothing happens, for example a back press with the menu closed before exit is set.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getSlidingMenu().isMenuShowing() && GameConfigs.close
					&& !exit) {
				getSlidingMenu().showContent();
				exit = true;
			}
			else if (exit) {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed on to the fragment returned by getMainFragment.
		getMainFragment().onActivityResult(requestCode, resultCode, data);
	}

	/** 获取机器码 **/
	private void getMachineParams() {
		// 电话信息
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE); // 获取电话管理器
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE); // 获取WIFI管理器

		GameConfigs.imei = GameAuxiliaryUtils.getIMEI(tm);
		GameConfigs.device = Build.MODEL;
		GameConfigs.sysVersion = Build.VERSION.RELEASE;
		GameConfigs.mac = GameAuxiliaryUtils.getMac(wifi);
		GameConfigs.gameId = GameAuxiliaryUtils
				.getGameID(getApplicationContext());
		GameConfigs.channelId = GameAuxiliaryUtils
				.getChannelID(getApplicationContext());
	}
}
