/*
 * Converts a date-time text to seconds since the epoch, as text.
 */
package soltarex.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具
 */
public class AppDateControl {

	/**
	 * 时间转成时间戳（秒）文本；已是时间戳的原样返回，"yyyy-MM-dd HH:mm:ss" 格式的按本地时区换算
	 */
	public static String getTim(String time) {
		// Digit-only text counts as a timestamp and comes back unchanged, e.g. "1500000000"; null
		// comes back as null, and text that does not parse gives "".
		if (time == null || time.matches("\\d+")) {
			return time;
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}
}
