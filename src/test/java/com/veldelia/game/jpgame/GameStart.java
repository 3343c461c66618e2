package com.veldelia.game.jpgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.CommunityTests;
import com.game.utils.GameConfigs;
import com.game.utils.GameIntegralUtils;
import com.game.utils.GameUserManager;
import com.mobgi.android.MobgiAd;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.pro.ap;
import com.umeng.analytics.pro.aq;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start (README): JPGame with the server stand-in up, playing the native game's calls from -Dgame. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private JPGame game;
	/**
	 * The activity whose texts are printed; it starts as the game and becomes each activity a call
	 * starts.
	 */
	private Activity screen;
	/**
	 * An Integer so that null means no reply yet.
	 */
	private Integer upload;

	@Test
	public void play() throws Exception {
		CommunityTests.server();
		game = Robolectric.buildActivity(JPGame.class).setup().get();
		screen = game;
		for (String call : System.getProperty("game", "pay 1;share;event 100;mission 305 1;ad 500;score 120;community").split(";")) {
			// Splitting in two keeps spaces in the argument: "sharetext hello world" gives the
			// name "sharetext" and the argument "hello world".
			String[] w = call.trim().split(" ", 2);
			// With no argument, arg is "" and a[0] is "", so a call that needs a number and lacks
			// one throws NumberFormatException, which ends the run.
			String arg = w.length > 1 ? w[1].trim() : "";
			System.out.println("> " + call.trim());
			play(w[0], arg);
		}
	}

	private void play(String name, String arg) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		Object req = WXAPIStandIn.lastReq;
		// Clears both recorders and keeps null in the locals, so a recorded value after the call
		// counts as a change.
		String paycode = Purchase.lastPaycode = null, promotion = MobgiAd.lastPromotion = null;
		int[] umeng = umeng();
		String[] a = arg.split(" ");
		switch (name) {
		case "pay": ShowPayHelper.PayMonZ(Integer.parseInt(a[0])); break;
		case "share": ShowPayHelper.shareWeixin(); break;
		case "sharetext": game.shareWeixin(arg); break;
		case "shareimg": game.shareWeixinImg(); break;
		case "event": ShowPayHelper.analyseUmeng(Integer.parseInt(a[0])); break;
		case "mission": ShowPayHelper.missionUmeng(Integer.parseInt(a[0]), Integer.parseInt(a[1])); break;
		case "ad": ShowPayHelper.sendMsg(Integer.parseInt(a[0])); break;
		case "score": case "wave":
			if (!GameUserManager.hasLogin(game)) {
				CommunityTests.signIn(game, "player" + System.currentTimeMillis() % 100000, "secret1", GameConfigs.REGISTER);
				System.out.println("  signed in (a new user)");
			}
			upload = null;
			// Replies arrive as a message on the main looper; its what is kept as the result.
			Handler h = new Handler(Looper.getMainLooper(), m -> { upload = m.what; return true; });
			if (name.equals("score")) GameIntegralUtils.UploadIntegral(game, Integer.parseInt(a[0]), h);
			else GameIntegralUtils.UploadWave(game, Integer.parseInt(a[0]), h);
			// Waits until the reply has arrived.
			CommunityTests.waitUntil(() -> upload != null);
			// Any reply other than UPLOAD_INTEGRAL_SUCCESS prints as failed.
			System.out.println("  upload: " + (upload == GameConfigs.UPLOAD_INTEGRAL_SUCCESS ? "succeeded" : "failed"));
			break;
		case "community": ShowPayHelper.showRegister(); break;
		// Returns before the report, so an unknown call prints nothing else.
		default: System.out.println("  unknown call"); return;
		}
		// Lets posted work, UMeng's worker and server replies finish before anything is compared.
		settle();
		if (Purchase.lastPaycode != paycode) System.out.println("  ordered: " + Purchase.lastPaycode);
		if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		// Compared by reference: the stub keeps the last request object it was sent, so a new
		// request is a different object.
		if (WXAPIStandIn.lastReq != req) System.out.println("  weixin: " + describe((SendMessageToWX.Req) WXAPIStandIn.lastReq));
		if (MobgiAd.lastPromotion != promotion) System.out.println("  ads: " + MobgiAd.lastPromotion);
		int[] now = umeng();
		// Event and mission calls always report, so one that UMeng did not count shows "+0".
		if (now[0] != umeng[0] || now[1] != umeng[1] || name.equals("event") || name.equals("mission"))
			System.out.println("  umeng: custom events +" + (now[0] - umeng[0]) + ", game events +" + (now[1] - umeng[1]));
		var started = shadowOf(screen).getNextStartedActivity();
		if (started != null) {
			System.out.println("  started: " + started.getComponent().getClassName());
			// The started activity is built from its own intent and becomes the screen; asSubclass
			// throws if the named class is not an Activity.
			screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			settle();
		}
		List<String> texts = new ArrayList<>();
		texts(screen.getWindow().getDecorView(), texts);
		System.out.println("  screen " + screen.getClass().getSimpleName() + ": " + texts);
	}

	/** Lets the UI thread, UMeng's worker and the community's replies run. */
	private static void settle() throws InterruptedException {
		// Six rounds, each advancing the main looper by 100 ms and sleeping 100 ms of real time
		// for other threads: about 600 ms in all.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static String describe(SendMessageToWX.Req req) {
		Object o = req.message.mediaObject;
		// Any media object that is neither a webpage nor text is taken to be an image.
		String what = o instanceof WXWebpageObject ? "webpage " + ((WXWebpageObject) o).webpageUrl
				: o instanceof WXTextObject ? "text \"" + ((WXTextObject) o).text + "\""
				: "image of " + ((WXImageObject) o).imageData.length + " bytes";
		// Title and thumbnail appear only when set; "to Moments" marks the timeline scene.
		return what + (req.message.title == null ? "" : ", title \"" + req.message.title + "\"") + ", description \""
				+ req.message.description + "\"" + (req.message.thumbData == null ? "" : ", thumbnail " + req.message.thumbData.length
				+ " bytes") + (req.scene == SendMessageToWX.Req.WXSceneTimeline ? ", to Moments" : "");
	}

	private static void texts(View v, List<String> out) {
		// A view that is not shown is skipped together with its whole subtree, so hidden screens
		// add no text. Texts are collected depth first, in child order.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** UMeng's counts {custom events, game events}, kept in memory until it writes them as ekvc and gkvc. */
	private int[] umeng() throws Exception {
		// The same reflective read as GameBridgeTest.umengCounts: "o" holds custom events and "n"
		// holds game events.
		ap cache = aq.b(game).a(game);
		Field o = ap.class.getDeclaredField("o"), n = ap.class.getDeclaredField("n");
		o.setAccessible(true);
		n.setAccessible(true);
		return new int[] {o.getInt(cache), n.getInt(cache)};
	}
}
