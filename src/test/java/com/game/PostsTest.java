/*
 * Robolectric tests that drive the community's post screens: the recommend tab, the show list,
 * sending text and picture posts, a post's detail view, the full-size image page and paging of the
 * show list. Each test starts from server() and a freshly opened main page, usually registers a
 * unique user so sid() yields a session, seeds posts over HTTP with say or picture, then opens a
 * tab and checks what its views render. The static counter n and the per-test nickname me make
 * every seeded text unique, so post(content) can find a post by exact content in the full list.
 * View helpers resolve resource ids by name at run time, and the conditions given to waitUntil let
 * asynchronous loads finish before assertions.
 */
package com.game;

import static com.game.CommunityTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GamePosts;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameUserManager;
import com.game.view.GameFriendDetailView;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {
	/**
	 * HOST is the base address that picture uploads go to; IMG is the single file png() writes and
	 * picture() uploads, so each picture post reuses and overwrites the same file.
	 */
	private static final String HOST = "http://www.community.example:8091", IMG = "/sdcard/game_sdk/img_temp.png";
	/**
	 * Static and only ever incremented, so posts seeded by later tests in the same run still get
	 * distinct numbers.
	 */
	private static int n;
	private GameMainPage main;
	private String me;

	@Before
	public void setUp() throws Exception {
		server();
		// The static config is set before openMain so the main page is built with it.
		GameConfigs.close = false;
		main = openMain();
		// The remainder keeps at most eight digits, e.g. nanoTime 123456789012 gives
		// poster56789012, so nicknames differ between runs against the same server.
		me = "poster" + System.nanoTime() % 100000000;
	}

	@After
	public void tearDown() {
		settle();
	}

	/**
	 * Registers me through the sign-in screen, then waits until the user manager no longer reports
	 * a visitor; only after that does sid() return this account's session.
	 */
	private void register() {
		signIn(main, me, "pw", GameConfigs.REGISTER);
		waitUntil(() -> !GameUserManager.isVisitorLogin(main));
	}

	/**
	 * Two picture posts, each liked and commented once, make the banner's counts known in advance:
	 * "评论(1)赞(1)" whichever ad is shown.
	 */
	@Test
	public void recommendTab() throws Exception {
		register();
		for (String ad : new String[] { picture("ad one"), picture("ad two") }) {
			body("/post/like", "sid", sid(), "tid", post(ad).getTid());
			body("/post/comment", "sid", sid(), "tid", post(ad).getTid(), "comment", "nice");
		}
		GameRecommendPage page = openTab(main, "recommand");
		TextView players = (TextView) view(page, "game_recommend_head_tv_gamer_count");
		waitUntil(() -> players.isShown() && players.getText().length() > 0);
		// The user count is cut from the server's JSON by a regex capture, e.g. a body holding
		// "userCount":42 becomes "42", which must equal the head's text exactly.
		assertEquals(body("/account/usercount", "sid", sid()).replaceAll(".*\"userCount\":(\\d+).*", "$1"), players.getText().toString());
		// the first ad's counts show at once; the banner turns after 5 s and its counts follow the ad shown, whose detail a tap opens
		waitUntil(() -> "评论(1)赞(1)".equals(text(page, "game_recommend_head_tv_comment_count") + text(page, "game_recommend_head_tv_like_count")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Read after the banner has turned, so these counts belong to whichever ad is now showing;
		// the detail's "N 评论" and "N 赞" texts are then reshaped into the same pattern to compare.
		String counts = text(page, "game_recommend_head_tv_comment_count") + text(page, "game_recommend_head_tv_like_count");
		((ViewGroup) view(page, "game_recommend_head_viewflow")).getChildAt(0).performClick();
		waitUntil(() -> shows(page, " 评论"));
		assertEquals(counts, "评论(" + text(page, "game_post_detail_head_comment_choose").split(" ")[0] + ")赞("
				+ text(page, "game_post_detail_head_like_choose").split(" ")[0] + ")");
		// Back leaves the detail; in the list, row 0 is a header, and the test expects the newer
		// ad, ad two, in row 1.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ListView list = (ListView) view(page, "game_recommend_lv_recommend");
		waitUntil(() -> list.isShown() && list.getChildCount() > 1);
		assertTrue(shows(list.getChildAt(1), "ad two"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitUntil(() -> shows(page, " 评论") && shows(page, "ad two"));
	}

	/**
	 * As a visitor every action on a post row is refused with the login toast; after registering
	 * each succeeds and the row's label updates. Row 0 is the daily-count header, row 1 the newer
	 * text post and row 2 the picture post.
	 */
	@Test
	public void showTab() throws Exception {
		signIn(main, null, null, GameConfigs.LOGIN_VISITOR);
		String pic = picture("look"), text = say("hello show");
		GameShowPage page = openTab(main, "show");
		ListView list = (ListView) view(page, "game_show_lv_show");
		waitUntil(() -> list.getChildCount() > 2 && shows(list.getChildAt(1), text) && shows(list.getChildAt(2), pic));
		assertTrue(shows(list.getChildAt(0), "今日新帖总数"));
		// Each entry holds the row view's suffix, the expected toast and the expected label
		// afterwards; the forward and fav labels show no count.
		String[][] acts = { { "like", "赞成功", "赞(1)" }, { "comment", "评论成功", "评论(1)" }, { "forward", "转发成功", "转发" }, { "fav", "收藏成功", "收藏" } };
		for (String[] act : acts) {
			click(list.getChildAt(1), "game_show_item_tv_" + act[0]);
			waitUntil(() -> "请登录后重试".equals(ShadowToast.getTextOfLatestToast()));
			// Reset so the next wait cannot be met by the toast left from this action.
			ShadowToast.reset();
		}
		register();
		for (String[] act : acts) {
			click(list.getChildAt(1), "game_show_item_tv_" + act[0]);
			// Comment and forward open the edit dialog, which send fills and confirms; the forward
			// goes out with empty text and still counts as a success.
			if (act[0].startsWith("co")) send("well said");
			if (act[0].startsWith("fo")) send("");
			waitUntil(() -> act[1].equals(ShadowToast.getTextOfLatestToast()) && act[2].equals(text(list.getChildAt(1), "game_show_item_tv_" + act[0])));
		}
		assertTrue(body("/post/favList", "sid", sid()).contains(text));
		// Tapping row 2's image starts GameImagePage with the post's image URL in the "img" extra.
		click(list.getChildAt(2), "game_show_item_layout_img");
		Intent image = shadowOf(page).getNextStartedActivity();
		assertEquals(GameImagePage.class.getName(), image.getComponent().getClassName());
		assertEquals(post(pic).getImg(), image.getStringExtra("img"));
	}

	/**
	 * Sends a text post, then a picture post chosen through the picker flow, and checks each
	 * appears at the top of the list.
	 */
	@Test
	public void sendPost() throws Exception {
		register();
		GameShowPage page = openTab(main, "show");
		waitUntil(() -> view(page, "game_show_btn_send_new").isShown());
		view(page, "game_show_btn_send_new").performClick();
		((EditText) view(page, "game_show_send_et_content")).setText("my text post " + me);
		view(page, "game_show_send_btn_ok_send").performClick();
		waitUntil(() -> "发帖成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) view(page, "game_show_lv_show");
		waitUntil(() -> list.getChildCount() > 1 && shows(list.getChildAt(1), "my text post " + me));
		// a picture chosen through the device's picker
		view(page, "game_show_btn_send_new").performClick();
		view(page, "game_show_send_ll_choose_image2").performClick();
		// The picker is launched with request code 3; png() writes the picture to IMG before that
		// code's result is delivered with no data Intent.
		assertEquals(3, shadowOf(main).getNextStartedActivityForResult().requestCode);
		png();
		main.onActivityResult(3, Activity.RESULT_OK, null);
		((EditText) view(page, "game_show_send_et_content")).setText("my picture " + me);
		// The second send shows the same success toast as the first, so the old one must be
		// cleared for the wait to mean anything.
		ShadowToast.reset();
		view(page, "game_show_send_btn_ok_send").performClick();
		waitUntil(() -> "发帖成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list2 = (ListView) view(page, "game_show_lv_show");
		waitUntil(() -> list2.getChildCount() > 1 && shows(list2.getChildAt(1), "my picture " + me));
		// The new row's image layout must be visible, showing the upload kept its picture.
		assertTrue(list2.getChildAt(1).findViewById(GameMResource.getIdByName(page, "id", "game_show_item_layout_img")).isShown());
	}

	/**
	 * Eleven comments make the detail's comment list span two pages of ten, and a repost puts a
	 * second post above the original in the list.
	 */
	@Test
	public void postDetail() throws Exception {
		register();
		String original = say("original");
		String tid = post(original).getTid();
		for (int i = 1; i <= 11; i++) {
			body("/post/comment", "sid", sid(), "tid", tid, "comment", "c" + i);
		}
		body("/post/repost", "sid", sid(), "tid", tid, "status", "my repost " + me);
		GameShowPage page = openTab(main, "show");
		ListView list = (ListView) view(page, "game_show_lv_show");
		// Row 1 is the newer repost and row 2 the original it points to.
		waitUntil(() -> list.getChildCount() > 2 && shows(list.getChildAt(1), "my repost " + me));
		// the repost's head shows the original; the poster opens their page
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitUntil(() -> shows(page, "my repost " + me) && shows(page, "@" + me) && shows(page, original));
		// Tapping the head opens the poster's page, which replaces the activity's content with a
		// GameFriendDetailView.
		view(page, "game_post_detail_head_layout").performClick();
		assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof GameFriendDetailView);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ListView list2 = (ListView) view(page, "game_show_lv_show");
		waitUntil(() -> list2.getChildCount() > 2);
		list2.performItemClick(list2.getChildAt(2), 2, 2);
		ListView detail = (ListView) view(page, "game_post_detail_lv_post");
		// The first page holds ten of the eleven comments, while the head already reports all
		// eleven.
		waitUntil(() -> rows(detail) == 10 && shows(page, "11 评论"));
		// This list's footer reuses the rank page's "more" button id.
		view(page, "game_rank_foot_btn_more").performClick();
		waitUntil(() -> rows(detail) == 11);
		// Detail buttons paired with their success toasts; only commend and forward, the names
		// longer than four letters, open the edit dialog that send fills.
		for (String[] b : new String[][] { { "like", "赞成功" }, { "fav", "收藏成功" }, { "commend", "评论成功" }, { "forward", "转发成功" } }) {
			view(page, "game_post_detail_btn_" + b[0]).performClick();
			if (b[0].length() > 4) send("from detail");
			waitUntil(() -> b[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// the head shows the new counts, in the list's head and in the bar above it
		for (String top : new String[] { "", "_top" }) {
			// One comment from the detail takes eleven to 11 + 1 = 12, with one like; the head
			// inside the list and the pinned "_top" bar must agree.
			assertEquals("12 评论 1 赞", text(page, "game_post_detail_head_comment_choose" + top) + " " + text(page, "game_post_detail_head_like_choose" + top));
		}
		// The head's tabs filter the list: likes give one row (this user), forwards two (the
		// repost and the new forward), comments the first page of ten with the newest first.
		view(page, "game_post_detail_head_like_choose").performClick();
		waitUntil(() -> rows(detail) == 1 && shows(detail, me));
		view(page, "game_post_detail_head_forward_choose").performClick();
		waitUntil(() -> rows(detail) == 2 && shows(detail, "from detail"));
		view(page, "game_post_detail_head_comment_choose").performClick();
		waitUntil(() -> rows(detail) == 10 && shows(detail, "from detail"));
	}

	/**
	 * Without an img extra the page shows the default icon; with one it loads the bitmap, and a
	 * tap on the image finishes the activity.
	 */
	@Test
	public void imagePage() throws Exception {
		register();
		GameImagePage plain = Robolectric.buildActivity(GameImagePage.class).setup().get();
		ImageView v = (ImageView) ((ViewGroup) plain.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(GameMResource.getIdByName(plain, "drawable", "game_icon_default"), shadowOf(v.getDrawable()).getCreatedFromResId());
		String url = post(picture("full")).getImg();
		GameImagePage page = Robolectric.buildActivity(GameImagePage.class, new Intent(main, GameImagePage.class).putExtra("img", url)).setup().get();
		ImageView iv = (ImageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		waitUntil(() -> iv.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		iv.performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * An empty comment, from a list row and from the detail, and an empty new post are each
	 * refused with a toast, and the server ends up holding no comment on the post.
	 */
	@Test
	public void emptyTextsAreRefused() throws Exception {
		register();
		String text = say("refuse");
		GameShowPage page = openTab(main, "show");
		ListView list = (ListView) view(page, "game_show_lv_show");
		waitUntil(() -> list.getChildCount() > 1 && shows(list.getChildAt(1), text));
		click(list.getChildAt(1), "game_show_item_tv_comment");
		send("");
		waitUntil(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitUntil(() -> shows(page, " 评论"));
		view(page, "game_post_detail_btn_commend").performClick();
		// The earlier refusal left the same toast text, so it is cleared before the second empty
		// send.
		ShadowToast.reset();
		send("");
		waitUntil(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The null check covers the moment after back when the send button view may not be there
		// yet.
		waitUntil(() -> view(page, "game_show_btn_send_new") != null && view(page, "game_show_btn_send_new").isShown());
		view(page, "game_show_btn_send_new").performClick();
		view(page, "game_show_send_btn_ok_send").performClick();
		waitUntil(() -> "请输入帖子内容".equals(ShadowToast.getTextOfLatestToast()));
		// No quoted comment key in the reply means no comment record was stored for the post.
		assertFalse(body("/post/commentlist", "sid", sid(), "tid", post(text).getTid()).contains("comment\""));
	}

	/**
	 * Twenty-one more posts guarantee more than one page; "more" is tapped until the footer
	 * disappears, and the rows shown must then equal the server's full count.
	 */
	@Test
	public void showListPagesToItsLastPage() throws Exception {
		register();
		for (int i = 0; i < 21; i++) say("page filler");
		// The total is taken before the tab opens, from the same server list that post() reads.
		int total = posts().size();
		GameShowPage page = openTab(main, "show");
		ListView list = (ListView) view(page, "game_show_lv_show");
		waitUntil(() -> list.getChildCount() > 1);
		while (list.getFooterViewsCount() > 0) {
			int before = rows(list);
			view(page, "game_rank_foot_btn_more").performClick();
			// The wait ends when a page was added or the footer was removed, so a last tap that
			// loads nothing still ends the loop.
			waitUntil(() -> rows(list) > before || list.getFooterViewsCount() == 0);
		}
		assertEquals(total, rows(list));
	}

	// ---- helpers

	private String say(String content) throws Exception {
		// Title and content are both set to c; e.g. with n at 4 and me poster123, say("hello")
		// sends and returns "hello 5 poster123".
		String c = content + " " + (++n) + " " + me;
		body("/post/send", "sid", sid(), "type", "text", "title", c, "content", c, "gid", GameConfigs.gameId);
		return c;
	}

	/**
	 * Uploads IMG as a "mixed" post through a multipart request; the handler on the main looper
	 * stores the reply's obj, and the wait ends on the first message whose obj is non-null.
	 */
	private String picture(String content) throws Exception {
		String c = content + " " + (++n) + " " + me;
		png();
		List<String[]> p = Arrays.asList(new String[] { "sid", sid() }, new String[] { "type", "mixed" }, new String[] { "title", c },
				new String[] { "gid", GameConfigs.gameId }, new String[] { "content", c });
		// A one-element array lets the anonymous handler store the reply into a variable the
		// enclosing method can read.
		Object[] got = new Object[1];
		GameHttpMultipartRequest.uploadFile(HOST + "/post/send", p, IMG, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got[0] = m.obj;
			}
		});
		waitUntil(() -> got[0] != null);
		return c;
	}

	/**
	 * Writes an 8×8 RGB PNG to IMG, creating its folder first; no pixel is ever set, so the image
	 * content is fixed.
	 */
	private static void png() throws Exception {
		new File(IMG).getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(IMG));
	}

	private List<GamePosts.Data> posts() throws Exception {
		// A page size of 100000 asks for the whole list in one reply, so callers see every post.
		return new Gson().fromJson(body("/post/list", "sid", sid(), "pageSize", "100000"), GamePosts.class).getData();
	}

	/**
	 * Returns the first post whose content matches exactly, and fails the test with the content as
	 * message if none does.
	 */
	private GamePosts.Data post(String content) throws Exception {
		for (GamePosts.Data d : posts()) {
			if (content.equals(d.getContent())) return d;
		}
		throw new AssertionError(content);
	}

	private static int rows(ListView list) {
		// Data rows only: adapter count minus header and footer rows, e.g. 12 − 1 − 1 = 10 for ten
		// comments. Before an adapter is set it returns -1, so waits such as rows == 10 stay false
		// until then.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// types into the edit dialog and sends
	private static void send(String text) {
		// Uses whichever dialog was shown last, so it must be called right after the click that
		// opens the edit dialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(GameMResource.getIdByName(d.getContext(), "id", "game_edit_dialog_et_content"))).setText(text);
		d.findViewById(GameMResource.getIdByName(d.getContext(), "id", "game_edit_dialog_btn_ok_send")).performClick();
	}

	private String sid() {
		// Reads the session stored for main; it belongs to this test's account only after
		// register() or a sign-in.
		return GameUserManager.getUserinfo(main).getSid();
	}


	/**
	 * The id is resolved by name in the view's context; a missing view or a non-TextView fails the
	 * test with an exception.
	 */
	private static String text(View root, String id) {
		return ((TextView) root.findViewById(GameMResource.getIdByName(root.getContext(), "id", id))).getText().toString();
	}

	/**
	 * Searches the activity's whole window, from the decor view down.
	 */
	private static String text(Activity page, String id) {
		return text(page.getWindow().getDecorView(), id);
	}

	private static void click(View root, String id) {
		root.findViewById(GameMResource.getIdByName(root.getContext(), "id", id)).performClick();
	}

	private static boolean shows(Activity page, String text) {
		return shows(page.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search for a visible TextView containing text; a non-visible view ends the
	 * search of its whole subtree. Only each view's own visibility flag is checked.
	 */
	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
