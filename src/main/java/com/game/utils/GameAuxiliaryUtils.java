/*
 * Static helpers for an Android game client: reading device, app and network details, opening
 * system screens, logging a user in over HTTP, and caching downloaded images and files to external
 * storage. init copies device identity (IMEI, MAC, model, OS release, game and channel IDs from
 * manifest meta-data) into GameConfigs' static fields, and login reads those fields as POST
 * parameters. login calls init only while the cached IMEI or MAC is empty. The store methods name
 * each file in a GameConfigs directory by the MD5 of the URL's file name, and they close the
 * InputStream they are given.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.view.onRefreshViewListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameAuxiliaryUtils {

	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW. NEW_TASK is set so that a
	 * non-Activity context can start it.
	 */
	public static void download(Context context, String download_url) {
		Uri uri = Uri.parse(download_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Any URL without "http" in it is treated as a server-relative path, so "/img/a.png" becomes
	 * SERVER_ADDRESS + "/img/a.png". The test is a substring match, not a prefix match.
	 */
	public static String handlerUrl(String url) {
		if (!url.contains("http")) {
			url = GameConfigs.SERVER_ADDRESS + url;
		}
		return url;
	}

	/**
	 * Returns "" instead of null when the device id is missing or the call throws, for example on
	 * a missing permission. Callers can therefore test it with TextUtils.isEmpty.
	 */
	public static String getIMEI(TelephonyManager tm) {
		String retVal = "";
		try {
			retVal = tm.getDeviceId();
			if (retVal == null) {
				retVal = "";
			}
		} catch (Exception ex) {
			retVal = "";
		}
		return retVal;
	}

	/* 判断sdcard是否存在 */
	public static boolean hasSDCard() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Returns null only if the MD5 algorithm is unavailable. The string's bytes are taken in the
	 * platform default charset.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			return toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each byte is masked to 0..255 and written in lowercase hex with no zero padding, so 0xFF
	 * gives "ff" and 0x0A gives "a". The output length can therefore be under 32 characters for an
	 * MD5 digest.
	 */
	private static String toHexString(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			hexString.append(Integer.toHexString(0xFF & b));
		}
		return hexString.toString();
	}

	public static String getMac(WifiManager wifi) {
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Reads the "GAME_ID" meta-data entry of this app's own manifest. It returns "" if the entry
	 * is empty, absent, or the package lookup fails.
	 */
	public static String getGameID(Context context) {
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String string = appInfo.metaData.getString("GAME_ID");
			if (!TextUtils.isEmpty(string)) {
				return string;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getChannelID(Context context) {
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String string = appInfo.metaData.getString("GAME_CHANNEL_ID");
			if (!TextUtils.isEmpty(string)) {
				return string;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 在UI线程显示短时提示
	 * 
	 * @param msg
	 */
	public static void toast(final Activity activity, final String msg) {
		// Toast must be shown on the UI thread, so this may be called from a network or worker
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true at once when Wi-Fi is enabled and associated with a configured network.
	 * Otherwise it falls back to whether any active network, such as mobile data, is reported as
	 * available.
	 */
	public final static boolean checkNetState(Context mContext) {
		boolean netstate = false;
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED || wifiManager.getConnectionInfo().getNetworkId() == WifiConfiguration.INVALID_NETWORK_ID) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				netstate = true;
			}
		} else {
			netstate = true;
		}
		return netstate;
	}

	public static void showNetSetting(final Context context) {
		GameDialogUtil.dialogMessage(context, "没有可用的网络", "请开启GPRS或WIFI网络连接", "设置", null, "取消", new GameDialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				// Above API 13 this opens the general Settings screen. On older devices it opens
				// the wireless settings screen.
				if (Build.VERSION.SDK_INT > 13) {
					// The listener does not look at whichButton or source, so every callback it
					// gets opens settings.
					context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
	}

	/**
	 * Fills the shared device fields in GameConfigs. login relies on it before building its
	 * request.
	 */
	private static void init(Context context) {
		// 获取电话管理
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 获取WIFI网络连接管理
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		GameConfigs.imei = getIMEI(tm);
		GameConfigs.device = android.os.Build.MODEL;
		GameConfigs.sysVersion = android.os.Build.VERSION.RELEASE;
		GameConfigs.mac = getMac(wifi);
		GameConfigs.gameId = GameAuxiliaryUtils.getGameID(context);
		GameConfigs.channelId = GameAuxiliaryUtils.getChannelID(context);
	}

	public static void login(final Context context, final Handler handler, final String nickname, final String pwd, final int type, final onRefreshViewListener lis) {
		// getIMEI yields "" when no id is available, so on such devices this re-runs init on every
		// login.
		if (TextUtils.isEmpty(GameConfigs.imei) || TextUtils.isEmpty(GameConfigs.mac)) {
			init(context);
		}

		final NetHttpHandler net_handler = new NetHttpHandler(context);
		net_handler.addPostParamete("imei", GameConfigs.imei);
		net_handler.addPostParamete("mac", GameConfigs.mac);
		net_handler.addPostParamete("gid", GameConfigs.gameId);
		net_handler.addPostParamete("channelid", GameConfigs.channelId);
		// Visitor logins send only device and app identity. Named logins also send credentials,
		// with is_login "0" for REGISTER and "1" for any other non-visitor type.
		if (type != GameConfigs.LOGIN_VISITOR) {
			net_handler.addPostParamete("nickname", nickname);
			net_handler.addPostParamete("pwd", pwd);
			net_handler.addPostParamete("is_login", (type == GameConfigs.REGISTER ? 0 : 1) + "");
		}
		GameAuxiliaryUtils.log("Login info：" + GameConfigs.imei + "-" + GameConfigs.mac + "-" + GameConfigs.gameId + "-" + nickname + "-" + type);
		// Login responses bypass the HTTP cache so each attempt reaches the server.
		net_handler.setCache(HttpHandler.CacheType.NOCACHE);
		net_handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					// An empty body or a non-200 status both map to LOGIN_FAIL.
					if (result != null && result.length != 0) {
						Gson gson = new Gson();
						GameUser user = gson.fromJson(new String(result), GameUser.class);
						Log.e("Goo", "result:" + new String(result));
						// The server's result string selects the message: "SUCCESS" stores the
						// user and login flags, the two error strings map to their own codes, and
						// anything else maps to LOGIN_FAIL.
						if (user.getResult().equals("SUCCESS")) {
							GameUserManager.saveUserInfo(context, user);
							GameUserManager.saveFirstLogin(context, false);
							GameUserManager.saveHasLogin(context, true);
							GameUserManager.saveVisitorLogin(context, type == GameConfigs.LOGIN_VISITOR);
							// The success message carries the login type as its obj. The refresh
							// listener is called only when a handler was supplied.
							if (handler != null) {
								handler.obtainMessage(GameConfigs.LOGIN_SUCCESS, type).sendToTarget();
								if (lis != null) {
									lis.onRefresh();
								}
							}
						} else if (user.getResult().equals("USER_NAME_ERROR")) {
							if (handler != null) {
								handler.sendEmptyMessage(GameConfigs.LOGIN_USER_NAME_ERROR);
							}
						} else if (user.getResult().equals("PWD_ERROR")) {
							if (handler != null) {
								handler.sendEmptyMessage(GameConfigs.LOGIN_PWD_ERROR);
							}
						} else {
							if (handler != null) {
								handler.sendEmptyMessage(GameConfigs.LOGIN_FAIL);
							}
						}
					} else if (handler != null) {
						handler.sendEmptyMessage(GameConfigs.LOGIN_FAIL);
					}
					break;
				case HttpURLConnection.HTTP_UNAVAILABLE:
					if (handler != null) {
						handler.sendEmptyMessage(GameConfigs.LOGIN_FAIL);
					}
					break;
				default:
					if (handler != null) {
						handler.sendEmptyMessage(GameConfigs.LOGIN_FAIL);
					}
					break;
				}
			}
		});
		// The listener must be set before execute() so the response is not missed.
		net_handler.setRequest(GameConfigs.LOGIN_ADDRESS, HttpHandler.HttpRequestType.POST);
		net_handler.execute();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Converts with the display density and rounds half up for positive values. For example,
		// at density 1.5, 3dp gives 3 * 1.5 + 0.5 = 5.0, which becomes 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/* 储存圆角头像，返回是否成功 */
	public static boolean storeHead(InputStream is, String url) {
		// Unlike storeImage and storeSImage, this overwrites an existing avatar file. Every
		// failure, including OutOfMemoryError, yields false.
		boolean saveStatus = false;
		Bitmap bitmap = null;
		// The cache key is the MD5 of the URL's file name, so two URLs with the same file name
		// share one cache file.
		String name = GameConfigs.HEAD_PATH + GameAuxiliaryUtils.md5(GameIOUtil.getFilename(url));
		File destFile = new File(name);
		File parent = destFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			bitmap = BitmapFactory.decodeStream(is);
			// The avatar is scaled to 96x96 and given corners of radius 20 before being written
			// out as PNG.
			Bitmap round = GameImageUtil.getRoundCornerBitmap(GameImageUtil.zoomBitmap(bitmap, 96f, 96f), 20f);
			try (FileOutputStream file = new FileOutputStream(destFile)) {
				file.write(Bitmap2Bytes(round));
			}
			saveStatus = true;
		} catch (Exception e) {
			saveStatus = false;
		} catch (OutOfMemoryError e) {
			saveStatus = false;
		} finally {
			// Only the decoded source bitmap is recycled here, and the passed-in stream is always
			// closed, so the caller must not reuse it.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saveStatus;
	}
	
	/* 复制文件到指定路径，目标已存在时不复制，返回是否成功 */
	public static boolean storeFile(File file, String path) {
		// Returns false when the source does not exist or the destination already exists. Existing
		// files are never overwritten.
		boolean saveStatus = false;
		if (file.exists()) {
			File destFile = new File(path);
			if (destFile.exists()) {
				return saveStatus;
			}
			File parent = destFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				try (FileOutputStream fos = new FileOutputStream(destFile)) {
					// The whole source is read into memory before writing, which is why
					// OutOfMemoryError is caught below.
					fos.write(input2byte(is));
				}
				saveStatus = true;
			} catch (Exception e) {
				saveStatus = false;
			} catch (OutOfMemoryError e) {
				saveStatus = false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return saveStatus;
	}

	/* 储存图片，返回是否成功 */
	public static boolean storeImage(InputStream is, String url) {
		// Writes the raw stream bytes without decoding them, so the cached file keeps whatever
		// format the server sent.
		boolean saveStatus = false;
		String name = GameConfigs.IMAGE_PATH + GameAuxiliaryUtils.md5(GameIOUtil.getFilename(url));
		File destFile = new File(name);
		if (destFile.exists()) {
			return saveStatus;
		}
		File parent = destFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			try (FileOutputStream file = new FileOutputStream(destFile)) {
				file.write(input2byte(is));
			}
			saveStatus = true;
		} catch (Exception e) {
			saveStatus = false;
		} catch (OutOfMemoryError e) {
			saveStatus = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saveStatus;
	}

	/* 储存小图片，返回是否成功 */
	public static boolean storeSImage(InputStream is, String url) {
		boolean saveStatus = false;
		Bitmap bitmap = null;
		// Decodes the stream and writes it back as PNG into the small-image directory, skipping
		// URLs already cached there.
		String name = GameConfigs.SIMAGE_PATH + GameAuxiliaryUtils.md5(GameIOUtil.getFilename(url));
		File destFile = new File(name);
		if (destFile.exists()) {
			return saveStatus;
		}
		File parent = destFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			bitmap = BitmapFactory.decodeStream(is);
			try (FileOutputStream file = new FileOutputStream(destFile)) {
				file.write(Bitmap2Bytes(bitmap));
			}
			saveStatus = true;
		} catch (Exception e) {
			saveStatus = false;
		} catch (OutOfMemoryError e) {
			saveStatus = false;
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saveStatus;
	}

	private static InputStream getInputStreamFromUrl(String urlStr) throws Exception {
		URL url = new URL(urlStr);
		HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
		return urlCon.getInputStream();
	}

	/* Bitmap 转byte []数组 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		// PNG is lossless, so the quality argument 100 has no effect. Closing a
		// ByteArrayOutputStream does nothing, but the call is kept inside a try.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * inputStream 转byte数组
	 * 
	 * @param inStream
	 */
	public final static byte[] input2byte(InputStream inStream) throws IOException {
		// Reads in 100-byte chunks until read returns -1 or 0. It does not close the stream, so
		// the caller owns it.
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		return swapStream.toByteArray();
	}

	/**
	 * 调试模式下打印信息
	 * 
	 * @param msg
	 */
	public final static void log(String msg) {
		// Prints to standard output rather than Logcat, and only while GameConfigs.debug is true.
		if (GameConfigs.debug) {
			System.out.println(msg);
		}
	}

}
