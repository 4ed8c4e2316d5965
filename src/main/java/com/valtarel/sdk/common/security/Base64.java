package com.valtarel.sdk.common.security;

/**
 * Base64 (줄바꿈 없음)
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * @throws IllegalArgumentException Base64 가 아닌 문자열
	 */
	public static byte[] decode(String source) {
		return java.util.Base64.getDecoder().decode(source);
	}
}
