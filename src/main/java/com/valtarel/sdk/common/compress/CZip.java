/*
 * GZIP-compresses a string's bytes in a given charset and restores the string from such bytes.
 */
package com.valtarel.sdk.common.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 문자열 GZIP 압축 / 해제
 */
public class CZip {

	public static byte[] zipStringToBytes(String input, String charSet) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(input.getBytes(charSet));
		// close() writes the GZIP trailer, so it must come before toByteArray() or the result is
		// truncated.
		gzip.close();
		return bos.toByteArray();
	}

	public static String unzipStringFromBytes(byte[] bytes, String charSet) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at the end of the stream, which stops the loop.
		while ((len = gzip.read(buf)) > 0) {
			bos.write(buf, 0, len);
		}
		gzip.close();
		return new String(bos.toByteArray(), charSet);
	}
}
