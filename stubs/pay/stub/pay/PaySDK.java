// Stand-in for the Alipay and WeChat Pay SDKs behind vdcs.app.payment.AppPayTool: every payment comes back cancelled unless a test sets it to paid.
package stub.pay;

public class PaySDK {
	/** false (default): the user cancels; only test code sets true (paid). */
	public static boolean paid = false;

	/** Pays the order through the channel ("alipay" / "wxpay"); answers in the SDK's result format: resultStatus 9000 paid, 6001 cancelled. */
	public static String pay(String channel, String orderInfo) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={" + (paid ? "" : "用户取消") + "};result={" + (paid ? orderInfo : "") + "}";
	}
}
