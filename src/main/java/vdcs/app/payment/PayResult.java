/*
 * Splits the SDK's raw text on ; and keeps the braced values of resultStatus, result and memo; a
 * null input or an absent key leaves "".
 */
package vdcs.app.payment;

/**
 * 支付结果，解析 SDK 返回的 "resultStatus={..};memo={..};result={..}"
 */
public class PayResult {
	String resultStatus = "", result = "", memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) return;
		for (String part : rawResult.split(";")) {
			int i = part.indexOf("={");
			// A part without ={ or a closing } is skipped, as are unknown keys; e.g.
			// resultStatus={9000} gives 9000.
			if (i < 0 || !part.endsWith("}")) continue;
			String key = part.substring(0, i), value = part.substring(i + 2, part.length() - 1);
			if (key.equals("resultStatus")) resultStatus = value;
			else if (key.equals("result")) result = value;
			else if (key.equals("memo")) memo = value;
		}
	}

	/** 9000 success, 8000 pending confirmation, 6001 cancelled, other failure. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
