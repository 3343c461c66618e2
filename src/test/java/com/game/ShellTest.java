package com.game;

import static com.game.CommunityTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.game.frame.GameMainFragment;
import com.game.utils.GameConfigs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The community shell: the sliding menu, its tabs, the pop button, the back key and activity results. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * TABS and RADIOS are parallel: the radio at index i selects the tab tagged TABS[i], and
	 * checked() and the radio test both rely on that order.
	 */
	private static final String[] TABS = { "recommand", "rank", "show", "friend", "me" };
	private static final String[] RADIOS = { "game_fragment_recommend_choose", "game_fragment_rans_choose",
			"game_fragment_show_choose", "game_fragment_friend_choose", "game_fragment_me_choose" };

	@Before
	public void reset() {
		// Opening the page fills these static fields, so clearing them here lets the first test
		// prove they get set. With openRecommend false, the first tab depends only on whether a
		// user is logged in.
		GameConfigs.openRecommend = false;
		GameConfigs.close = true;
		GameConfigs.gameId = GameConfigs.channelId = GameConfigs.device = GameConfigs.sysVersion = null;
		GameConfigs.imei = GameConfigs.mac = null;
		GameConfigs.screenWidth = GameConfigs.screenHeight = 0;
		GameConfigs.screenDensity = 0;
	}

	/**
	 * JUnit runs this even after a failed test, so one test's pending work does not run into the
	 * next.
	 */
	@After
	public void tearDown() {
		settle();
	}

	/**
	 * Runs every main-looper task due within the next ms milliseconds of the paused clock,
	 * including postDelayed ones.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static TabHost tabs(GameMainPage main) {
		return (TabHost) view(main, "game_fragment_choose_tab");
	}

	/**
	 * Concatenates the tag of every checked radio: one checked radio gives its tag, none gives "",
	 * and two give a joined string such as "rankshow". Comparing the result with a single tag
	 * therefore also checks that exactly one radio is on.
	 */
	private static String checked(GameMainPage main) {
		String on = "";
		for (int i = 0; i < TABS.length; i++)
			if (((RadioButton) view(main, RADIOS[i])).isChecked()) on += TABS[i];
		return on;
	}

	@Test
	public void openingFillsConfigsAndShowsTheMenuAfterHalfASecond() {
		GameMainPage main = openMain();
		assertEquals("YOUR_GAME_ID", GameConfigs.gameId);
		assertEquals("YOUR_GAME_CHANNEL_ID", GameConfigs.channelId);
		assertEquals(Build.MODEL, GameConfigs.device);
		assertEquals(Build.VERSION.RELEASE, GameConfigs.sysVersion);
		assertTrue(GameConfigs.screenWidth > 0 && GameConfigs.screenHeight > 0 && GameConfigs.screenDensity > 0);
		assertNotNull(GameConfigs.imei);
		assertNotNull(GameConfigs.mac);
		// The radio group stays hidden until the menu shows, 500 ms after opening.
		assertFalse(view(main, "game_fragment_main_radio").isShown());
		idle(500);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(view(main, "game_fragment_main_radio").isShown());
		for (String tag : TABS)
			assertNotNull(shadowOf(tabs(main)).getSpecByTag(tag));
		// Whichever tab opened first, its radio must be the only one checked.
		assertEquals(tabs(main).getCurrentTabTag(), checked(main));
	}

	@Test
	public void firstLaunchOpensMeThenRankOrRecommendAfterALogin() throws Exception {
		server();
		GameMainPage main = openMain();
		// No one is logged in yet, so the page opens on "me".
		assertEquals("me", tabs(main).getCurrentTabTag());
		assertEquals("me", checked(main));
		signIn(main, "shell" + System.nanoTime() % 100000, "pw", GameConfigs.REGISTER);
		// The login made by signIn outlives the page, so a fresh page opens on "rank"; with
		// openRecommend set, it opens on "recommand" instead.
		main = openMain();
		assertEquals("rank", tabs(main).getCurrentTabTag());
		assertEquals("rank", checked(main));
		GameConfigs.openRecommend = true;
		main = openMain();
		assertEquals("recommand", tabs(main).getCurrentTabTag());
		assertEquals("recommand", checked(main));
	}

	@Test
	public void eachRadioMakesItsTabCurrentAndThePageHearsIt() {
		GameMainPage main = openMain();
		// A one-element array, because the lambda can only capture an effectively final variable.
		int[] heard = { 0 };
		GameMainFragment.INSTANCE.setOnOpenPageListener(() -> heard[0]++);
		for (int i = 0; i < TABS.length; i++) {
			view(main, RADIOS[i]).performClick();
			assertEquals(TABS[i], tabs(main).getCurrentTabTag());
			assertEquals(TABS[i], checked(main));
			// Each click must notify the listener exactly once, so after the click at index i the
			// count is i + 1.
			assertEquals(i + 1, heard[0]);
		}
	}

	@Test
	public void popButtonShowsTheMenu() {
		GameMainPage main = openMain();
		view(main, "game_fragment_btn_pop").performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(view(main, "game_fragment_main_radio").isShown());
	}

	@Test
	public void backOnATabRootClosesTheMenuAndTheCommunity() throws Exception {
		GameMainPage main = openMain();
		openTab(main, "rank");
		// Cleared before the menu shows, so the back key below acts with the menu open.
		GameConfigs.close = false;
		idle(500);
		// On a tab's root view, back is consumed: it hides the menu and finishes the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyBranches() throws Exception {
		server();
		GameMainPage main = openMain();
		signIn(main, "shellb" + System.nanoTime() % 100000, "pw", GameConfigs.REGISTER);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// before the menu shows, back is taken and nothing happens
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(main.isFinishing());
		idle(500);
		// tab, the button opening a sub-view, which is on the tab's root view only
		String[][] subs = { { "me", "game_me_layout_photo" }, { "show", "game_show_btn_send_new" },
				{ "friend", "game_friend_tv_more" } };
		for (String[] sub : subs) {
			Activity page = openTab(main, sub[0]);
			idle(200);
			view(page, sub[1]).performClick();
			// The click replaces the tab's root view with a sub-view, so the button can no longer
			// be found.
			assertNull(view(page, sub[1]));
			// While a sub-view is open, the main page's back key only shows the menu; it does not
			// finish.
			assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertTrue(main.getSlidingMenu().isMenuShowing());
			// The tab page's own back key returns to the root view, so the button is found again.
			// sub[0] names the failing tab in the assertion message.
			page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertNotNull(sub[0], view(page, sub[1]));
		}
	}

	@Test
	public void activityResultReachesTheTabViewsListener() throws Exception {
		server();
		GameMainPage main = openMain();
		signIn(main, "shellc" + System.nanoTime() % 100000, "pw", GameConfigs.REGISTER);
		GameMimePage me = openTab(main, "me");
		view(me, "game_me_icon_game").performClick();
		// Choosing a game icon on the "me" tab starts a content picker from the main activity.
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result is delivered to the main page, which must pass it on to the "me" tab's
		// listener; the upload dialog appearing proves that it did.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(upload.isShowing());
		assertEquals("上传中，请稍后", shadowOf(upload).getMessage());
		// Waits for the upload to end before tearDown, so its reply does not reach the next test.
		waitUntil(() -> !upload.isShowing());
	}
}
