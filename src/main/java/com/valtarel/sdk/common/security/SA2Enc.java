package com.valtarel.sdk.common.security;

import com.valtarel.sdk.common.compress.CZip;

import java.security.SecureRandom;

/**
 * 전송 데이터 암호화 클래스
 */
public class SA2Enc {
	
	static String _USER_KEY = "PLACEHOLDER_";
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * SeedKey 생성 함수
	 * @param seedKey
	 * @return
	 */
	public static String generateKey(String seedKey)
	{
		// Sixteen random decimal digits, used to fill up a short seed.
		StringBuilder keyBuilder = new StringBuilder(16);
		for(int i = 0; i < 16; i++)
		{
			keyBuilder.append(RANDOM.nextInt(10));
		}
		String key = keyBuilder.toString();
		String retKey = null;
		// For example, null gives 16 random digits, a 20-char seed is cut to its first 16, and
		// "abc" gets 13 random digits appended.
		if(seedKey==null)
		{
			retKey = key.substring(0, 16);
		}
		else if(seedKey.length()>16)
		{
			retKey = seedKey.substring(0, 16);
		}
		else
		{
			retKey = seedKey+key.substring(0, 16-seedKey.length());
		}
		return retKey;
	}
	
	/**
	 * 전송 데이터를 암호화하는 함수
	 * @param plainContext
	 * @param seedKey
	 * @return
	 */
	public static String encode(String plainContext, String seedKey)
	{
		// Uses UTF-8 for compressing the data.
		return encode(plainContext, seedKey, "UTF-8");
	}
	
	/**
	 * 전송 데이터를 압축 후 암호화하여 Base64로 반환하는 함수
	 * @param plainContext
	 * @param seedKey
	 * @param charSet
	 * @return
	 */
	public static String encode(String plainContext, String seedKey, String charSet) {
		
		// Any null argument, or any exception while compressing, encrypting or encoding, yields
		// null.
		if(plainContext==null || seedKey == null || charSet == null)
		{
			return null;
		}
		else
		{
			byte user_key[] = null;
			byte sdata[] = null;
			// Short keys are padded by byte count in the platform charset, while substring counts
			// chars. For example, a 10-byte seed takes 6 chars of _USER_KEY.
			String temp_userKey = null;
			
			// 16 byte 미만의 키는 기본 키로 채움
			if(seedKey.getBytes().length < 16)
				temp_userKey = seedKey+_USER_KEY.substring(0, 16-seedKey.getBytes().length);
			else {
				temp_userKey = seedKey;
			}
			try {
				// The data is compressed using charSet, but the key bytes use the platform default
				// charset.
				byte enc_data[] = CZip.zipStringToBytes(plainContext, charSet);
				
				if (temp_userKey == null) {
					sdata = Seed.seedEncrypt(enc_data);
				} else {
					user_key = temp_userKey.getBytes();
					sdata = Seed.seedEncrypt(enc_data, user_key);
				}
				
				return Base64.encodeBytes(sdata);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
