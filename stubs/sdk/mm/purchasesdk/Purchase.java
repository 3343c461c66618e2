package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * A plain stand-in for the MM billing SDK, which can't be had here. It answers on the calling
 * thread, and every order unpaid, unless a test has called setPaidForTest(true).
 */
public class Purchase {
	private static final int INIT_OK = 100;
	private static final int ORDER_OK = 102;
	private static final int UNPAID = 401;
	private static Purchase instance;
	private static boolean paid = false;
	/** The paycode of the last order, for tests. */
	public static String lastPaycode;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** For tests only: nothing in the app calls it. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String paycode, int count, OnPurchaseListener listener) {
		lastPaycode = paycode;
		if (paid) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Paycode", paycode);
			listener.onBillingFinish(ORDER_OK, map);
		} else {
			listener.onBillingFinish(UNPAID, null);
		}
	}

	public void order(Context context, String paycode, int count, String userData,
			boolean nextCycle, OnPurchaseListener listener) {
		order(context, paycode, count, listener);
	}

	public static String getReason(int code) {
		return code == UNPAID ? "未付费" : "状态码 " + code;
	}
}
