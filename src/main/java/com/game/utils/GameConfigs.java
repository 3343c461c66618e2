/*
 * Process-wide constants and mutable static state shared by the game utilities. It holds server
 * endpoints, local cache directories, and integer codes used as Handler message `what` values and
 * login types. Its non-final fields (screen metrics, device identity, feature flags, debug) are
 * plain statics read and written without synchronization. GameAuxiliaryUtils.init fills the device
 * identity fields, and login sends them to the server.
 */
package com.game.utils;

public class GameConfigs {
	/**
	 * Screen metrics start at 0 and stay 0 until some code assigns them, so readers should not
	 * divide by them before then.
	 */
	public static float				scale							= 0;
	public static float				screenDensity					= 0;
	// 手机屏幕宽度
	public static int				screenWidth						= 0;
	// 手机屏幕高度
	public static int				screenHeight					= 0;
	public static int				statusBarHeight					= 0;

	/**
	 * Null until GameAuxiliaryUtils.init runs. login triggers init when imei or mac is empty.
	 */
	public static String			imei;
	public static String			device;
	public static String			sysVersion;
	public static String			mac;
	public static String			gameId;
	public static String			channelId;

	public static boolean			close							= true;

	/**
	 * Endpoints are absolute URLs on the same host and port as SERVER_ADDRESS. handlerUrl leaves
	 * them unchanged because they contain "http".
	 */
	public static final String		MORE_GAME_ADDRESS				= "http://www.community.example:8091/game/list";
	public static final String		LIST_POST_ADDRESS				= "http://www.community.example:8091/post/list";
	public static final String		COMMENT_LIST_ADDRESS			= "http://www.community.example:8091/post/commentlist";
	public static final String		COMMENT_COMMENT_ADDRESS			= "http://www.community.example:8091/comment/comment";
	public static final String		FORWARD_LIST_ADDRESS			= "http://www.community.example:8091/post/post_repostlist";
	public static final String		FAV_LIST_ADDRESS				= "http://www.community.example:8091/post/favList";
	public static final String		LIKE_LIST_ADDRESS				= "http://www.community.example:8091/post/postLikes";
	public static final String		POST_SEND_ADDRESS				= "http://www.community.example:8091/post/send";
	public static final String		COMMENT_ADDRESS					= "http://www.community.example:8091/post/comment";
	public static final String		FORWARD_ADDRESS					= "http://www.community.example:8091/post/repost";
	public static final String		FAV_ADDRESS						= "http://www.community.example:8091/post/fav";
	public static final String		POST_QUERY_ADDRESS				= "http://www.community.example:8091/post/query";
	public static final String		LIKE_ADDRESS					= "http://www.community.example:8091/post/like";
	public static final String		MIME_COMMENT_LIST_ADDRESS		= "http://www.community.example:8091/post/postList";
	public static final String		MIME_LIKE_LIST_ADDRESS			= "http://www.community.example:8091/post/likeList";
	public static final String		QUERY_INFO_ADDRESS				= "http://www.community.example:8091/account/userinfo";
	public static final String		UPDATE_INFO_ADDRESS				= "http://www.community.example:8091/account/updateinfo";
	public static final String		UPLOAD_AVATER					= "http://www.community.example:8091/account/update_avatar";
	public static final String		USER_COUNT_ADDRESS				= "http://www.community.example:8091/account/usercount";
	public static final String		PMSG_LIST_ADDRESS				= "http://www.community.example:8091/post/pmsglist";
	public static final String		PMSG_SEND_ADDRESS				= "http://www.community.example:8091/post/sendmsg";
	public static final String		POST_PHOTOLIST_ADDRESS			= "http://www.community.example:8091/post/photoList";
	public static final String		PMSG_DETAIL_LIST_ADDRESS		= "http://www.community.example:8091/post/pmsgDialogue";
	public static final String		PMSG_COUNT_LIST_ADDRESS			= "http://www.community.example:8091/post/msgCount";
	public static final String		LOGIN_CHECK_ADDRESS				= "http://www.community.example:8091/account/check";
	public static final String		LOGIN_ADDRESS					= "http://www.community.example:8091/account/login";
	public static final String		RECOMMEND_ADDRESS				= "http://www.community.example:8091/ginfo/recommend";
	public static final String		UPLOAD_RANK_ADDRESS				= "http://www.community.example:8091/integral/upload";
	public static final String		LIST_RANK_ADDRESS				= "http://www.community.example:8091/integral/list";
	public static final String		HANDLER_FRIEND_ADDRESS			= "http://www.community.example:8091/account/follow";
	public static final String		LIST_FRIEND_ADDRESS				= "http://www.community.example:8091/account/followers";
	public static final String		LIST_GAME_ADDRESS				= "http://www.community.example:8091/account/games";

