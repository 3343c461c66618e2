package com.mobgi.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * A plain stand-in for the Mobgi ads SDK, which can't be had here. The banner is a placeholder
 * view, and the listeners are called at once on the calling thread.
 */
public class MobgiAd {
	/** The last promotion request, e.g. "activatePromotionAd BLOCK_ID", for tests. */
	public static String lastPromotion;

	public interface InitializeListener {
		void onInitializeFinish();
	}

	public interface BannerAdEventListener {
		void onAdReady();

		void onAdFailed();

		void onAdActionCallback(String s);
	}

	public interface PromotionAdEventListener {
		void onAdReady();

		void onAdPresent();

		void onAdFailed();

		void onAdDismiss();

		void onAdActionCallback(String s);
	}

	public static void initialize(Activity activity, String appKey, InitializeListener listener) {
		listener.onInitializeFinish();
	}

	public static void setCurrentActivity(Activity activity) {
	}

	public static View generateBannerView(Activity activity, String blockId,
			BannerAdEventListener listener) {
		TextView banner = new TextView(activity);
		banner.setText("AD");
		banner.setBackgroundColor(Color.YELLOW);
		listener.onAdReady();
		return banner;
	}

	public static void activatePromotionAd(Activity activity, String blockId,
			PromotionAdEventListener listener) {
		lastPromotion = "activatePromotionAd " + blockId;
		listener.onAdReady();
	}

	public static void showCachedPromotionAd(Activity activity, String blockId,
			PromotionAdEventListener listener) {
		lastPromotion = "showCachedPromotionAd " + blockId;
		listener.onAdPresent();
	}

	public static void destory() {
	}
}
