package com.igexin.sdk;

import android.content.Context;

/** A plain stand-in for the Getui push SDK, which can't be had here: it does nothing. */
public class PushManager {
	private static PushManager instance;

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Unlike Getui, which starts its push service here, this stub does nothing.
	 */
	public void initialize(Context context) {
	}
}
