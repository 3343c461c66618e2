/*
 * Robolectric tests of the me tab. They cover registering, logging in, visitor login and input
 * checks, plus the profile's counts, message badge and games grid. They also cover the error page
 * and retry when the server is unreachable, and changing the avatar. Each test starts the test
 * server, opens the main page and picks a fresh nickname. Helpers fill the nickname form, wait for
 * a toast or the loaded profile, and clear stored user data so the app acts like a fresh install.
 */
package com.game;

import static com.game.CommunityTests.call;
import static com.game.CommunityTests.offline;
import static com.game.CommunityTests.openMain;
import static com.game.CommunityTests.openTab;
import static com.game.CommunityTests.server;
import static com.game.CommunityTests.settle;
import static com.game.CommunityTests.signIn;
import static com.game.CommunityTests.view;
import static com.game.CommunityTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameUserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * The app's server host. Requests to it reach the test server through the HTTP proxy that
	 * server() sets up, and offline() breaks that route.
	 */
	private static final String	HOST	= "http://www.community.example:8091";
	/**
	 * Where the app reads the cropped head picture after the picker returns. png() writes a blank
	 * 480x480 PNG here before the result is delivered.
	 */
	private static final String	PNG		= "/sdcard/game_sdk/head_temp.png";
	private static int			seq;
	private GameMainPage		main;
	private String				name;

	@Before
	public void setUp() throws Exception {
		server();
		main = openMain();
		// Nanoseconds modulo 100000000 plus a counter that rises with each test give a name not
		// yet on the shared server. For example, me + 12345678 + 0 gives me123456780.
		name = "me" + System.nanoTime() % 100000000 + seq++;
	}

	@After
	public void tearDown() {
		settle();
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void type(Activity me, String nickname, String pwd, String button) {
		((TextView) view(me, "game_nickname_et_nickname")).setText(nickname);
		((TextView) view(me, "game_nickname_et_password")).setText(pwd);
		view(me, button).performClick();
	}

	private static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the signed-in profile and its games. */
	private static void waitProfile(Activity me, String nickname) {
		// view() can return null before the profile layout is inflated, so it is checked before
		// the name is read. The wait also needs the games layout to be visible.
		waitUntil(() -> view(me, "game_me_tv_name") != null && nickname.equals(text(me, "game_me_tv_name"))
				&& view(me, "game_me_layout_game").getVisibility() == View.VISIBLE);
	}

	/** An account made elsewhere (a first install), then the app's data wiped. */
	private void account(String pwd) {
		// Registering through the app and then clearing its user preferences leaves the name taken
		// on the server while the app shows no one signed in.
		signIn(main, name, pwd, GameConfigs.REGISTER);
		wipe();
	}

	private void wipe() {
		// Clearing this preference file is what signs the app out. commit() writes synchronously,
		// so the next openTab sees no user.
		main.getSharedPreferences(GameUserManager.USER_PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
	}


	/** Writes the cropped picture where the picker puts it. */
	private static String png() throws Exception {
		new File(PNG).getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(PNG)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return PNG;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		Activity me = openTab(main, "me");
		type(me, name, "pw1", "game_nickname_btn_resgiter");
		waitToast("注册成功");
		waitProfile(me, name);
		assertEquals(name, GameUserManager.getUserinfo(me).getNickname());

		// With the stored user gone, a fresh me tab shows the form again, so the same name and
		// password now go through login.
		wipe();
		Activity again = openTab(main, "me");
		type(again, name, "pw1", "game_nickname_btn_login");
		waitToast("登录成功");
		waitProfile(again, name);
		assertTrue(GameUserManager.hasLogin(again) && !GameUserManager.isVisitorLogin(again));
	}

	@Test
	public void emptyNameOrPasswordIsRefused() throws Exception {
		Activity me = openTab(main, "me");
		// A name of one space must be refused as empty. Both toasts are read right after the
		// click, so the checks happen before any request.
		type(me, " ", "pw", "game_nickname_btn_resgiter");
		assertEquals("名号不能为空", ShadowToast.getTextOfLatestToast());
		type(me, name, "", "game_nickname_btn_login");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(me, "game_nickname_layout_scroll").getVisibility());
		assertEquals(false, GameUserManager.hasLogin(me));
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		account("pw1");
		Activity me = openTab(main, "me");
		type(me, name, "pw2", "game_nickname_btn_resgiter");
		waitToast("用户名已存在");
		assertEquals(false, GameUserManager.hasLogin(me));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		account("pw1");
		Activity me = openTab(main, "me");
		type(me, name, "pw2", "game_nickname_btn_login");
		waitToast("密码错误");
		assertEquals(false, GameUserManager.hasLogin(me));
	}

	@Test
	public void visitorLogin() throws Exception {
		Activity me = openTab(main, "me");
		view(me, "game_nickname_btn_visitor").performClick();
		waitToast("游客登录成功");
		String nick = GameUserManager.getUserinfo(me).getNickname();
		assertTrue(nick, nick.startsWith("游客"));
		assertEquals(nick, text(me, "game_nickname_tv_nickname"));
		assertEquals(View.VISIBLE, view(me, "game_nickname_layout_visitor").getVisibility());
		assertTrue(GameUserManager.isVisitorLogin(me));
	}

	@Test
	public void profileShowsCountsBadgeAndGames() throws Exception {
		signIn(main, name, "pw", GameConfigs.REGISTER);
		String sid = GameUserManager.getUserinfo(main).getSid();
		// A one-element array lets the Handler lambda set the flag. Any message counts as the
		// picture post having finished.
		boolean[] sent = new boolean[1];
		GameHttpMultipartRequest.uploadFile(HOST + "/post/send", List.of(new String[] { "sid", sid }, new String[] { "gid", "" }),
				png(), new Handler(Looper.getMainLooper(), m -> sent[0] = true));
		waitUntil(() -> sent[0]);
		call("/post/send", "sid", sid, "title", "t", "content", "c");
		call("/post/send", "sid", sid, "title", "u", "content", "d");
		// The loop uses the first three entries of /post/list as the three posts just sent: the
		// picture post and the two text posts.
		List<?> mine = ((List<?>) call("/post/list", "sid", sid).get("data")).subList(0, 3);
		// Worked counts: i = 0..3 comments on posts 0, 1, 2, 0, which is four comments. Likes
		// happen while i < 3, which is three. Favourites happen while i < 2, which is two. Only
		// one post carries a picture.
		for (int i = 0; i < 4; i++) {
			String tid = String.valueOf(((Map<?, ?>) mine.get(i % 3)).get("tid"));
			call("/post/comment", "sid", sid, "tid", tid, "comment", "c" + i);
			if (i < 3) call("/post/like", "sid", sid, "tid", tid);
			if (i < 2) call("/post/fav", "sid", sid, "tid", tid);
		}
		// A score uploaded under another game id gives the games grid its second entry, 其他游戏,
		// after 本游戏.
		call("/integral/upload", "sid", sid, "gid", "other", "integral", "5");
		String uid = GameUserManager.getUserinfo(main).getUid();
		// A second account, made by /account/login with is_login 0, sends five messages, which the
		// badge must show as 5.
		String other = (String) call("/account/login", "nickname", name + "x", "pwd", "p", "is_login", "0").get("sid");
		for (int i = 0; i < 5; i++) {
			call("/post/sendmsg", "sid", other, "uid", uid, "text", "hi" + i);
		}

		Activity me = openTab(main, "me");
		waitProfile(me, name);
		assertEquals("(1)", text(me, "game_me_tv_photo_count"));
		assertEquals("(2)", text(me, "game_me_tv_fav_count"));
		assertEquals("(4)", text(me, "game_me_tv_comment_count"));
		assertEquals("(3)", text(me, "game_me_tv_like_count"));
		assertEquals("5", text(me, "game_me_tv_num"));
		assertEquals(View.VISIBLE, view(me, "game_me_tv_num").getVisibility());

		GridView grid = (GridView) view(me, "game_me_gridView");
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("本游戏", text(grid, 0));
		assertEquals("其他游戏", text(grid, 1));
	}

	private static String text(GridView grid, int i) {
		View row = grid.getAdapter().getView(i, null, grid);
		return ((TextView) row.findViewById(GameMResource.getIdByName(row.getContext(), "id", "game_adapter_tv_name"))).getText().toString();
	}

	@Test
	public void unreachableServerShowsErrorAndRetries() throws Exception {
		signIn(main, name, "pw", GameConfigs.REGISTER);
		offline();
		final Activity me;
		// The server is restored in finally, so a failing wait cannot leave later tests offline.
		try {
			me = openTab(main, "me");
			waitUntil(() -> view(me, "game_me_layout_error").getVisibility() == View.VISIBLE);
		} finally {
			server();
		}
		view(me, "game_me_layout_error").performClick();
		waitProfile(me, name);
		assertEquals(View.GONE, view(me, "game_me_layout_error").getVisibility());
		// With the server cut again, refreshing games must end its loading state and still show
		// the games already loaded.
		offline();
		view(me, "game_me_tv_game_update").performClick();
		waitUntil(() -> view(me, "game_me_layout_load_game").getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, view(me, "game_me_layout_game").getVisibility());
		server();
	}

	@Test
	public void changeAvatar() throws Exception {
		signIn(main, name, "pw", GameConfigs.REGISTER);
		Activity me = openTab(main, "me");
		waitProfile(me, name);
		view(me, "game_me_icon_game").performClick();
		// The avatar tap starts the picker from the main activity with request code 3. The test
		// then delivers that result to main itself.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		png();
		// The result Intent is empty, so the upload can only come from the file png() wrote at
		// PNG.
		main.onActivityResult(3, Activity.RESULT_OK, new Intent());
		waitToast("上传头像成功");
		String avatar = (String) call("/account/userinfo", "sid", GameUserManager.getUserinfo(me).getSid()).get("avatar");
		assertTrue(avatar, avatar.startsWith(HOST + "/img/"));

		Activity again = openTab(main, "me");
		ImageView head = (ImageView) view(again, "game_me_icon_game");
		// A freshly opened me tab must show the very bitmap the shared cache holds for the new
		// avatar URL.
		waitUntil(() -> GameImageBitmapCache.getInstance().getBitmap(avatar) != null
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() == GameImageBitmapCache.getInstance().getBitmap(avatar));
	}
}
