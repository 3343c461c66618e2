/*
 * Robolectric tests that build JPGame and call ShowPayHelper's static entry points. Results are
 * read from what the SDK stubs record in static fields (WXAPIStandIn.lastReq,
 * MobgiAd.lastPromotion, Purchase.lastPaycode), from toasts, and from UMeng's event counts, read
 * by reflection. Because all of these are static and outlive a test, start() clears the recorders
 * and takes a baseline of the UMeng counts, and unpaid() turns the stub's paid flag off. Checks on
 * UMeng always compare against that baseline plus the events the test's own calls should add.
 */
package com.veldelia.game.jpgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.CommunityTests;
import com.game.GameMainPage;
import com.mobgi.android.MobgiAd;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.pro.ap;
import com.umeng.analytics.pro.aq;
import com.veldelia.game.billing.BillingManage;
import com.veldelia.game.billing.PriceCons;

import java.lang.reflect.Field;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** JPGame as the device builds it, driven through ShowPayHelper as the native game calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
	/**
	 * Kept so tests can pause and resume the activity, which ends and starts UMeng's session.
	 */
	private ActivityController<JPGame> controller;
	private JPGame game;
	/**
	 * The UMeng counts {custom, game} taken right after setup; every expected count is relative to
	 * it.
	 */
	private int[] base;

	@Before
	public void start() throws Exception {
		// Cleared so a request, promotion or paycode left by an earlier test cannot satisfy this
		// test's assertions.
		WXAPIStandIn.lastReq = null;
		MobgiAd.lastPromotion = null;
		Purchase.lastPaycode = null;
		controller = Robolectric.buildActivity(JPGame.class).setup();
		game = controller.get();
		// Taken after setup(), so events counted during activity creation, or left over from
		// earlier tests, are not charged to the test.
		base = umengCounts();
	}

	@After
	public void unpaid() {
		// The paid flag is static, so without this reset a paid test would make every later order
		// succeed.
		Purchase.setPaidForTest(false);
	}

	/** UMeng's counts {ekvc custom events, gkvc game events}: it keeps them in memory (CacheImpl) until session end. */
	private int[] umengCounts() throws Exception {
		ap cache = aq.b(game).a(game);
		return new int[] {field(cache, "o"), field(cache, "n")};
	}

	/**
	 * Reads an int field declared on ap from any instance of it, bypassing access checks; getInt
	 * throws if the field is not an int.
	 */
	private static int field(Object o, String name) throws Exception {
		Field f = ap.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	/** UMeng's umeng_general_config, of the context it got first: it keeps that one (static) for the JVM's life. */
	private static SharedPreferences umengConfig() throws Exception {
		// Read with f.get(null), so "j" must be a static field; its Context is then used to open
		// the preferences file.
		Field f = ap.class.getDeclaredField("j");
		f.setAccessible(true);
		return ((Context) f.get(null)).getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
	}

	/** Waits until UMeng's worker has counted the test's events so far (it counts finish or fail only after time has passed). */
	private void counted(int events, int gameEvents) throws Exception {
		// Polls at most 100 times, 50 ms apart (about 5 seconds), then returns without failing; a
		// shortfall is caught by the caller's assertions. Example: with base {3, 0}, counted(1, 0)
		// waits until the custom count reaches 4.
		for (int i = 0; i < 100 && (umengCounts()[0] < base[0] + events || umengCounts()[1] < base[1] + gameEvents); i++)
			Thread.sleep(50);
		Thread.sleep(5);
	}

	/** Ends the session, so UMeng writes ekvc and gkvc, and checks what the test's calls added to them. */
	private void assertUmengLogged(int events, int gameEvents) throws Exception {
		counted(events, gameEvents);
		// A snapshot of the counts in memory, so the wait below knows how high the written values
		// must reach.
		int[] now = umengCounts();
		controller.pause();
		SharedPreferences config = umengConfig();
		// Writing happens after the pause, so this polls the stored values until both reach the
		// snapshot.
		CommunityTests.waitUntil(() -> config.getInt("ekvc", 0) >= now[0] && config.getInt("gkvc", 0) >= now[1]);
		// Exact equality, so extra events fail the test just as missing ones do.
		assertEquals(base[0] + events, config.getInt("ekvc", 0));
		assertEquals(base[1] + gameEvents, config.getInt("gkvc", 0));
	}

	@Test
	public void startSetsUpBillingWeixinUmengAndBanner() throws Exception {
		// The Purchase stub answers init at once with its INIT_OK code, 100, and JPGame's listener
		// logs it under this tag.
		assertTrue(ShadowLog.getLogsForTag("IAPListener").get(0).msg.contains("Init finish, status code = 100"));
		assertEquals("YOUR_WEIXIN_APP_ID", WXAPIStandIn.registeredAppId);
		assertTrue(JPGame.m_webLayout.getParent() != null);
		// Taken before the pause, so any end or start time stored from then on passes the checks
		// below.
		long t = System.currentTimeMillis();
		SharedPreferences config = umengConfig();
		controller.pause();
		CommunityTests.waitUntil(() -> config.getLong("a_end_time", 0) >= t);
		controller.resume();
		CommunityTests.waitUntil(() -> config.getLong("a_start_time", 0) >= t);
	}

	@Test
	public void orderEachProductUnpaid() throws Exception {
		// types and codes are parallel: each PAY_TYPE must order the paycode at the same index.
		int[] types = {JPGame.PAY_TYPE_ONE, JPGame.PAY_TYPE_TWO, JPGame.PAY_TYPE_THREE, JPGame.PAY_TYPE_FOUR, JPGame.PAY_TYPE_FIVE,
				JPGame.PAY_TYPE_SIX, JPGame.PAY_TYPE_SEVEN, JPGame.PAY_TYPE_ONEKEY, JPGame.PAY_TYPE_REVIVE};
		String[] codes = {JPGame.PAYCODE_ONE, JPGame.PAYCODE_TWO, JPGame.PAYCODE_THREE, JPGame.PAYCODE_FOUR, JPGame.PAYCODE_FIVE,
				JPGame.PAYCODE_SIX, JPGame.PAYCODE_SEVEN, JPGame.PAYCODE_ONEKEY, JPGame.PAYCODE_REVIVE};
		for (int i = 0; i < types.length; i++) {
			// Reset so the latest toast belongs to this order.
			ShadowToast.reset();
			ShowPayHelper.PayMonZ(types[i]);
			// Runs whatever the order posted to the main looper, such as the result toast, before
			// checking.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(codes[i], Purchase.lastPaycode);
			// The stub answers every unpaid order with code 401, and Purchase.getReason(401) gives
			// the text after the prefix.
			assertEquals("订购结果：未付费", ShadowToast.getTextOfLatestToast());
		}
		assertUmengLogged(types.length, 0); // EVENT_PAY_FAILED each, no payment
	}

	@Test
	public void paidOrderLogsPayment() throws Exception {
		// With the flag on, the stub answers 102 and a map holding the paycode.
		Purchase.setPaidForTest(true);
		ShowPayHelper.PayMonZ(JPGame.PAY_TYPE_ONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订购结果：订购成功。", ShadowToast.getTextOfLatestToast());
		assertUmengLogged(0, 2); // the payment and the item bought with it
	}

	@Test
	public void paidSevenLogsEventWithoutPayment() throws Exception {
		Purchase.setPaidForTest(true);
		// Unlike PAY_TYPE_ONE, a paid seventh product must add one custom event and no game
		// events.
		ShowPayHelper.PayMonZ(JPGame.PAY_TYPE_SEVEN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订购结果：订购成功。", ShadowToast.getTextOfLatestToast());
		assertUmengLogged(1, 0);
	}

	@Test
	public void shareToWeixin() {
		// The helper's call reaches WeChat only after the main looper runs, hence the idle() that
		// follows.
		ShowPayHelper.shareWeixin();
		shadowOf(Looper.getMainLooper()).idle();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIStandIn.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://share.example/jpgame/verify.php", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("天天打鬼子", req.message.title);
		assertTrue(req.message.description.startsWith("我刚刚消灭了入侵的小鬼子"));
		// The thumbnail bytes must decode as an image.
		assertTrue(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length) != null);

		// Called directly on the test's main thread, so the request is recorded without idling.
		game.shareWeixin("hello");
		req = (SendMessageToWX.Req) WXAPIStandIn.lastReq;
		assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);

		game.shareWeixinImg();
		req = (SendMessageToWX.Req) WXAPIStandIn.lastReq;
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// However large the shared image, its thumbnail must be 150 by 150.
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
	}

	@Test
	public void analyticsReachUmeng() throws Exception {
		for (int code : new int[] {JPGame.ANALYSE_UMENG_PAYSUCCESS, JPGame.ANALYSE_UMENG_PAYFAILED,
				JPGame.ANALYSE_UMENG_BUYPAKEAGE, JPGame.ANALYSE_UMENG_EVENTDOUBLE, JPGame.ANALYSE_UMENG_USEPROP, JPGame.ANALYSE_UMENG_MISSION,
				JPGame.ANALYSE_UMENG_ENDLESS}) ShowPayHelper.analyseUmeng(code);
		// Together with the loop above and the two mission calls below, these 17 calls must add 7
		// custom events and 10 game events between them.
		for (int code = 200; code <= 207; code++) ShowPayHelper.analyseUmeng(code);
		ShowPayHelper.missionUmeng(300, 2);
		ShowPayHelper.missionUmeng(329, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertUmengLogged(7, 10);
	}

	@Test
	public void missionFinishAndFailNameTheLevelOfTheirSlot() throws Exception {
		// UMeng counts a finish or fail only for the level started last, by name.
		UMGameAgent.startLevel("gk_5");
		// Waits until the start is counted, so the finish below finds gk_5 as the last level
		// started.
		counted(0, 1);
		// The test expects slot 305 to name gk_5 and 329 to name gk_29.
		ShowPayHelper.missionUmeng(305, 1);
		shadowOf(Looper.getMainLooper()).idle();
		UMGameAgent.startLevel("gk_29");
		// Three game events so far (start, finish, start), which also makes sure gk_5's finish is
		// counted before gk_29 replaces it.
		counted(0, 3);
		ShowPayHelper.missionUmeng(329, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Start and finish of gk_5, then start and fail of gk_29: four game events.
		assertUmengLogged(0, 4);
	}

	@Test
	public void adsShowBannerAndPromotions() {
		ShowPayHelper.sendMsg(JPGame.MOBGI_AD_BANNER);
		shadowOf(Looper.getMainLooper()).idle();
		// The stub's banner is a TextView saying "AD", expected as the first child of
		// m_webLayout's first child.
		ViewGroup top = (ViewGroup) JPGame.m_webLayout.getChildAt(0);
		assertEquals("AD", ((TextView) top.getChildAt(0)).getText().toString());
		ShowPayHelper.sendMsg(JPGame.MOBGI_AD_CachedPromotion);
		shadowOf(Looper.getMainLooper()).idle();
		// The stub records the name of the call it received, so this tells a cached promotion from
		// an activated one for the same block.
		assertEquals("showCachedPromotionAd MC40NTEyMDQwMCAxNDEzMjg_MjQzNEE1", MobgiAd.lastPromotion);
		ShowPayHelper.sendMsg(JPGame.MOBGI_AD_Promotion);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("activatePromotionAd MC40NTEyMDQwMCAxNDEzMjg_MjQzNEE1", MobgiAd.lastPromotion);
	}

	@Test
	public void showRegisterOpensCommunity() {
		ShowPayHelper.showRegister();
		shadowOf(Looper.getMainLooper()).idle();
		// The next activity JPGame started must be the community main page.
		assertEquals(GameMainPage.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void billingManageOrdersSku() throws Exception {
		BillingManage billing = new BillingManage();
		billing.initPay();
		// 8002 must order the SKU at index 2 of PriceCons.yiDongMMsku.
		billing.doBilling(8002);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PriceCons.yiDongMMsku[2], Purchase.lastPaycode);
		assertEquals("订购结果：未付费", ShadowToast.getTextOfLatestToast());
		// The order is unpaid, so it adds one custom event.
		assertUmengLogged(1, 0);
	}
}
