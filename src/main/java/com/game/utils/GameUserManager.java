/*
 * Persists the logged-in user's profile and a set of login-state flags in one named preference
 * store through GameCustomPreference. Because save and read take only a key, every method first
 * calls ensureIntializePreference with USER_PREFERENCE before touching a value. saveUserInfo and
 * getUserinfo mirror each other key for key. getUserinfo treats an empty session id as no user,
 * and other code checks for a login this way. cleanUserInfo overwrites the profile keys, while the
 * boolean flags keep their values until their own savers change them.
 */
package com.game.utils;

import android.content.Context;
import android.text.TextUtils;

import com.game.bean.GameUser;

public class GameUserManager {
	
	/**
	 * Names the preference store shared by all methods here. It is public and not final, so
	 * changing it sends every later read and write to another store.
	 */
	public static String USER_PREFERENCE = "user_preference";
	
	public static void saveUserInfo(Context context,GameUser user){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// A null user writes nothing and leaves the previous profile in place.
		if(user != null){
			GameCustomPreference.save(KEY_UID, user.getUid());
			GameCustomPreference.save(KEY_SID, user.getSid());
			GameCustomPreference.save(KEY_NIKENAME, user.getNickname());
			GameCustomPreference.save(KEY_AVATAR, user.getAvatar());
			GameCustomPreference.save(KEY_FAVORITECOUNT, user.getFavoriteCount());
			GameCustomPreference.save(KEY_PHOTOCOUNT, user.getPhotoCount());
			GameCustomPreference.save(KEY_LIKECOUNT, user.getLikeCount());
			GameCustomPreference.save(KEY_COMMENTCOUNT, user.getCommentCount());
		}
	}
	
	public static GameUser getUserinfo(Context context){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// Missing strings read back as null, and missing counters read back as 0.
		GameUser user = new GameUser();
		user.setUid(GameCustomPreference.read(KEY_UID, null));
		user.setSid(GameCustomPreference.read(KEY_SID, null));
		user.setNickname(GameCustomPreference.read(KEY_NIKENAME, null));
		user.setAvatar(GameCustomPreference.read(KEY_AVATAR, null));
		user.setFavoriteCount(GameCustomPreference.read(KEY_FAVORITECOUNT, 0));
		user.setPhotoCount(GameCustomPreference.read(KEY_PHOTOCOUNT, 0));
		user.setLikeCount(GameCustomPreference.read(KEY_LIKECOUNT, 0));
		user.setCommentCount(GameCustomPreference.read(KEY_COMMENTCOUNT, 0));
		// The session id alone decides the result: a null or empty sid yields null even if uid and
		// the other fields are stored. Callers such as the upload methods and the comment list use
		// this null check to decide whether to proceed or log in.
		if(TextUtils.isEmpty(user.getSid())) user =  null;

		return user;
	}
	
	public static void cleanUserInfo(Context context){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		
		// Overwrites each profile key with null or 0 rather than removing it. Flags such as
		// has_login, first_login and visitor are not touched here.
		GameCustomPreference.save(KEY_UID, null);
		GameCustomPreference.save(KEY_SID, null);
		GameCustomPreference.save(KEY_NIKENAME, null);
		GameCustomPreference.save(KEY_AVATAR, null);
		GameCustomPreference.save(KEY_FAVORITECOUNT, 0);
		GameCustomPreference.save(KEY_PHOTOCOUNT, 0);
		GameCustomPreference.save(KEY_LIKECOUNT, 0);
		GameCustomPreference.save(KEY_COMMENTCOUNT, 0);
	}
	
	public static void saveFirstLogin(Context context,boolean firstLogin){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		GameCustomPreference.save(KEY_FIRST_LOGIN, firstLogin);
	}
	
	public static boolean isFirstLogin(Context context){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// Defaults to true, so a device that never saved this flag counts as a first login;
		// isFirstOpen follows the same rule.
		return GameCustomPreference.read(KEY_FIRST_LOGIN, true);
	}
	
	public static void saveVisitorLogin(Context context,boolean visitor){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		GameCustomPreference.save(KEY_LOGIN_VISITOR, visitor);
	}
	
	public static boolean isVisitorLogin(Context context){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// Defaults to false until saveVisitorLogin stores a value.
		return GameCustomPreference.read(KEY_LOGIN_VISITOR, false);
	}
	
	public static boolean hasLogin(Context context){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// Reads only the stored flag and does not consult getUserinfo. It stays as last saved even
		// after cleanUserInfo clears the profile.
		return GameCustomPreference.read(KEY_HAS_LOGIN, false);
	}
	
	public static void saveHasLogin(Context context,boolean isLoignd){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		GameCustomPreference.save(KEY_HAS_LOGIN, isLoignd);
	}

	public static void saveFirstOpen(Context context,boolean firstOpen){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		GameCustomPreference.save(KEY_FIRST_OPEN, firstOpen);
	}

	public static boolean isFirstOpen(Context context){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		return GameCustomPreference.read(KEY_FIRST_OPEN, true);
	}

	public static void saveUpdateNickname(Context context,boolean updated){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		GameCustomPreference.save(KEY_UPDATE_NICKNAME, updated);
	}

	public static boolean isUpdateNickname(Context context){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		return GameCustomPreference.read(KEY_UPDATE_NICKNAME, false);
	}

	public static void updateNickname(Context context,String nikename){
		GameCustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// Overwrites only the nickname key. The isUpdateNickname flag is separate and changes only
		// through saveUpdateNickname.
		GameCustomPreference.save(KEY_NIKENAME, nikename);
	}

	/**
	 * Keys inside USER_PREFERENCE. Renaming one leaves data saved under the old key unread.
	 */
	private static final String KEY_UID = "uid";
	private static final String KEY_SID = "sid";
	private static final String KEY_FIRST_LOGIN = "first_login";
	private static final String KEY_NIKENAME = "nike_name";
	private static final String KEY_AVATAR = "icon_url";
	private static final String KEY_LOGIN_VISITOR = "visitor";
	private static final String KEY_FAVORITECOUNT = "favorite_count";
	private static final String KEY_PHOTOCOUNT = "photo_count";
	private static final String KEY_LIKECOUNT = "like_count";
	private static final String KEY_COMMENTCOUNT = "comment_count";
	private static final String KEY_HAS_LOGIN = "has_login";
	private static final String KEY_FIRST_OPEN = "first_open";
	private static final String KEY_UPDATE_NICKNAME = "update_nickname";
}
