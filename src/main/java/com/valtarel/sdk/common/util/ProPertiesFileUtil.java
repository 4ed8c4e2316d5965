/*
 * Reads one value from the properties file in assets, loading the whole file again on each call. A
 * missing file or a failed load gives "", as does a missing key, and values come back trimmed.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;

import com.valtarel.sdk.IAPMSConsts;

import java.io.InputStream;
import java.util.Properties;

/**
 * <pre>
 * assets/apms.properties 값 조회
 * 파일이나 키가 없으면 ""
 * </pre>
 */
public class ProPertiesFileUtil implements IAPMSConsts {

	public static String getString(Context context, String key) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(APMS_PROPERY_NAME);
			properties.load(in);
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		return properties.getProperty(key, "").trim();
	}
}
