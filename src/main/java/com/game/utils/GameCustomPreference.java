/*
 * Static wrapper around one private SharedPreferences file that stores string, int and boolean
 * values. ensureIntializePreference must run before any save or read, because mPreferences is null
 * until then. Calling it again with another name points every later call at that file.
 */
package com.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GameCustomPreference {
	private static SharedPreferences	mPreferences;

	public static void ensureIntializePreference(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void save(String key, String value) {
		// commit writes synchronously on the calling thread.
		mPreferences.edit().putString(key, value).commit();
	}

	public static void save(String key, int value) {
		// Each save opens and commits its own editor.
		mPreferences.edit().putInt(key, value).commit();
	}

	public static void save(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public static String read(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public static int read(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public static boolean read(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}
}
