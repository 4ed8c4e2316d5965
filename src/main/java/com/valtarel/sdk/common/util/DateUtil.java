package com.valtarel.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <pre>
 * 날짜 / 시간 문자열
 * </pre>
 */
public class DateUtil {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	// yyyyMMddHHmmss
	public static String getNowDate() {
		return getNowDate(System.currentTimeMillis());
	}

	// yyyyMMddHHmmss
	public static String getNowDate(long milliseconds) {
		return format("yyyyMMddHHmmss", new Date(milliseconds));
	}

	// yyyyMMdd
	public static String getNowDateMo() {
		return format("yyyyMMdd", new Date());
	}

	// HHmmss
	public static String getNowTime() {
		return format("HHmmss", new Date());
	}

	// HHmm
	public static String getNowTimekm() {
		return format("HHmm", new Date());
	}

	// yyyy-MM-dd HH:mm:ss
	public static String getMillisecondsToDate(long milliseconds) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(milliseconds));
	}

	/**
	 * later 가 earlier 보다 뒤의 날짜이면 true (yyyyMMdd)
	 * @throws ParseException "" 이나 형식이 다른 값
	 */
	public static boolean isDateAfter(String earlier, String later) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		sdf.setLenient(false);
		return sdf.parse(later).after(sdf.parse(earlier));
	}
}
