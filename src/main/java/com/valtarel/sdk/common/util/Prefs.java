/*
 * Reads and writes typed values in the SDK's private SharedPreferences file. Each put commits
 * synchronously, and the fallbacks for missing keys are fixed per type.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtarel.sdk.IAPMSConsts;

/**
 * <pre>
 * SDK SharedPreferences (IAPMSConsts.PREF_FILE_NAME)
 * 값이 없을 때 : String "", long -1, boolean false, double 0
 * </pre>
 */
public class Prefs implements IAPMSConsts {

	private final SharedPreferences mPrefs;

	public Prefs(Context context) {
		mPrefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit() writes before returning; its success flag is ignored.
		mPrefs.edit().putString(key, value).commit();
	}

	public long getLong(String key) {
		// A stored -1 cannot be told apart from a missing key.
		return mPrefs.getLong(key, -1);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	// double 은 long bit 로 저장
	public double getDouble(String key) {
		// The bits of 0.0 are 0L, so a missing key reads back as 0.0.
		return Double.longBitsToDouble(mPrefs.getLong(key, Double.doubleToLongBits(0)));
	}

	public void putDouble(String key, double value) {
		mPrefs.edit().putLong(key, Double.doubleToLongBits(value)).commit();
	}
}
