/*
 * Receives the purchase SDK's callbacks. For billing and query results it builds a result text and
 * posts it as a message to the given IAPHandler. Billing results also report analytics and notify
 * the native game through JavaTC. The download and apply hooks do nothing, and the init and
 * unsubscribe results are only logged or printed. JPGame creates one instance in onCreate, and the
 * pay cases of its handler pass that instance to each order call.
 */
package com.veldelia.game.jpgame;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private JPGame context;
	private IAPHandler iapHandler;
	
 	/**
 	 * context must be a JPGame, because it is cast here; any other Context makes the cast throw
 	 * ClassCastException.
 	 */
 	public IAPListener(Context context,IAPHandler iapHandler) {
        this.context = (JPGame) context;
		this.iapHandler = iapHandler;
	}
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onInitFinish(int status) {
		Log.d(TAG, "Init finish, status code = " + status);
	}

	@Override
	public void onBillingFinish(int status,HashMap arg1) { 
		Log.d(TAG,"billing finish, status code = " + status);
		String result;
		Message message = iapHandler.obtainMessage(IAPHandler.BILLING_FINISH);
		// Status 102 or 104 counts as a successful order; any other status takes the failure
		// branch, whose text comes from Purchase.getReason.
		if(status == 102 || status == 104){
			JavaTC.onSuccess();
			// On success the map must hold a Paycode entry. The paycode picks the fixed analytics
			// payment to report, for example PAYCODE_TWO reports item pay_600. A paycode that
			// matches none of the constants reports nothing but still counts as success.
			String paycode = arg1.get("Paycode").toString();
			if(paycode.equals(JPGame.PAYCODE_ONE)){
				UMGameAgent.pay(2, "pay_200", 20, 0, 5);
			}else if(paycode.equals(JPGame.PAYCODE_TWO)){
				UMGameAgent.pay(6, "pay_600", 65, 0, 5);
			}else if(paycode.equals(JPGame.PAYCODE_THREE)){
				UMGameAgent.pay(10, "pay_1000", 120, 0, 5);
			}else if(paycode.equals(JPGame.PAYCODE_FOUR)){
				UMGameAgent.pay(20, "pay_2000", 260, 0, 5);
			}else if(paycode.equals(JPGame.PAYCODE_FIVE)){
				UMGameAgent.pay(4, "pay_cz", 50, 0, 5);
			}else if(paycode.equals(JPGame.PAYCODE_SIX)){
				UMGameAgent.pay(2, "pay_xb", 20, 0, 5);
			}else if(paycode.equals(JPGame.PAYCODE_SEVEN)){
				// The seventh paycode logs a plain event instead of a payment, using the static
				// activity reference rather than the stored context.
				MobclickAgent.onEvent(JPGame.jPGameActiv, "EVENT_PAYTYPE_SEVEN");
			}else if(paycode.equals(JPGame.PAYCODE_ONEKEY)){
				UMGameAgent.pay(16, "pay_onekey", 1, 0, 5);
			}else if(paycode.equals(JPGame.PAYCODE_REVIVE)){
				UMGameAgent.pay(1, "pay_revive", 1, 0, 5);
			}
			result = "订购结果：" + "订购成功。"; 
		}else{
			MobclickAgent.onEvent(context, "EVENT_PAY_FAILED");
			JavaTC.onFailed();
			result = "订购结果：" + Purchase.getReason(status);
		}
		// The handler gets the text in obj under BILLING_FINISH, whatever the outcome.
		message.obj = result;
		message.sendToTarget();
	}

	@Override
	public void onQueryFinish(int status,HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + status);
		Message message = iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
		String str = "查询成功,该商品已购买";
		// Only status 101 means already bought; in that case the non-blank LeftDay and OrderId
		// values are appended, in that order.
		if (status != 101) {
			str = "查询结果：" + Purchase.getReason(status);
		} else {
			// 看有没剩余几天
			String leftDaysStr = (String) arg1.get("LeftDay");
			if (leftDaysStr != null && leftDaysStr.trim().length() != 0) {
				str += ",剩余时间 ： " + leftDaysStr;
			}
			// 查看OrderId
			String orderIdStr = (String) arg1.get("OrderId");
			if (orderIdStr != null && orderIdStr.trim().length() != 0) {
				str += ",OrderID ： " + orderIdStr;
			}
		}
		message.obj = str;
		message.sendToTarget();
	}

	@Override
	public void onUnsubscribeFinish(int status) {
		// The unsubscribe result is only printed to standard output and never reaches the handler.
		String str = "退订结果：" + Purchase.getReason(status);
		System.out.println(str);
	}
	
	

}
