package com.valtarel.sdk.common.security;

import com.valtarel.sdk.common.compress.CZip;

/**
 * 수신 데이터 복호화 클래스 (SA2Enc 의 역)
 */
public class SA2Dec {

	/**
	 * Base64 해제 후 복호화하고 압축을 푼다.
	 * SA2Enc.encode 의 결과가 아닌 문자열이면 예외를 던진다.
	 * @param encContext
	 * @param seedKey
	 * @return null 인자가 있으면 null
	 */
	public static String decrypt(String encContext, String seedKey) throws Exception {
		if (encContext == null || seedKey == null) {
			return null;
		}

		// SA2Enc 와 같이 16 byte 미만의 키는 기본 키로 채움
		String temp_userKey = seedKey;
		if (seedKey.getBytes().length < 16) {
			temp_userKey = seedKey + SA2Enc._USER_KEY.substring(0, 16 - seedKey.getBytes().length);
		}

		byte sdata[] = Seed.seedDecrypt(Base64.decode(encContext.trim()), temp_userKey.getBytes());
		return CZip.unzipStringFromBytes(sdata, "UTF-8");
	}
}
