/*
 * Robolectric tests of the lists opened from the signed-in me page. Most tests make two users: one
 * signed in through the app, and one registered directly at the test server. They seed posts,
 * comments, likes and messages with direct server calls, open the me tab, tap an entry, and wait
 * until the page's visible text shows the expected rows. Helpers read all visible text from the
 * window, find and click a TextView by its exact text, and fill the edit dialog used for comments
 * and forwards.
 */
package com.game;

import static com.game.CommunityTests.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameComment;
import com.game.server.CommunityServer;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameUserManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photos, favourites, comments, likes and private messages, opened from the signed-in "me" page. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	private GameMainPage	main;
	private GameMimePage	me;
	/**
	 * sid and uid belong to the user signed in through the app; other, otherSid and otherUid
	 * belong to the second user.
	 */
	private String			sid, uid, other, otherSid, otherUid;

	/** Signs in a new user through the app and registers another one straight at the stand-in. */
	private void users() throws Exception {
		server();
		main = openMain();
		// Nanoseconds modulo 1000000000 give a fresh name per test, and the second user's name is
		// that name plus b.
		String n = "u" + System.nanoTime() % 1000000000L;
		signIn(main, n, "pw", GameConfigs.REGISTER);
		sid = GameUserManager.getUserinfo(main).getSid();
		uid = GameUserManager.getUserinfo(main).getUid();
		other = n + "b";
		// is_login 0 registers the second user straight at the server, without the app. Its sid
		// and uid drive the seeding calls.
		Map<String, Object> b = call("/account/login", "nickname", other, "pwd", "pw", "is_login", "0");
		otherSid = (String) b.get("sid");
		otherUid = (String) b.get("uid");
	}

	private void openMe(String item) throws Exception {
		me = openTab(main, "me");
		view(me, item).performClick();
	}

	/** A post of the other user; returns its tid. */
	private String otherPost(String content) throws Exception {
		call("/post/send", "sid", otherSid, "content", content);
		// Relies on the post just sent being the first entry of the list.
		return (String) first(call("/post/list", "sid", otherSid)).get("tid");
	}

	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void photosShowMyPostsImages() throws Exception {
		users();
		for (int i = 0; i < 10; i++) {
			// Every upload carries a file part, so all ten posts count as photos.
			upload("/post/send", "sid", sid, "content", "p" + i, "file", "x" + i);
		}
		openMe("game_me_layout_photo");
		waitUntil(() -> screen().contains("全部照片：10条"));
		AdapterView<?> grid = (AdapterView<?>) view(me, "game_photo_gv_photo");
		// The first load shows nine of the ten photos. The footer's more button fetches the tenth.
		assertEquals(9, grid.getAdapter().getCount());
		view(me, "game_rank_foot_btn_more").performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 10);
	}

	@Test
	public void favouritesListMyFavsAndTheirRowsAct() throws Exception {
		users();
		call("/post/fav", "sid", sid, "tid", otherPost("fav me"));
		openMe("game_me_layout_fav");
		waitUntil(() -> screen().contains("我的收藏：1条") && screen().contains("fav me"));
		// click() matches the exact label, so the count inside 赞(0) is part of what is checked.
		click("赞(0)");
		waitUntil(() -> screen().contains("赞(1)"));
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		// Forwarding opens the edit dialog. After ok() sends the text, it must be the content of
		// the user's newest post.
		click("转发");
		ok("again");
		waitUntil(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("again", first(call("/post/list", "sid", sid)).get("content"));
	}

	@Test
	public void commentsShowMyRepliesUnderThePostAndActOnIt() throws Exception {
		users();
		// The post's author gets an avatar, so the comment row's picture can be compared with the
		// cached bitmap below.
		String avatar = giveAvatar(otherSid);
		call("/post/comment", "sid", sid, "tid", otherPost("a post"), "comment", "nice");
		openMe("game_me_layout_comment");
		// The reply reads 回复:@ + the author's name + : + the comment, here with nice.
		waitUntil(() -> screen().contains("我的评论：1条") && screen().contains("回复:@" + other + ":nice"));
		assertTrue(screen().contains("a post"));
		// the post has no picture, so it shows its author's avatar
		ImageView pic = (ImageView) view(me, "game_comment_adapter_img_post");
		waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap() == GameImageBitmapCache.getInstance().getBitmap(avatar));
		click("赞(0)");
		waitUntil(() -> screen().contains("赞(1)"));
		click("评论(1)");
		ok("more");
		waitUntil(() -> screen().contains("评论(2)"));
		click("收藏");
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((Number) call("/account/userinfo", "sid", sid).get("favoriteCount")).intValue());
		click("转发");
		ok("fwd");
		waitUntil(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("fwd", first(call("/post/list", "sid", sid)).get("content"));
	}

	@Test
	public void moreCommentsShowTheNextPage() throws Exception {
		users();
		String tid = otherPost("p");
		for (int i = 0; i < 11; i++) {
			call("/post/comment", "sid", sid, "tid", tid, "comment", "c" + i);
		}
		openMe("game_me_layout_comment");
		ListView list = (ListView) view(me, "game_commend_list_lv_comments");
		// Eleven comments need two pages. More adds exactly one row, and the oldest comment, c0,
		// then sits at position 11.
		waitUntil(() -> list.getCount() == 12);
		list.findViewById(GameMResource.getIdByName(me, "id", "game_rank_foot_btn_more")).performClick();
		waitUntil(() -> list.getCount() == 13);
		assertEquals("c0", ((GameComment.Data) list.getItemAtPosition(11)).getComment());
	}

	@Test
	public void likesListThePostsILiked() throws Exception {
		users();
		call("/post/like", "sid", sid, "tid", otherPost("liked one"));
		otherPost("not liked");
		openMe("game_me_layout_like");
		waitUntil(() -> screen().contains("我赞过的帖子：1条") && screen().contains("liked one"));
		assertTrue(!screen().contains("not liked"));
	}

	@Test
	public void messageListShowsEachConversationAndTheBadgeCountsMine() throws Exception {
		users();
		call("/post/sendmsg", "sid", otherSid, "uid", uid, "text", "hello");
		call("/post/sendmsg", "sid", otherSid, "uid", uid, "text", "there");
		me = openTab(main, "me");
		// The badge shows 2, one for each message the other user sent.
		waitUntil(() -> "2".equals(((TextView) view(me, "game_me_tv_num")).getText().toString()));
		view(me, "game_me_layout_msg").performClick();
		waitUntil(() -> screen().contains("我的私信摘要：1条") && screen().contains(other) && screen().contains("there"));
		// Both messages form one conversation, whose summary shows only the latest text.
		assertTrue(!screen().contains("hello"));
		assertTrue(((TextView) view(me, "game_msg_item_tv_time")).getText().length() > 0);
	}

	@Test
	public void dialogueSendsRefusesEmptyAndGoesBack() throws Exception {
		openDialogue();
		assertTrue(screen().contains("hello"));
		// The empty text is refused with a toast that is read after one looper pass.
		type("");
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		type("hi back");
		View list = view(me, "game_msg_list_lv_msgs");
		waitUntil(() -> row(list, "hi back") != null);
		// my messages use the sent layout (with its failure mark), the partner's the received one
		View mine = row(list, "hi back"), theirs = row(list, "hello");
		int mark = GameMResource.getIdByName(me, "id", "game_msg_detail_item_icon_error");
		// The sent layout is the only one holding the error mark, so its presence tells the two
		// layouts apart.
		assertTrue(mine.findViewById(mark) != null && theirs.findViewById(mark) == null);
		assertEquals("hi back", first(call("/post/pmsglist", "sid", otherSid)).get("msg"));
		me.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> screen().contains("我的私信摘要：1条"));
	}

	@Test
	public void aFailedSendIsMarkedAndRetriedByTappingTheMark() throws Exception {
		openDialogue();
		CommunityServer lost = CommunityServer.start().useAsProxy(); // a server that has lost the session answers INVALID
		type("lost");
		// The mark must really be on screen, not just present in the view tree.
		waitUntil(() -> view(me, "game_msg_detail_item_icon_error") != null && view(me, "game_msg_detail_item_icon_error").isShown());
		lost.stop();
		server();
		// Tapping the mark resends through the restored server. The mark then hides, and the other
		// user receives lost.
		view(me, "game_msg_detail_item_icon_error").performClick();
		waitUntil(() -> view(me, "game_msg_detail_item_icon_error").getVisibility() != View.VISIBLE);
		assertEquals("lost", first(call("/post/pmsglist", "sid", otherSid)).get("msg"));
		// with no server the send ends on the error page, and its retry shows the talk once
		offline();
		type("gone");
		waitUntil(() -> view(me, "game_msg_list_layout_error").getVisibility() == View.VISIBLE);
		// The latest dialog has been dismissed by the time the error page shows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server();
		view(me, "game_msg_list_layout_error").performClick();
		waitUntil(() -> screen().contains("lost"));
		// Splitting with limit -1 counts occurrences: one hello row gives two parts, so 2 - 1 = 1.
		assertEquals(1, screen().split("hello\n", -1).length - 1);
	}

	private void openDialogue() throws Exception {
		users();
		call("/post/sendmsg", "sid", otherSid, "uid", uid, "text", "hello");
		openMe("game_me_layout_msg");
		ListView list = (ListView) view(me, "game_msg_list_lv_msgs");
		// The click targets position 1, so at least two children must exist before it.
		waitUntil(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, 0);
		waitUntil(() -> screen().contains("hello"));
	}

	private void type(String text) {
		((EditText) view(me, "game_msg_list_et_content")).setText(text);
		view(me, "game_msg_list_btn_send").performClick();
		// A condition that is already true idles the main looper once, running whatever the click
		// posted.
		waitUntil(() -> true);
	}

	private static Map<?, ?> first(Map<String, Object> answer) {
		// The first element of the answer's data list. It throws if the list is empty or missing.
		return (Map<?, ?>) ((List<?>) answer.get("data")).get(0);
	}

	/** Types into the open edit dialog and presses its send button. */
	private void ok(String text) {
		// The edit dialog is taken as the most recently shown dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(GameMResource.getIdByName(me, "id", "game_edit_dialog_et_content"))).setText(text);
		d.findViewById(GameMResource.getIdByName(me, "id", "game_edit_dialog_btn_ok_send")).performClick();
	}

	private void click(String text) {
		// Searches the whole window and clicks the first visible TextView, in depth-first order,
		// whose text is exactly this.
		View v = find(me.getWindow().getDecorView(), text);
		assertTrue("no " + text, v != null);
		v.performClick();
	}

	private static View row(View list, String text) {
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			if (find(((ViewGroup) list).getChildAt(i), text) != null) return ((ViewGroup) list).getChildAt(i);
		}
		return null;
	}

	private static View find(View v, String text) {
		// Views that are not VISIBLE are skipped along with all their descendants, so only text on
		// screen can match.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** The texts shown on the page. */
	private String screen() {
		StringBuilder b = new StringBuilder();
		collect(me.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Each text is followed by a newline, which lets tests match whole texts such as hello\n.
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), b);
		}
	}
}
