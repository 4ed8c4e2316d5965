package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valtarel.sdk.IAPMSConsts;

import java.util.Locale;
import java.util.UUID;

/**
 * <pre>
 * com.valtarel.sdk.common.util
 *    |_TASUtil.java
 * TAS(트래킹) 설정값과 단말 정보를 조회하는 유틸성 메소드 모음
 * </pre>
 */
public class TASUtil implements IAPMSConsts {

	/** 프로세스 단위로 한 번 만들어지는 트래킹 세션 아이디 */
	private static String mSSID = null;

	/**
	 * <pre>
	 * 1. 메서드명 : getSSID
	 * 2. 타입 : String
	 * 3. 설명 : 트래킹 세션 아이디를 반환한다. 프로세스에서 처음 호출할 때 만든다.
	 * </pre>
	 * 
	 * @return
	 */
	public static synchronized String getSSID() {
		if (mSSID == null) {
			mSSID = UUID.randomUUID().toString();
		}
		return mSSID;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setChannelKey
	 * 2. 타입 : void
	 * 3. 설명 : 채널키를 DB에 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param channelKey
	 */
	public static void setChannelKey(Context context, String channelKey) {
		DataKeyUtil.setDBKey(context, DB_TAS_CHANNEL_KEY, channelKey);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getChannelKey
	 * 2. 타입 : String
	 * 3. 설명 : DB에 저장된 채널키를 반환한다. 없으면 properties 파일의 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelKey(Context context) {
		String channelKey = DataKeyUtil.getDBKey(context, DB_TAS_CHANNEL_KEY);
		if (StringUtil.isEmpty(channelKey)) {
			channelKey = ProPertiesFileUtil.getString(context, PRO_TAS_CHANNEL_KEY);
		}
		return channelKey;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getServerUrl
	 * 2. 타입 : String
	 * 3. 설명 : assets 하위의 properties 파일의 TAS 서버 접속 경로를 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getServerUrl(Context context) {
		return ProPertiesFileUtil.getString(context, PRO_TAS_SERVER_URL);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getImageName
	 * 2. 타입 : String
	 * 3. 설명 : assets 하위의 properties 파일의 TAS 이미지 이름을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getImageName(Context context) {
		return ProPertiesFileUtil.getString(context, PRO_TAS_IMAGE_NAME);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getOperatorName
	 * 2. 타입 : String
	 * 3. 설명 : 통신사 이름을 반환한다. (예 KT) 알 수 없으면 ""
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getOperatorName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String name = tm.getNetworkOperatorName();
			return (name == null) ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getLocale
	 * 2. 타입 : String
	 * 3. 설명 : 기기 언어설정을 반환한다. (예 ko)
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocale(Context context) {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getBoardName
	 * 2. 타입 : String
	 * 3. 설명 : 기기 보드 이름을 반환한다.
	 * </pre>
	 * 
	 * @return
	 */
	public static String getBoardName() {
		return Build.BOARD;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getBrandName
	 * 2. 타입 : String
	 * 3. 설명 : 기기 브랜드 이름을 반환한다.
	 * </pre>
	 * 
	 * @return
	 */
	public static String getBrandName() {
		return Build.BRAND;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getBatteryPercentage
	 * 2. 타입 : int
	 * 3. 설명 : 배터리 잔량(%)을 반환한다. 알 수 없으면 -1
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static int getBatteryPercentage(Context context) {
		Intent battery = getBatteryIntent(context);
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return -1;
		}
		return level * 100 / scale;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getBatteryType
	 * 2. 타입 : String
	 * 3. 설명 : 배터리 충전 상태를 반환한다.
	 *          (charging, discharging, not charging, full, unknown)
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getBatteryType(Context context) {
		Intent battery = getBatteryIntent(context);
		int status = (battery == null) ? BatteryManager.BATTERY_STATUS_UNKNOWN
				: battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

		switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				return "charging";
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				return "discharging";
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				return "not charging";
			case BatteryManager.BATTERY_STATUS_FULL:
				return "full";
			default:
				return "unknown";
		}
	}

	// 마지막 ACTION_BATTERY_CHANGED (sticky) 인텐트, 없으면 null
	private static Intent getBatteryIntent(Context context) {
		try {
			return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
