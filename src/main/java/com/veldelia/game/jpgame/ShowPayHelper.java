/*
 * Static bridge the game calls to reach JPGame's handler. Each method wraps an integer code, and
 * for missions a flag in arg1, into a Message and posts it to the handler given to init. Posting
 * returns at once, and JPGame handles the code later on the handler's thread. init must run first,
 * because every other method uses the stored handler.
 */
package com.veldelia.game.jpgame;

import android.os.Handler;
import android.os.Message;

public class ShowPayHelper {
	
	private static Handler mHandler = null;
	
	/**
	 * JPGame.onCreate calls this with aHandler; a later call replaces the stored handler.
	 */
	public static void init(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * type is the pay code; for example, 2 orders PAYCODE_TWO.
	 */
	public static void PayMonZ(int type){
		Message msg = mHandler.obtainMessage();
		msg.what = type;
		msg.sendToTarget();
	}
	
	public static void shareWeixin(){
		Message msg = mHandler.obtainMessage();
		msg.what = JPGame.SHARE_WEIXIN_CODE;
		msg.sendToTarget();		
	}
	
	//umeng analyse
	public static void analyseUmeng(int anaCode){
		// Apart from the range 301 to 335, every branch posts anaCode unchanged. Codes in that
		// range gain 100, so 305 is posted as 405.
		if(anaCode== JPGame.ANALYSE_UMENG_PAYSUCCESS){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_PAYSUCCESS;
			msg.sendToTarget();	
		}else if(anaCode == JPGame.ANALYSE_UMENG_PAYFAILED){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_PAYFAILED;
			msg.sendToTarget();	
		}else if(anaCode == JPGame.ANALYSE_UMENG_BUYPAKEAGE){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_BUYPAKEAGE;
			msg.sendToTarget();	
		}else if(anaCode == JPGame.ANALYSE_UMENG_EVENTDOUBLE){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_EVENTDOUBLE;
			msg.sendToTarget();	
		}else if(anaCode == JPGame.ANALYSE_UMENG_SHARE){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_SHARE;
			msg.sendToTarget();	
		}else if(anaCode == JPGame.ANALYSE_UMENG_USEPROP){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_USEPROP;
			msg.sendToTarget();	
		}else if(anaCode == JPGame.ANALYSE_UMENG_MISSION){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_MISSION;
			msg.sendToTarget();	
		}else if(anaCode == JPGame.ANALYSE_UMENG_ENDLESS){
			Message msg = mHandler.obtainMessage();
			msg.what = JPGame.ANALYSE_UMENG_ENDLESS;
			msg.sendToTarget();	
		}else if(anaCode >= 200 && anaCode <= 207){
			sendMsg(anaCode);			
		}else if(anaCode >= 301 && anaCode <= 335){
			sendMsg(anaCode + 100);			
		}else{
			sendMsg(anaCode);
		}
	}
	
	public static void sendMsg(int aHandle){
		Message msg = mHandler.obtainMessage();
		msg.what = aHandle;
		msg.sendToTarget();
	}
	
	/**
	 * mis becomes the message code and flag goes into arg1. When mis is a level code from 300 to
	 * 329, JPGame reads flag 1 as finished, 0 as failed and 2 as started.
	 */
	public static void missionUmeng(int mis,int flag){
		sendMissionMsg(mis,flag);			
	}
	
	public static void sendMissionMsg(int mis,int flag){
		Message msg = mHandler.obtainMessage();
		msg.what = mis;
		msg.arg1 = flag;
		msg.sendToTarget();
	}
	
	/**
	 * Opens the community page through the LOGIN_COMMUNITY code.
	 */
	public static void showRegister(){
		Message msg = mHandler.obtainMessage();
		msg.what = JPGame.LOGIN_COMMUNITY;
		msg.sendToTarget();		
	}
	
}
