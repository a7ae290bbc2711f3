// Stand-in for the China Mobile MM billing SDK's result codes (the success codes are the ones the
// app's listener treats as paid).
package mm.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int AUTH_OK = 104;
	public static final int WEAK_ORDER_OK = 1001;
	public static final int ORDER_FAIL = 401;
	public static final int INIT_FAIL = 402;
}
