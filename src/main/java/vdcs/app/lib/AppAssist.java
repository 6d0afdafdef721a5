package vdcs.app.lib;

/**
 * 常用小工具
 */
public class AppAssist {

	/** Version name as a comparable number, four parts of three digits: "1.2.10" gives 1002010000, null gives 0. */
	public static long versionNum(String version) {
		String[] parts = version == null ? new String[0] : version.split("\\.");
		long num = 0;
		for (int i = 0; i < 4; i++) {
			String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
			num = num * 1000 + (digits.length() > 0 ? Long.parseLong(digits) % 1000 : 0);
		}
		return num;
	}
}
