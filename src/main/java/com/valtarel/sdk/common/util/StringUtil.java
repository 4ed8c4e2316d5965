package com.valtarel.sdk.common.util;

/**
 * <pre>
 * com.valtarel.sdk.common.util
 *    |_StringUtil.java
 * 스트링 문자열을 다루는 메소드 모음
 * </pre>
 */
public class StringUtil {

	/**
	 * 배열의 원소 중 빈 문자열이 있는지에 대한 여부를 알려주는 메소드
	 * @param arrStr 빈 원소가 있는지 알아볼 배열 변수
	 * @return 빈 원소가 있을경우 true
	 */
	public static boolean isEmptyArr(String[] arrStr)
	{
		// A null array throws. An empty array returns false.
		for (String str : arrStr)
		{
			if (isEmpty(str))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 문자열이 비었는지에 대한 여부를 알 수 있는 메소드
	 * @param str 비었는지에 대한 여부를 알아볼 문자열
	 * @return 비었을경우 true
	 */
	public static boolean isEmpty(String str)
	{
		// Only null and "" count as empty. Whitespace such as " " does not.
		return (str == null) || "".equals(str);
	}

	/**
	 * 스트링 배열에 현재 문자열과 같은 값이 있는지 여부를 알려주는 메소드
	 * @param str 검색할 문자열
	 * @param target 스트링 배열
	 * @return 만일 같은 값이 있을경우 true 아니면 false
	 */
	public static boolean isContain(String str, String[] target)
	{
		for(String s : target)
		{
			// A null element throws. A null str never matches a non-null element.
			if (s.equals(str))
			{
				return true;	
			}
		}
		return false;
	}
	
	/**
	 * 10진수로 바뀐 색상값을 16진수로 변환하는 메소드
	 * @param dec 10진수값
	 * @return 만일 0~15의 값일 경우 00, 01 이런식으로 자릿수를 맞춰서 리턴	</br>
	 *			그 외의 값이면 Integer.toHexString() 으로 Hex값 리턴
	 */
	public static String intToHex(int dec)
	{
		// Only 0..15 are padded to two digits, so 10 gives "0a" and 255 gives "ff". Negative
		// values give eight digits: -1 gives "ffffffff".
		if(dec >= 0 && dec < 16)
			return "0" + Integer.toHexString(dec);
		else 
			return Integer.toHexString(dec);
	}
	
}
