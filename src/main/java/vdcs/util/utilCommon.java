package vdcs.util;

public class utilCommon {

	/** The number in the text, cut to an int ("12", "12.5" give 12); 0 for null or bad text. */
	public static int toInt(String s) {
		return (int) toNum(s);
	}

	/** The number in the text; 0 for null or bad text. */
	public static double toNum(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
