/*
 * Sets up purchasing through the mm.purchasesdk Purchase singleton and orders products chosen by a
 * message value; initPay must run first, as it creates the listener and the shared static
 * purchase.
 */
package com.veldelia.game.billing;

import android.content.Context;

import com.veldelia.game.jpgame.IAPHandler;
import com.veldelia.game.jpgame.IAPListener;
import com.veldelia.game.jpgame.JPGame;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class BillingManage {
	private IAPListener mListener;
	/**
	 * Final and true, so initPay always takes the first branch and doBilling always places an
	 * order.
	 */
	public final static boolean isMobileMMPay = true;//true 为移动MM计费，false 为联通沃商店计费
	public static boolean isAlreadyClickPay = false;
	/** 购买实例 **/
	public static Purchase purchase = null;
	public void initPay(){

		if(isMobileMMPay){
			this.initYidongMMPay();
		}else{
			this.initWostorePay();
		}

	}

	/**
	 * 初始化移動基地购买
	 */
	private void initYidongMMPay(){
		
		IAPHandler iapHandler = new IAPHandler(JPGame.jPGameActiv);
		mListener = new IAPListener(JPGame.jPGameActiv, iapHandler);
		purchase = Purchase.getInstance();

		// Each SDK step has its own catch, so a failed setAppInfo is printed and init is still
		// attempted.
		try {
			// 設置應用程序ID及秘鑰
			purchase.setAppInfo(PriceCons.APPID, PriceCons.APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			purchase.init(JPGame.jPGameActiv, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化联通沃商店购买
	 */
	private void initWostorePay(){

	}

	public void doBilling(int msgVal){
		// For example msgVal 8003 gives index 3; the remainder must lie in 0–20, the index range
		// of yiDongMMsku.
		int productIndex = msgVal%8000;
		if(isMobileMMPay){
			order(JPGame.jPGameActiv, PriceCons.yiDongMMsku[productIndex], mListener);
		}
	}

	/**
	 * 購買產品
	 * 
	 * @param context
	 * @param paycode
	 *            計費代碼
	 * @param listener
	 *            支付回調接口
	 */
	public void order(final Context context, final String paycode, final OnPurchaseListener listener) {
		try {
			// Orders quantity 1; if initPay never ran, purchase is null and the exception is
			// caught and printed.
			purchase.order(context, paycode, 1, "helloworl", false, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
