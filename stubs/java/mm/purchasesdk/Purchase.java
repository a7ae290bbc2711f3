// Stand-in for the China Mobile MM billing SDK's Purchase. No payment is ever made: order() always
// answers ORDER_FAIL, except once after a test's own call to payNextOrderForTest().
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	private static final Purchase instance = new Purchase();
	private static boolean payNextForTest;
	private String appId;

	public static Purchase getInstance() {
		return instance;
	}

	/** For tests only: the next order() answers ORDER_OK with its order info. Nothing in the app may call this. */
	public static synchronized void payNextOrderForTest() {
		payNextForTest = true;
	}

	private static synchronized boolean takeTestPayment() {
		boolean paid = payNextForTest;
		payNextForTest = false;
		return paid;
	}

	public static String getReason(int code) {
		switch (code) {
		case PurchaseCode.INIT_OK:
			return "初始化成功";
		case PurchaseCode.INIT_FAIL:
			return "初始化失败";
		case PurchaseCode.ORDER_OK:
		case PurchaseCode.AUTH_OK:
		case PurchaseCode.WEAK_ORDER_OK:
			return "订购成功";
		case PurchaseCode.ORDER_FAIL:
			return "订购失败，未完成支付";
		default:
			return "未知错误(" + code + ")";
		}
	}

	/**
	 * appKey is ignored here; the real SDK needs both the id and the key.
	 */
	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		final int code = appId == null ? PurchaseCode.INIT_FAIL : PurchaseCode.INIT_OK;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	/**
	 * The context is ignored and no ordering dialog appears, unlike the real SDK.
	 */
	public void order(Context context, String paycode, final OnPurchaseListener listener) {
		final HashMap<String, String> info = new HashMap<String, String>();
		final int code;
		if (takeTestPayment()) {
			code = PurchaseCode.ORDER_OK;
			long now = System.currentTimeMillis();
			info.put("OrderId", "MM" + now);
			info.put("Paycode", paycode);
			info.put("TradeID", Long.toHexString(now ^ paycode.hashCode()));
			info.put("OrderType", "0");
		} else {
			code = PurchaseCode.ORDER_FAIL;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, code == PurchaseCode.ORDER_OK ? info : null);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
