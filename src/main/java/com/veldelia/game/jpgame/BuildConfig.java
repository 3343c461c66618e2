package com.veldelia.game.jpgame;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
