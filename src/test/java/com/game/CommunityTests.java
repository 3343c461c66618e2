package com.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.game.base.GameMResource;
import com.game.server.CommunityServer;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the community tests share: the server stand-in, the community as JPGame opens it, and waiting for replies. */
public final class CommunityTests {

	/**
	 * One CommunityServer shared by every test in the JVM, started on first use.
	 */
	private static CommunityServer server;

	/** Starts the server stand-in once and points the app's URLs at it. */
	public static CommunityServer server() throws Exception {
		if (server == null) {
			server = CommunityServer.start();
		}
		// useAsProxy runs on every call, which is what undoes offline().
		return server.useAsProxy();
	}

	/** Cuts the app off from the server until the next server() call: its requests are refused. */
	public static void offline() {
		// Only the proxy port changes, to 1, where the app's connections are refused until
		// server() resets it.
		System.setProperty("http.proxyPort", "1");
	}

	/** GameMainPage, started as JPGame starts it. */
	public static GameMainPage openMain() {
		return Robolectric.buildActivity(GameMainPage.class).setup().get();
	}

	/** Starts the tab's activity from the tab's own intent, as the device would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTab(GameMainPage main, String tag) throws Exception {
		TabHost host = (TabHost) view(main, "game_fragment_choose_tab");
		// The tab spec's content intent names the activity class to build.
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		Class<T> page = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** Registers (or, when registered, logs in) through the program's own login. */
	public static void signIn(Context context, String nickname, String pwd, int type) {
		GameConfigs.gameId = GameAuxiliaryUtils.getGameID(context);
		GameAuxiliaryUtils.login(context, new Handler(Looper.getMainLooper()), nickname, pwd, type, null);
		// Login is asynchronous; the test waits for the stored login state.
		waitUntil(() -> GameUserManager.hasLogin(context));
	}

	/** A form request straight to the stand-in; the answer's body. */
	public static String body(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		// kv alternates name and value, so an odd length throws. Only the values are URL-encoded.
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(GameConfigs.SERVER_ADDRESS + path).openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// getInputStream throws on an HTTP error status, so a failing answer fails the test.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> call(String path, String... kv) throws Exception {
		return new Gson().fromJson(body(path, kv), Map.class);
	}

	/** A multipart request straight to the stand-in: the "file" value is sent as a file. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> upload(String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(GameConfigs.SERVER_ADDRESS + path).openConnection();
		c.setDoOutput(true);
		// Boundary "B": a value containing "\r\n--B" would split its part.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append("--B\r\nContent-Disposition: form-data; name=\"").append(kv[i]).append(kv[i].equals("file") ? "\"; filename=\"f.png" : "")
					.append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
		}
		// ISO-8859-1 maps chars 0-255 to single bytes, so binary carried in a String reaches the
		// server byte for byte. Chars above 255 do not survive.
		c.getOutputStream().write((b + "--B--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), "UTF-8"), Map.class);
	}

	/** Gives the user the stand-in's game picture as avatar; returns the avatar's URL. */
	public static String giveAvatar(String sid) throws Exception {
		// Decoded with the same charset as upload, so the PNG bytes arrive unchanged.
		byte[] png = new URL(GameConfigs.SERVER_ADDRESS + "/img/game1.png").openStream().readAllBytes();
		upload("/account/update_avatar", "sid", sid, "file", new String(png, StandardCharsets.ISO_8859_1));
		return (String) call("/account/userinfo", "sid", sid).get("avatar");
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(GameMResource.getIdByName(activity, "id", id));
	}

	/** Runs the main looper until the requests that the test started, and those they start, are answered and handled, so none reaches the next test. */
	public static void settle() {
		// Rechecks until both hold at once: handling a reply on the looper can queue further
		// requests.
		waitUntil(() -> {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown); // runs once every request queued before it has ended
			try {
				// A request running longer than ten seconds fails the test instead of hanging it.
				assertTrue("requests still running", done.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitUntil(BooleanSupplier condition) {
		// The limit applies per call; settle's inner awaits can add up to ten seconds each.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs posted main-looper messages before checking. The sleep lets background threads
			// progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
