/*
 * Encrypts and decrypts byte arrays with the SEED block cipher from Bouncy Castle. Both directions
 * share process(), which builds a new cipher on each call.
 */
package com.valtarel.sdk.common.security;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * SEED 128bit 블록 암호화 (ECB, PKCS7 padding)
 * 키는 앞 16 byte 를 사용
 */
public class Seed {

	private static final int KEY_LENGTH = 16;

	/**
	 * 키 없이 호출한 경우 0 으로 채운 키를 사용
	 */
	public static byte[] seedEncrypt(byte[] data) throws Exception {
		return seedEncrypt(data, new byte[KEY_LENGTH]);
	}

	public static byte[] seedEncrypt(byte[] data, byte[] key) throws Exception {
		return process(true, data, key);
	}

	public static byte[] seedDecrypt(byte[] data, byte[] key) throws Exception {
		return process(false, data, key);
	}

	private static byte[] process(boolean encrypt, byte[] data, byte[] key) throws Exception {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
		// Arrays.copyOf fits the key to 16 bytes: a longer key is cut, a shorter one is extended
		// with zero bytes.
		cipher.init(encrypt, new KeyParameter(Arrays.copyOf(key, KEY_LENGTH)));

		// getOutputSize is an upper bound; for encryption, 20 input bytes give 32, and exactly 16
		// give 32 because a full padding block is added.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		// doFinal adds the padding when encrypting and strips it when decrypting; bad padding
		// makes decryption throw.
		len += cipher.doFinal(out, len);
		// Trims the buffer to the bytes actually produced.
		return Arrays.copyOf(out, len);
	}
}
