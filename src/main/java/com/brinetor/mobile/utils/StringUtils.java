/*
 * Static helpers for blank checks, mobile-number checks, date formatting and parsing, full-width
 * conversion, lenient number parsing, truncation and two-decimal money formatting. Every date
 * method builds a fresh SimpleDateFormat in the China locale. The number helpers return 0 or the
 * input instead of throwing.
 */
package com.brinetor.mobile.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串与日期工具。
 */
public class StringUtils {
	/**
	 * Matches eleven digits in all: a leading 1, a second digit from 3 to 9, then nine more
	 * digits. Surrounding spaces are trimmed before matching.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** null 或只含空白 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 11 位手机号 */
	public static boolean isPhoneNum(String str) {
		return str != null && PHONE.matcher(str.trim()).matches();
	}

	private static String format(long ms, String pattern) {
		// A new formatter on each call means concurrent callers never share SimpleDateFormat
		// state.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/** 按格式输出时间；ms 为 0 表示当前时间 */
	public static String timeMillisToString(long ms, String pattern) {
		return format(ms == 0 ? System.currentTimeMillis() : ms, pattern);
	}

	/** 按格式输出时间 */
	public static String now4Timestamp(String pattern, long ms) {
		// Unlike timeMillisToString, 0 is not replaced here, so it formats as the epoch instant.
		return format(ms, pattern);
	}

	public static String convertDate(long ms, String pattern) {
		return format(ms, pattern);
	}

	/** 日期字符串换格式；解析失败时原样返回 */
	public static String convertDate(String date, String fromPattern, String toPattern) {
		Date d = strConvertDate(date, fromPattern);
		return d == null ? date : format(d.getTime(), toPattern);
	}

	/** 解析日期；失败返回 null */
	public static Date strConvertDate(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			// DateFormat.parse may stop before the end of the text, and the format is lenient.
			// With yyyy-MM-dd, "2020-13-01" rolls over to 2021-01-01 instead of failing.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** 半角转全角，使 TextView 换行整齐 */
	public static String toDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				// Characters 33 to 126 shift into the full-width block: 'A' (65) becomes 65313,
				// full-width A. The space is handled above because its full-width form is U+3000.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/** 转整数；"12.5" 取 12，非数字返回 0 */
	public static int String2Int(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			// Falls back to the double parse and truncates toward zero: "12.5" gives 12, "-3.9"
			// gives -3 and "abc" gives 0. "99999999999" clamps to Integer.MAX_VALUE through the
			// cast.
			return (int) String2Double(str);
		}
	}

	/** 转小数，非数字返回 0 */
	public static double String2Double(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 超过 maxLen 个字符时截断并加上 suffix；null 返回 "" */
	public static String interceptString(String s, String suffix, int maxLen) {
		if (s == null) {
			return "";
		}
		// maxLen counts chars. For example ("abcdef", "...", 3) gives "abc...". A negative maxLen
		// with a non-empty s makes substring throw.
		if (s.length() <= maxLen) {
			return s;
		}
		return s.substring(0, maxLen) + (suffix == null ? "" : suffix);
	}

	/** 金额保留两位小数，如 "35.2" -> "35.20"；不是数字时原样返回，null 返回 "" */
	public static String formatNumber(String number) {
		if (isEmpty(number)) {
			// A whitespace-only input is returned as it is, not as "".
			return number == null ? "" : number;
		}
		try {
			// Rounds HALF_UP on the exact decimal: "2.345" becomes "2.35". "1e2" becomes "100.00"
			// because toPlainString avoids exponent form.
			return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return number;
		}
	}
}