	// 服务器地址
	public static final String		SERVER_ADDRESS					= "http://www.community.example:8091";

	/**
	 * A fixed external-storage path, so writes depend on the SD card being mounted (see
	 * hasSDCard).
	 */
	public static final String		FILE_PATH						= "/sdcard/game_sdk/";
	/**
	 * Cache directories for avatars, full images and small images. Files in them are named by an
	 * MD5 of the source URL's file name.
	 */
	public static final String		HEAD_PATH						= FILE_PATH + "avatar/";
	/**
	 * Sits inside HEAD_PATH, so any code that clears the avatar directory also removes these
	 * files.
	 */
	public static final String		MIME_HEAD_PATH					= FILE_PATH + "avatar/me/";
	public static final String		IMAGE_PATH						= FILE_PATH + "img/";
	public static final String		SIMAGE_PATH						= FILE_PATH + "simg/";

	/**
	 * Feature switches default to off. rankName is the default label for the ranking feature.
	 */
	public static boolean			openRank						= false;
	public static boolean openRecommend = false;
	public static String rankName = "智商";

	/**
	 * LOGIN_SUCCESS, LOGIN_FAIL, LOGIN_USER_NAME_ERROR and LOGIN_PWD_ERROR are the `what` codes
	 * login sends to its Handler. Every int code below has a distinct value, so one Handler can
	 * switch on all of them.
	 */
	public static final int			LOGIN_SUCCESS					= 0;
	/**
	 * REGISTER, LOGIN and LOGIN_VISITOR are values for login's type argument, not Handler message
	 * codes. REGISTER maps to is_login "0", and LOGIN_VISITOR omits the credentials.
	 */
	public static final int			REGISTER						= 1026;
	public static final int			LOGIN						= 1027;
	public static final int			LOGIN_USER_NAME_ERROR			= 3;
	public static final int			LOGIN_PWD_ERROR					= 4;
	public static final int			LOGIN_FAIL						= 1;
	public static final int			LOGIN_VISITOR					= 1025;
	public static final int			LOGIN_RETRY						= 2;
	/**
	 * Codes 1010 to 1024 form one consecutive block, kept apart from the small login result codes
	 * 0 to 4.
	 */
	public static final int			REFRESH_SIMAGE					= 1010;
	public static final int			REFRESH_IMAGE					= 1011;
	public static final int			REFRESH_HEAD					= 1012;
	public static final int			REFRESH_MIME_HEAD				= 1013;
	public static final int			UPLOAD_FILE_SUCCESS				= 1014;
	public static final int			UPLOAD_FILE_FAIL				= 1015;
	public static final int			HANDLER_LIKE					= 1016;
	public static final int			HANDLER_COMMENT					= 1017;
	public static final int			HANDLER_FORWARD					= 1018;
	public static final int			HANDLER_FAV						= 1019;
	public static final int			TYPE_FAV						= 1020;
	public static final int			TYPE_SHOW						= 1021;
	public static final int			TYPE_LIKE						= 1022;
	public static final int			UPLOAD_INTEGRAL_SUCCESS			= 1023;
	public static final int			UPLOAD_INTEGRAL_FAIL			= 1024;

	/**
	 * Defaults to true, so GameAuxiliaryUtils.log prints, including the login details it logs,
	 * until this is switched off.
	 */
	public static boolean			debug							= true;
}
