/*
 * Sends a player's score or wave count to the game server as an asynchronous POST and reports the
 * outcome to the caller through a Handler message. Both upload methods read the stored session
 * from GameUserManager, build the request with NetHttpHandler, and map the response code and the
 * parsed result field to UPLOAD_INTEGRAL_SUCCESS or UPLOAD_INTEGRAL_FAIL. setRankName writes a
 * process-wide value into GameConfigs.
 */
package com.game.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.game.bean.GameUploadResult;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;

import java.net.HttpURLConnection;

/**
 * 上传成绩
 */
public class GameIntegralUtils {

	/**
	 * Returns at once, and the result arrives later on mHandler. When checkNetState reports no
	 * network, nothing is sent and no message is posted, so a caller waiting on the handler gets
	 * no reply in that case.
	 */
	public static void UploadIntegral(final Context context, int score, final Handler mHandler){

		if (GameAuxiliaryUtils.checkNetState(context)){
			GameUser mUser = null;
			String sid = null;

			// The assignments inside the condition capture the user and the session id. With no
			// stored user, or an empty sid, the request is skipped and failure is posted at once.
			if((mUser = GameUserManager.getUserinfo(context)) != null && !TextUtils.isEmpty((sid = mUser.getSid()))){
				NetHttpHandler netHttpHandler = new NetHttpHandler(context);
				netHttpHandler.addPostParamete("sid", sid);
				netHttpHandler.addPostParamete("gid", GameAuxiliaryUtils.getGameID(context));
				// The int is sent as its decimal text, so 1500 becomes "1500".
				netHttpHandler.addPostParamete("integral", score+"");
				netHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
				netHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
					@Override
					public void onResponse(int code, String statusLine, byte[] data) {
						switch(code){
							case HttpURLConnection.HTTP_OK:
								// A 200 with an empty body returns without posting any message,
								// while every other path posts success or failure.
								if(data == null || data.length == 0) return;
                                Gson mGson = new Gson();
                                GameUploadResult mResult = mGson.fromJson(new String(data), GameUploadResult.class);
                                // Only the exact string "SUCCESS" counts as success; any other
                                // result value posts the failure message.
                                if(mResult.getResult().equals("SUCCESS")){
                                    //上传成功
                                    mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_SUCCESS);
                                }else{
                                    //上传失败
                                    mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
                                }

								break;
							// 503 and every other status code post the same failure message.
							case HttpURLConnection.HTTP_UNAVAILABLE:
								//上传失败
								mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
								break;
							default:
								mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
								break;
						}
					}
				});
				netHttpHandler.setRequest("http://www.gameservice.example:8091/integral/upload", HttpHandler.HttpRequestType.POST);
				netHttpHandler.execute();

			}else {
				mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
			}
		}
	}

	//上传波数
	public static void UploadWave(final Context context, int wave, final Handler mHandler){

		// Same flow as UploadIntegral, but the count is sent under the wave parameter. It posts to
		// the same endpoint and reports through the same UPLOAD_INTEGRAL_* messages, so a handler
		// cannot tell the two uploads apart by message.
		if (GameAuxiliaryUtils.checkNetState(context)){
			GameUser mUser = null;
			String sid = null;

			if((mUser = GameUserManager.getUserinfo(context)) != null && !TextUtils.isEmpty((sid = mUser.getSid()))){

				NetHttpHandler netHttpHandler = new NetHttpHandler(context);
				netHttpHandler.addPostParamete("sid", sid);
				netHttpHandler.addPostParamete("gid", GameAuxiliaryUtils.getGameID(context));
				// For example, wave 7 is sent as "7".
				netHttpHandler.addPostParamete("wave", wave+"");
				netHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
				netHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
					@Override
					public void onResponse(int code, String statusLine, byte[] data) {
						switch(code){
							case HttpURLConnection.HTTP_OK:
								if(data == null || data.length == 0) return;
								Gson mGson = new Gson();
								GameUploadResult mResult = mGson.fromJson(new String(data), GameUploadResult.class);
								if(mResult.getResult().equals("SUCCESS")){
									//上传成功
									mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_SUCCESS);
								}else{
									//上传失败
									mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
								}

								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								//上传失败
								mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
								break;
							default:
								mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
								break;
						}
					}
				});
				netHttpHandler.setRequest("http://www.gameservice.example:8091/integral/upload", HttpHandler.HttpRequestType.POST);
				netHttpHandler.execute();

			}else {
				mHandler.sendEmptyMessage(GameConfigs.UPLOAD_INTEGRAL_FAIL);
			}
		}
	}

	/**
	 * Stores the name in the static GameConfigs.rankName, so every reader in the process sees it
	 * until it is set again.
	 */
	public static void setRankName(String rankName){
		GameConfigs.rankName = rankName;
	}


}
