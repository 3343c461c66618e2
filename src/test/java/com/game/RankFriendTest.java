/*
 * Robolectric tests for score and wave uploads, the rank tab, the friend tab and friend list, and
 * another user's page. Other players are created straight through the server with other(), while
 * the device's user registers through the sign-in screen with me(); every nickname carries this
 * instance's tag, so a test can pick out its own players among any others on the server. The
 * content helper returns the view currently swapped into the activity's content, and rows asks a
 * list's adapter to draw every data row, including rows off screen. Each test runs between
 * server() plus static GameConfigs settings in setUp and settle() in tearDown.
 */
package com.game;

import static com.game.CommunityTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameUser;
import com.game.server.CommunityServer;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameIntegralUtils;
import com.game.utils.GameUserManager;
import com.game.view.*;
import com.veldelia.game.jpgame.JPGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankFriendTest {
	private static int n;
	/**
	 * Per-instance suffix on every nickname, e.g. nanoTime 9876543210 gives "_43210_".
	 */
	private final String tag = "_" + System.nanoTime() % 100000 + "_";
	private GameMainPage main;

	@Before
	public void setUp() throws Exception {
		server();
		// With openRank off the tests expect no mode switch; rankName is the prefix put before
		// scores, as in "智商900005" below.
		GameConfigs.openRank = false;
		GameConfigs.rankName = "智商";
		main = openMain();
	}

	@After
	public void tearDown() {
		settle();
	}

	// ---- helpers: the server as another player sees it, and what the screen shows ----


	/** Registers another player with the server; returns {uid, sid}. */
	private String[] other(String name) throws Exception {
		// Calls the login endpoint directly with is_login "0"; index 0 of the result is the
		// reply's uid, used as a follow target, and index 1 its sid, used for uploads.
		Map<String, Object> u = call("/account/login", "nickname", name + tag, "pwd", "p", "is_login", "0", "gid", "YOUR_GAME_ID");
		return new String[] { (String) u.get("uid"), (String) u.get("sid") };
	}

	private String me(String name) {
		// Registers through the sign-in screen and returns the session the app stored for main.
		signIn(main, name + tag, "p", GameConfigs.REGISTER);
		return GameUserManager.getUserinfo(main).getSid();
	}

	private static View content(Activity a) {
		// The first child of the content frame; the pages swap views in here, so instanceof checks
		// tell which screen is showing.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** The texts of the rows' view `id`, as the adapter draws them. */
	private static List<String> rows(AdapterView<?> v, String id) {
		Adapter ad = v.getAdapter();
		// Unwrapping the header/footer wrapper leaves only data rows; each row is drawn fresh with
		// no recycled view, and with no adapter the list is empty.
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		List<String> r = new ArrayList<>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View row = ad.getView(i, null, (ViewGroup) v);
			r.add(((TextView) row.findViewById(GameMResource.getIdByName(v.getContext(), "id", id))).getText().toString());
		}
		return r;
	}

	private static void click(AdapterView<?> v, int pos) {
		// Positions count any header row; the row view passed is null, so only the listeners' use
		// of position and id is tested.
		v.performItemClick(null, pos, pos);
	}

	// score and wave uploads

	@Test
	public void gameUploadsScoreAndWave() throws Exception {
		// Collects the result codes sent back by uploads, in order of arrival.
		List<Integer> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what));
		// No user is signed in yet, so this first upload must report UPLOAD_INTEGRAL_FAIL.
		GameIntegralUtils.UploadIntegral(main, 50, h);
		waitUntil(() -> got.size() == 1);
		me("up");
		GameConfigs.gameId = ""; // a new process: the game uploads before the community is opened
		// The second and third uploads run against a JPGame activity as context, after a user has
		// registered.
		JPGame game = Robolectric.buildActivity(JPGame.class).setup().get();
		GameIntegralUtils.UploadIntegral(game, 987654, h);
		GameIntegralUtils.UploadWave(game, 77, h);
		waitUntil(() -> got.size() == 3);
		assertEquals(List.of(GameConfigs.UPLOAD_INTEGRAL_FAIL, GameConfigs.UPLOAD_INTEGRAL_SUCCESS, GameConfigs.UPLOAD_INTEGRAL_SUCCESS), got);
		// Changing the rank name and reopening main makes the head show the new prefix before the
		// uploaded score, "战力987654".
		GameIntegralUtils.setRankName("战力");
		main = openMain();
		Activity rank = openTab(main, "rank");
		waitUntil(() -> !text(rank, "game_rank_head_tv_integral").isEmpty());
		assertEquals("战力987654", text(rank, "game_rank_head_tv_integral"));
	}

	// the rank tab

	@Test
	public void rankTabShowsHeadPlayersByScoreMoreAndOpensAPlayer() throws Exception {
		// Eleven players with 900000 to 900010 plus this user's 900005 make twelve entries, so the
		// list needs a second page.
		for (int i = 0; i < 11; i++) {
			call("/integral/upload", "sid", other("r" + i)[1], "gid", "YOUR_GAME_ID", "integral", "" + (900000 + i));
		}
		call("/integral/upload", "sid", me("rk"), "gid", "YOUR_GAME_ID", "integral", "900005");
		Activity rank = openTab(main, "rank");
		AdapterView<?> lv = (AdapterView<?>) view(rank, "game_rank_lv_rank");
		ImageView icon = (ImageView) view(rank, "game_rank_head_icon_game");
		// The wait also needs the game icon to stop being a resource drawable, a resource id of -1
		// meaning it was loaded some other way.
		waitUntil(() -> !rows(lv, "game_rank_item_tv_name").isEmpty() && shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);
		assertEquals("本游戏", text(rank, "game_rank_head_tv_game_name"));
		assertEquals("智商900005", text(rank, "game_rank_head_tv_integral"));
		assertTrue(text(rank, "game_rank_head_tv_count").matches("共\\d+个玩家"));
		List<String> nums = rows(lv, "game_rank_item_tv_num"), scores = rows(lv, "game_rank_item_tv_integral");
		assertEquals(10, nums.size());
		assertEquals("1", nums.get(0));
		assertEquals("10", nums.get(9));
		// Scores are parsed after their two-character prefix, e.g. "智商900010" gives 900010; each
		// must be no lower than the next.
		for (int i = 1; i < 10; i++) {
			assertTrue(Long.parseLong(scores.get(i - 1).substring(2)) >= Long.parseLong(scores.get(i).substring(2)));
		}
		view(rank, "game_rank_foot_btn_more").performClick();
		waitUntil(() -> rows(lv, "game_rank_item_tv_num").size() > 10);
		assertEquals("11", rows(lv, "game_rank_item_tv_num").get(10));
		click(lv, lv.getCount() - 1); // the footer row opens no player
		assertTrue(content(rank) instanceof GameRankView);
		// The head's rank is this user's 1-based place in the loaded rows.
		assertEquals("" + (rows(lv, "game_rank_item_tv_name").indexOf("rk" + tag) + 1), text(rank, "game_rank_head_tv_rank"));
		String first = rows(lv, "game_rank_item_tv_name").get(0);
		// Position 1 opens the first data row, so the list's head must take position 0.
		click(lv, 1);
		waitUntil(() -> content(rank) instanceof GameFriendDetailView && !text(rank, "game_friend_detail_tv_name").isEmpty());
		assertEquals(first, text(rank, "game_friend_detail_tv_name"));
		rank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(content(rank) instanceof GameRankView);
	}

	@Test
	public void rankModeSwitchesToWavesAndBack() throws Exception {
		String[] w = other("w");
		// A wave of 999999 should put this player first in the wave ranking.
		call("/integral/upload", "sid", w[1], "gid", "YOUR_GAME_ID", "wave", "999999");
		me("md");
		// Set after me() registers and before the tab opens, so the rank head shows its mode
		// switch.
		GameConfigs.openRank = true;
		Activity rank = openTab(main, "rank");
		AdapterView<?> lv = (AdapterView<?>) view(rank, "game_rank_lv_rank");
		waitUntil(() -> !rows(lv, "game_rank_item_tv_num").isEmpty());
		assertEquals(View.VISIBLE, view(rank, "game_rank_head_model").getVisibility());
		view(rank, "game_rank_head_cb_model").performClick();
		assertEquals("生存模式", text(rank, "game_rank_head_tv_model"));
		waitUntil(() -> rows(lv, "game_rank_item_tv_integral").toString().startsWith("[生存波数"));
		assertEquals("w" + tag, rows(lv, "game_rank_item_tv_name").get(0));
		assertEquals("生存波数999999", rows(lv, "game_rank_item_tv_integral").get(0));
		// This user has uploaded no wave, so the head shows 0 in its colon form.
		assertEquals("生存波数：0", text(rank, "game_rank_head_tv_integral"));
		view(rank, "game_rank_head_cb_model").performClick();
		assertEquals("积分模式", text(rank, "game_rank_head_tv_model"));
		// Switching back restores the score ranking, again numbered from 1.
		waitUntil(() -> rows(lv, "game_rank_item_tv_integral").toString().startsWith("[智商"));
		assertEquals("1", rows(lv, "game_rank_item_tv_num").get(0));
	}

	// the friend tab and the friend list

	@Test
	public void friendTabShowsFollowsAndSuggestionsRefreshesAndOpensAUser() throws Exception {
		// try/finally stops this server even when an assertion fails.
		CommunityServer own = CommunityServer.start().useAsProxy(); // its only players are this test's
		try {
			String[] a = other("fa"), b = other("fb"), c = other("fc");
			String sid = me("fr");
			// With only fa followed, the follow grid must list exactly fa while the suggestions
			// still offer fb.
			call("/account/follow", "sid", sid, "uid", a[0]);
			Activity page = openTab(main, "friend");
			AdapterView<?> follows = (AdapterView<?>) view(page, "game_friend_gridView");
			AdapterView<?> found = (AdapterView<?>) view(page, "game_friend_gridView_find");
			waitUntil(() -> !rows(follows, "game_adapter_tv_name").isEmpty());
			assertEquals(List.of("fa" + tag), rows(follows, "game_adapter_tv_name"));
			assertTrue(rows(found, "game_adapter_tv_name").contains("fb" + tag));
			call("/account/follow", "sid", sid, "uid", b[0]);
			view(page, "game_friend_tv_refresh").performClick();
			waitUntil(() -> rows(follows, "game_adapter_tv_name").size() == 2);
			// On a server holding only fa, fb, fc and fr, following two leaves fc as the one
			// suggestion.
			assertEquals(List.of("fc" + tag), rows(found, "game_adapter_tv_name"));
			// Wi-Fi on but joined to no network, and no other network: a refresh ends on the error view
			ConnectivityManager cm = page.getSystemService(ConnectivityManager.class);
			NetworkInfo mobile = cm.getActiveNetworkInfo();
			// With no active network a refresh shows a dialog and the error view instead of the
			// progress view.
			shadowOf(cm).setActiveNetworkInfo(null);
			view(page, "game_friend_tv_refresh").performClick();
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(View.VISIBLE, view(page, "game_friend_layout_error").getVisibility());
			assertEquals(View.GONE, view(page, "game_friend_layout_progress").getVisibility());
			shadowOf(cm).setActiveNetworkInfo(mobile);
			// The suggestion grid has no header, so position 0 is fc.
			click(found, 0);
			waitUntil(() -> content(page) instanceof GameFriendDetailView && !text(page, "game_friend_detail_tv_name").isEmpty());
			assertEquals("fc" + tag, text(page, "game_friend_detail_tv_name"));
			// once every player is followed, no suggestions are left to show
			call("/account/follow", "sid", sid, "uid", c[0]);
			// Back returns to the friend view, which reloads: three follows, and the find-friend
			// section is hidden.
			page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AdapterView<?> again = (AdapterView<?>) view(page, "game_friend_gridView");
			waitUntil(() -> rows(again, "game_adapter_tv_name").size() == 3);
			assertEquals(View.GONE, view(page, "game_friend_layout_find_friend").getVisibility());
		} finally {
			own.stop();
		}
	}

	@Test
	public void visitorSeesTheFriendTabsErrorView() throws Exception {
		// A visitor has no account, and the friend tab must show the login message in its error
		// view.
		signIn(main, null, null, GameConfigs.LOGIN_VISITOR);
		Activity page = openTab(main, "friend");
		waitUntil(() -> view(page, "game_friend_layout_error").getVisibility() == View.VISIBLE);
		assertEquals("请登录后重试", text(page, "game_friend_layout_error_text"));
	}

	@Test
	public void friendListIsPagedAndOpensAUser() throws Exception {
		String sid = me("fl");
		String[] u = null;
		// Eleven follows overflow one page of ten; u is left holding the last player, l10.
		for (int i = 0; i < 11; i++) {
			call("/account/follow", "sid", sid, "uid", (u = other("l" + i))[0]);
		}
		String avatar = giveAvatar(u[1]);
		Activity page = openTab(main, "friend");
		waitUntil(() -> view(page, "game_friend_layout_scroll").getVisibility() == View.VISIBLE);
		view(page, "game_friend_tv_more").performClick();
		assertTrue(content(page) instanceof GameFriendListView);
		AdapterView<?> lv = (AdapterView<?>) view(page, "game_friend_list_lv_friends");
		waitUntil(() -> rows(lv, "game_friend_adapter_tv_name").size() == 10);
		// the newest follow, l10, has an avatar: its row shows it once loaded
		ImageView head = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(GameMResource.getIdByName(page, "id", "game_friend_adapter_icon_head"));
		// The drawn bitmap must be the very object the cache holds for that avatar URL.
		waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() == GameImageBitmapCache.getInstance().getBitmap(avatar));
		view(page, "game_rank_foot_btn_more").performClick();
		waitUntil(() -> rows(lv, "game_friend_adapter_tv_name").size() == 11);
		// The oldest follow, l0, is last, at index 10 once the second page loads.
		assertEquals("l0" + tag, rows(lv, "game_friend_adapter_tv_name").get(10));
		click(lv, 11); // the footer row opens no user
		assertTrue(content(page) instanceof GameFriendListView);
		// Position 10 is l0 itself, so this list has no header row before the data.
		click(lv, 10);
		waitUntil(() -> content(page) instanceof GameFriendDetailView && !text(page, "game_friend_detail_tv_name").isEmpty());
		assertEquals("l0" + tag, text(page, "game_friend_detail_tv_name"));
	}

	// a user's page

	private Activity openUser(String[] u) throws Exception {
		// onChoose with a uid opens that user's page inside the friend tab.
		Activity page = openTab(main, "friend");
		((GameFriendPage) page).onChoose(u[0]);
		waitUntil(() -> !text(page, "game_friend_detail_tv_name").isEmpty());
		return page;
	}

	@Test
	public void userPageShowsFollowsMessagesOpensListsAndGoesBack() throws Exception {
		String[] u = other("ud");
		// A score under another gid gives the user a second game, shown after this one in the
		// games grid.
		call("/integral/upload", "sid", u[1], "gid", "OTHER", "integral", "1");
		me("um");
		Activity page = openUser(u);
		assertEquals("ud" + tag, text(page, "game_friend_detail_tv_name"));
		assertEquals("(0)", text(page, "game_friend_detail_tv_photo_count"));
		AdapterView<?> games = (AdapterView<?>) view(page, "game_friend_detail_gridView");
		waitUntil(() -> !rows(games, "game_adapter_tv_name").isEmpty());
		assertEquals(List.of("本游戏", "其他游戏"), rows(games, "game_adapter_tv_name"));
		// Tapping the other game starts an activity whose data is the download URL.
		click(games, 1);
		assertEquals("http://www.community.example:8091/download/game.apk", shadowOf(page).getNextStartedActivity().getDataString());
		TextView follow = (TextView) view(page, "game_friend_detail_btn_follow");
		// The follow button switches text, toast and background: blue once followed, green again
		// after unfollowing.
		int green = GameMResource.getIdByName(page, "drawable", "game_btn_green"), blue = GameMResource.getIdByName(page, "drawable", "game_btn_blue");
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		waitUntil(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(blue, shadowOf(follow.getBackground()).getCreatedFromResId());
		follow.performClick();
		waitUntil(() -> "关注".equals(follow.getText().toString()));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(green, shadowOf(follow.getBackground()).getCreatedFromResId());

		view(page, "game_friend_detail_btn_send").performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Sending with the box empty is refused with the same toast as an empty comment.
		d.findViewById(GameMResource.getIdByName(page, "id", "game_edit_dialog_btn_ok_send")).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((TextView) d.findViewById(GameMResource.getIdByName(page, "id", "game_edit_dialog_et_content"))).setText("你好" + tag);
		d.findViewById(GameMResource.getIdByName(page, "id", "game_edit_dialog_btn_ok_send")).performClick();
		waitUntil(() -> "私信发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The recipient's message list on the server must contain the sent text.
		assertTrue(String.valueOf(call("/post/pmsglist", "sid", u[1]).get("data")).contains("msg=你好" + tag));
		// After offline() a send fails: the dialog closes and the user's page stays shown rather
		// than its error view.
		offline();
		view(page, "game_friend_detail_btn_send").performClick();
		AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d2.findViewById(GameMResource.getIdByName(page, "id", "game_edit_dialog_et_content"))).setText("再见");
		d2.findViewById(GameMResource.getIdByName(page, "id", "game_edit_dialog_btn_ok_send")).performClick();
		waitUntil(() -> "私信发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, view(page, "game_friend_detail_layout_scroll").getVisibility());
		assertEquals(View.GONE, view(page, "game_friend_detail_layout_error").getVisibility());
		// server() is called again after offline() before the list views below are opened.
		server();

		String[][] lists = { { "photo", "GameUserPhotoView" }, { "fav", "GameFavListView" }, { "comment", "GameCommentListView" },
				{ "like", "GameLikeListView" } };
		for (String[] l : lists) {
			((GameFriendPage) page).onChoose(u[0]);
			view(page, "game_friend_detail_layout_" + l[0]).performClick();
			assertEquals(l[1], content(page).getClass().getSimpleName());
		}
		// Back from the last list returns to the friend tab's main view, not to the user's page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(content(page) instanceof GameFriendView);
	}

	/**
	 * Viewing another user must leave the stored profile of the signed-in user as it was.
	 */
	@Test
	public void myProfileIsUnchangedAfterViewingAnotherUser() throws Exception {
		String[] u = other("vw");
		me("mine");
		GameUser before = GameUserManager.getUserinfo(main);
		openUser(u);
		GameUser after = GameUserManager.getUserinfo(main);
		assertEquals("mine" + tag, after.getNickname());
		assertEquals(before.getUid(), after.getUid());
	}
}
