/*
 * Native callbacks into the game, which IAPListener calls after a billing succeeds or fails.
 */
package com.veldelia.game.jpgame;

public class JavaTC {
	public static native void onSuccess();
	public static native void onFailed();
}
