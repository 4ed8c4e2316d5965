package com.valtarel.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.PowerManager;

import com.valtarel.sdk.APMS;
import com.valtarel.sdk.IAPMSConsts;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static accessors over four stores: DataKeyUtil DB keys, the assets properties file read by
 * ProPertiesFileUtil, Prefs, and manifest meta-data. Boolean settings are kept as the strings "Y"
 * and "N", and any other stored value reads as false.
 */
public class APMSUtil implements IAPMSConsts {

	/**
	 * <pre>
	 * 1. 메서드명 : setMQTTServerUrl
	 * 2. 타입 : void
	 * 3. 설명 : MQTT 서버 접속 정보를 동적으로 셋팅한다.
	 * </pre>
	 * 
	 * @param context
	 * @param serverUrl
	 */
	public static void setMQTTServerUrl(Context context, String... serverUrl) {
		// The first argument is the SSL URL and the second the TCP URL. Fewer than two arguments
		// throws ArrayIndexOutOfBoundsException before anything is stored.
		DataKeyUtil.setDBKey(context, "mqtt_server_ssl_url", serverUrl[0]);
		DataKeyUtil.setDBKey(context, "mqtt_server_tcp_url", serverUrl[1]);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getMQTTServerUrl
	 * 2. 타입 : String
	 * 3. 설명 : assets 하위의 properties 파일의 MQTT 접속 경로를 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getMQTTServerUrl(Context context) {
		try {
			String mqttServerUrl = "";

			// Only "S" selects SSL. Any other protocol value, including null, falls through to TCP
			// in both branches below.
			String mqttProtocol = getPrivateProtocol(context);

			// mqtt 서버 접속 체크
			if ("Y".equals(DataKeyUtil.getDBKey(context, "mqtt_server_check"))) {
				if ("S".equals(mqttProtocol)) {
					// mqtt ssl 접속
					mqttServerUrl = DataKeyUtil.getDBKey(context, "mqtt_server_ssl_url");
				} else {
					// mqtt tcp 접속
					mqttServerUrl = DataKeyUtil.getDBKey(context, "mqtt_server_tcp_url");
				}
			} else {
				// The DB values are used only when mqtt_server_check is "Y". Otherwise the
				// properties file is read under different key names, such as mqtt_server_url_ssl
				// rather than mqtt_server_ssl_url.
				if ("S".equals(mqttProtocol)) {
					// mqtt ssl 접속
					mqttServerUrl = ProPertiesFileUtil.getString(context, "mqtt_server_url_ssl");
				} else {
					// mqtt tcp 접속
					mqttServerUrl = ProPertiesFileUtil.getString(context, "mqtt_server_url_tcp");
				}
			}

			// A null or empty result is normalised to "", so callers can test for emptiness
			// without a null check.
			if (mqttServerUrl == null || mqttServerUrl.equals("")) {
				return "";
			}
			return mqttServerUrl;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setApplicationKey
	 * 2. 타입 : void
	 * 3. 설명 : Application Key 값을 동적으로 셋팅한다.
	 * </pre>
	 * 
	 * @param context
	 * @param key
	 */
	public static void setApplicationKey(Context context, String key) {
		DataKeyUtil.setDBKey(context, "app_key", key);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getApplicationKey
	 * 2. 타입 : String
	 * 3. 설명 : assets 하위의 properties 파일의 Application Key 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getApplicationKey(Context context) {
		try {
			String appKey = "";

			// App Key 동적 설정 체크
			if ("Y".equals(DataKeyUtil.getDBKey(context, "app_key_check"))) {
				// 동적으로 셋팅된 App Key 값 사용
				appKey = DataKeyUtil.getDBKey(context, "app_key");
			} else {
				// The properties file and the DB both use the name app_key, but they are separate
				// stores. app_key_check decides which one is read.
				appKey = ProPertiesFileUtil.getString(context, "app_key");
			}

			// Unlike getServerUrl and getMQTTServerUrl, this has no null or empty check, so
			// whatever the chosen source returns is passed through.
			return appKey;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setServerUrl
	 * 2. 타입 : void
	 * 3. 설명 : API Server URL을 동적으로 셋팅한다.
	 * </pre>
	 * 
	 * @param context
	 * @param serverUrl
	 */
	public static void setServerUrl(Context context, String serverUrl) {
		DataKeyUtil.setDBKey(context, "server_url", serverUrl);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getServerUrl
	 * 2. 타입 : String
	 * 3. 설명 : assets 하위의 properties 파일의 API Server 접속 경로를 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getServerUrl(Context context) {
		try {
			String serverUrl = "";

			// API 서버 접속 체크
			if ("Y".equals(DataKeyUtil.getDBKey(context, "api_server_check"))) {
				// 동적으로 셋팅된 서버 정보 사용
				serverUrl = DataKeyUtil.getDBKey(context, "server_url");
			} else {
				// The properties file uses api_server_url, while the dynamic value set by
				// setServerUrl lives under server_url.
				serverUrl = ProPertiesFileUtil.getString(context, "api_server_url");
			}

			if (serverUrl == null || serverUrl.equals("")) {
				return "";
			}

			return serverUrl;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setGCMToken
	 * 2. 타입 : void
	 * 3. 설명 : 받은 GCM 토큰을 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param gcmToken
	 */
	public static void setGCMToken(Context context, String gcmToken) {
		DataKeyUtil.setDBKey(context, "registration_id", gcmToken);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getGCMToken
	 * 2. 타입 : String
	 * 3. 설명 : 받은 GCM 토큰 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getGCMToken(Context context) {
		return DataKeyUtil.getDBKey(context, "registration_id");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getEnableUUIDFlag
	 * 2. 타입 : String
	 * 3. 설명 : Manifest의 UUID Flag 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getEnableUUIDFlag(Context context) {
		try {
			// metaData is null when the manifest declares no meta-data at all. The resulting
			// NullPointerException is caught and gives "N", while a bundle that lacks only this
			// key gives "Y". A non-String value fails the cast and also gives "N".
			String uuidFlag = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.get("APMS_ENABLE_UUID");

			// Manifest에 설정하지 않으면 기본값 Y
			if (uuidFlag == null) {
				return "Y";
			}
			return uuidFlag;
		} catch (Exception e) {
			e.printStackTrace();
			return "N";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setUUID
	 * 2. 타입 : void
	 * 3. 설명 : 단말의 adid 를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param adid
	 */
	public static void setUUID(Context context, String adid) {
		DataKeyUtil.setDBKey(context, "unique_id", adid);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getUUID
	 * 2. 타입 : String
	 * 3. 설명 : 단말의 adid 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		return DataKeyUtil.getDBKey(context, "unique_id");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setEncKey
	 * 2. 타입 : void
	 * 3. 설명 : 암호화 KEY를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param encKey
	 */
	public static void setEncKey(Context context, String encKey) {
		// The key is written to the DB store and also to Prefs under pref_enc_key. getEncKey reads
		// only the DB copy.
		DataKeyUtil.setDBKey(context, "enc_key", encKey);
		Prefs prefs = new Prefs(context);
		prefs.putString("pref_enc_key", encKey);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getEncKey
	 * 2. 타입 : String
	 * 3. 설명 : 암호화 KEY 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getEncKey(Context context) {
		return DataKeyUtil.getDBKey(context, "enc_key");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setAppUserId
	 * 2. 타입 : void
	 * 3. 설명 : 어플리케이션의 UUID 를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param appUserId
	 */
	public static void setAppUserId(Context context, String appUserId) {
		// Like setEncKey, this writes the DB store and a Prefs copy under pref_app_user_id.
		// getAppUserId reads only the DB copy.
		DataKeyUtil.setDBKey(context, "app_user_id", appUserId);
		Prefs prefs = new Prefs(context);
		prefs.putString("pref_app_user_id", appUserId);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getAppUserId
	 * 2. 타입 : String
	 * 3. 설명 : 어플리케이션의 UUID 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppUserId(Context context) {
		return DataKeyUtil.getDBKey(context, "app_user_id");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setCustId
	 * 2. 타입 : void
	 * 3. 설명 : 고객 ID 를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param custId
	 */
	public static void setCustId(Context context, String custId) {
		DataKeyUtil.setDBKey(context, "cust_id", custId);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getCustId
	 * 2. 타입 : String
	 * 3. 설명 : 고객 ID 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getCustId(Context context) {
		return DataKeyUtil.getDBKey(context, "cust_id");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setPopupActivity
	 * 2. 타입 : void
	 * 3. 설명 : 팝업 Activity 여부 값을 설정한다.
	 * </pre>
	 * 
	 * @param context
	 * @param state
	 */
	public static void setPopupActivity(Context context, Boolean state) {
		String popupActivity = "N";

		// The Boolean is unboxed here, so a null state throws NullPointerException.
		if (state) {
			popupActivity = "Y";
		}
		DataKeyUtil.setDBKey(context, "ispopup_activity", popupActivity);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getPopupActivity
	 * 2. 타입 : Boolean
	 * 3. 설명 : 팝업 Activity 여부 값을 가져온다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean getPopupActivity(Context context) {

		// Any value other than "Y", including an unset key, reads as false.
		return "Y".equals(DataKeyUtil.getDBKey(context, "ispopup_activity"));
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setNotiOrPopup
	 * 2. 타입 : void
	 * 3. 설명 : 노티 또는 팝업 설정 값을 설정한다.
	 * </pre>
	 * 
	 * @param context
	 * @param isNotiPopup
	 */
	public static void setNotiOrPopup(Context context, Boolean isNotiPopup) {
		String notiOrPopup = "N";
		// A null isNotiPopup throws NullPointerException on unboxing.
		if (isNotiPopup) {
			notiOrPopup = "Y";
		}

		DataKeyUtil.setDBKey(context, "notiorpopup_setting", notiOrPopup);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getNotiOrPopup
	 * 2. 타입 : Boolean
	 * 3. 설명 : 노티 또는 팝업 설정 값을 가져온다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean getNotiOrPopup(Context context) {

		return "Y".equals(DataKeyUtil.getDBKey(context, "notiorpopup_setting"));
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setDeviceCertStatus
	 * 2. 타입 : void
	 * 3. 설명 : setDeviceCertStatus
	 * </pre>
	 * 
	 * @param context
	 * @param status
	 */
	public static void setDeviceCertStatus(Context context, String status) {

		// The device cert status is kept only in Prefs, not in the DB store like the other
		// settings.
		Prefs prefs = new Prefs(context);
		prefs.putString("pref_devicecert_status", status);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getDeviceCertStatus
	 * 2. 타입 : String
	 * 3. 설명 : getDeviceCertStatus
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceCertStatus(Context context) {

		Prefs prefs = new Prefs(context);
		return prefs.getString("pref_devicecert_status");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setLicenseFlag
	 * 2. 타입 : void
	 * 3. 설명 : License Flag를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setLicenseFlag(Context context, String flag) {
		DataKeyUtil.setDBKey(context, "license_flag", flag);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getLicenseFlag
	 * 2. 타입 : String
	 * 3. 설명 : License Flag 정보를 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getLicenseFlag(Context context) {

		return DataKeyUtil.getDBKey(context, "license_flag");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setSDKLockFlag
	 * 2. 타입 : void
	 * 3. 설명 : SDKLockFlag를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setSDKLockFlag(Context context, String flag) {
		DataKeyUtil.setDBKey(context, "sdk_lock_flag", flag);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getSDKLockFlag
	 * 2. 타입 : String
	 * 3. 설명 : SDK LOCK FLAG를 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getSDKLockFlag(Context context) {

		return DataKeyUtil.getDBKey(context, "sdk_lock_flag");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setAppTrackFlag
	 * 2. 타입 : void
	 * 3. 설명 : apptrack flag를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setAppTrackFlag(Context context, String flag) {
		DataKeyUtil.setDBKey(context, "app_track_flag", flag);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getAppTrackFlag
	 * 2. 타입 : String
	 * 3. 설명 : APPTRACK FLAG를 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppTrackFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "app_track_flag");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : setAppDenyFlag
	 * 2. 타입 : void
	 * 3. 설명 : apptrack deny flag를 저장한다.
	 * </pre>
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setAppDenyFlag(Context context, String flag) {
		DataKeyUtil.setDBKey(context, "app_deny_flag", flag);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getAppDenyFlag
	 * 2. 타입 : String
	 * 3. 설명 : APPTRACK DENY FLAG를 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppDenyFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "app_deny_flag");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getGCMProjectId
	 * 2. 타입 : String
	 * 3. 설명 : properties 파일의 gcm projectId 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getGCMProjectId(Context context) {
		return ProPertiesFileUtil.getString(context, "gcm_project_id");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getMQTTFlag
	 * 2. 타입 : String
	 * 3. 설명 : MQTT Flag 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getMQTTFlag(Context context) {
		try {
			String mqttFlag = ProPertiesFileUtil.getString(context, "mqtt_flag");

			// MQTT Flag 기본값 N
			if (mqttFlag == null || mqttFlag.equals("")) {
				// A missing, empty or unreadable mqtt_flag all read as "N".
				return "N";
			}
			return mqttFlag;
		} catch (Exception e) {
			e.printStackTrace();
			return "N";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getPrivateFlag
	 * 2. 타입 : String
	 * 3. 설명 : 개인서버 Flag 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getPrivateFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "private_flag");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getPrivateLogFlag
	 * 2. 타입 : String
	 * 3. 설명 : 개인서버 로그 Flag 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getPrivateLogFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "private_log_flag");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getPrivateProtocol
	 * 2. 타입 : String
	 * 3. 설명 : Private protocol 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getPrivateProtocol(Context context) {
		return DataKeyUtil.getDBKey(context, "private_protocol");
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getMQTTServerKeepAlive
	 * 2. 타입 : String
	 * 3. 설명 : MQTT KeepAlive 값을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getMQTTServerKeepAlive(Context context) {
		try {
			String keepalive = ProPertiesFileUtil.getString(context, "mqtt_server_keepalive");

			// MQTT KeepAlive 기본값 400초
			if (keepalive == null || keepalive.equals("")) {
				return "400";
			}
			return keepalive;
		} catch (Exception e) {
			e.printStackTrace();
			return "400";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getBigNotiContextMsg
	 * 2. 타입 : String
	 * 3. 설명 : Manifest의 APMS_NOTI_CONTENT 내용을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getBigNotiContextMsg(Context context) {
		try {
			// An absent key returns null here, not "". No meta-data at all gives "".
			return (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("APMS_NOTI_CONTENT");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getIconId
	 * 2. 타입 : int
	 * 3. 설명 : Manifest의 APMS_SET_ICON 내용을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static int getIconId(Context context) {
		try {
			// A missing key yields null, and unboxing it throws. That exception is caught and
			// returns 0, which is never a valid resource id, so callers can treat 0 as "not
			// configured".
			return (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("APMS_SET_ICON");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getLargeIconId
	 * 2. 타입 : int
	 * 3. 설명 : Manifest에 APMS_SET_LARGE_ICON 내용을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static int getLargeIconId(Context context) {
		try {
			return (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("APMS_SET_LARGE_ICON");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getNotiSound
	 * 2. 타입 : int
	 * 3. 설명 : Manifest의 APMS_SET_NOTI_SOUND 내용을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static int getNotiSound(Context context) {
		try {
			// The value is a sound resource id. It returns 0 on the same failures as getIconId.
			return (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("APMS_SET_NOTI_SOUND");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getNotiBackColor
	 * 2. 타입 : String
	 * 3. 설명 : Manifest의 APMS_NOTI_BACK 내용을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getNotiBackColor(Context context) {
		try {
			// Like getBigNotiContextMsg, this returns null for an absent key and "" only when the
			// package lookup fails.
			return (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("APMS_NOTI_BACK");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getLinkFromHtml
	 * 2. 타입 : Map<Integer,String>
	 * 3. 설명 : Html의 링크정보를 추출하여 map 으로 반환한다.
	 * </pre>
	 * 
	 * @param htmlStr
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> getLinkFromHtml(String htmlStr) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		// Group 1 captures any run of opening quotes, and \1 requires the same run after the URL.
		// Group 2 is the URL itself, with no quotes, whitespace or '>'. href must be the first
		// attribute, and the match is case-sensitive. Because '.' does not match line breaks, a
		// link whose tag spans lines is not found. For example, <a href="a.html">Go</a> gives {1:
		// "a.html"}.
		Pattern p = Pattern.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>");
		Matcher m = p.matcher(htmlStr);
		int i = 1;
		while (m.find()) {
			map.put(i, m.group(2));
			i++;
		}
		return map;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : loadJsScript
	 * 2. 타입 : String
	 * 3. 설명 : assets 폴더의 js 스크립트를 String 으로 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String loadJsScript(Context context, String fileName) {
		try {
			// The asset is assumed to be fully available() bytes and is read in a single call.
			InputStream is = context.getAssets().open(fileName);

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			StringBuilder sbScript = new StringBuilder(size + 50);

			// The opening script tag is prepended only when the file text has none.
			if (new String(buffer).indexOf("<script") < 0) {
				sbScript.insert(0, "<script type=\"text/javascript\">");
			}

			sbScript.append(new String(buffer));

			// The closing tag is added only when the file text contains none anywhere.
			if (sbScript.lastIndexOf("</script>") < 0) {
				sbScript.append("</script>");
			}
			return sbScript.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : replaceLink
	 * 2. 타입 : String
	 * 3. 설명 : html 링크<a> 의 href 를 click://순번 으로 치환한다.
	 * </pre>
	 * 
	 * @param htmlStr
	 * @return
	 */
	public static String replaceLink(String htmlStr) {
		StringBuffer s = new StringBuffer();
		Pattern p = Pattern.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>");
		Matcher m = p.matcher(htmlStr);
		int i = 1;
		while (m.find()) {
	        m.appendReplacement(s,Matcher.quoteReplacement(m.group(0).replace(m.group(2), "click://"+i)));
	        i++;
		}
		// appendTail copies the text after the last match. Without it, everything after the final
		// link would be lost.
		m.appendTail(s);
		return s.toString();
	}

	/**
	 * <pre>
	 * 1. 메서드명 : findTopActivity
	 * 2. 타입 : String[]
	 * 3. 설명 : 현재 Top or RunningActivity 정보를 반환한다.
	 * </pre>
	 * 
	 * @param c
	 * @return
	 */
	public static String[] findTopActivity(Context c) {
		String[] top = new String[2];

		ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// This asks for at most one task, the most recent. When the list is empty both entries of
		// top stay null.
		List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
		Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
			top[0] = runningTaskInfo.topActivity.getPackageName();
			top[1] = runningTaskInfo.topActivity.getClassName();
		}

		return top;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : isRunnedApp
	 * 2. 타입 : boolean
	 * 3. 설명 : 현재 APP이 run and foreground 인지 체크한다.
	 * </pre>
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isRunnedApp(Context c) {
		String[] tops = findTopActivity(c);

		// 실행 중인 태스크가 없으면 tops[0] 은 null
		return c.getPackageName().equals(tops[0]);
	}

	/**
	 * <pre>
	 * 1. 메서드명 : isScreenOn
	 * 2. 타입 : boolean
	 * 3. 설명 : 현재 스크린 상태를 true/false 로 반환한다.
	 * </pre>
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isScreenOn(Context c) {
		try {
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			// Any exception, for example a null PowerManager, is reported as screen off.
			return pm.isScreenOn();
		} catch (Exception e) {
			return false;
		} finally {
			// APMS.clear() runs after every call, whether the check succeeded or threw.
			APMS.clear();
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getReadParam
	 * 2. 타입 : JSONObject
	 * 3. 설명 : 읽음확인을 위해 필요한 파라미터를 objSetter 한다. 
	 * </pre>
	 * 
	 * @param msgId
	 * @return
	 */
	public static JSONObject getReadParam(String msgId) {
		JSONObject read = new JSONObject();
		try {
			read.put("msgId", msgId);
			read.put("workday", DateUtil.getNowDate());
			return read;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// null is returned only when building the object throws. Otherwise callers get both msgId
		// and workday.
		return null;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : arrayToPrefs
	 * 2. 타입 : void
	 * 3. 설명 : pref 에 저장된 JSON 배열에 obj 를 추가하여 저장함
	 * </pre>
	 * 
	 * @param c
	 * @param key
	 * @param obj
	 */
	public static void arrayToPrefs(Context c, String key, Object obj) {
		Prefs prefs = new Prefs(c);
		String arrayString = prefs.getString(key);

		JSONArray array = null;
		try {
			// An empty stored string starts a new array. A stored string that is not a valid JSON
			// array throws, and the catch drops obj without writing anything.
			if ("".equals(arrayString)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(arrayString);
			}
			array.put(obj);
			prefs.putString(key, array.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * <pre>
	 * 1. 메서드명 : arrayFromPrefs
	 * 2. 타입 : JSONArray
	 * 3. 설명 : prefs 에서 저장된 어레이를 가져옴 
	 * </pre>
	 * 
	 * @param c
	 * @param key
	 * @return
	 */
	public static JSONArray arrayFromPrefs(Context c, String key) {
		Prefs prefs = new Prefs(c);
		String arrayString = prefs.getString(key);

		// This stays empty when parsing fails, which includes an empty stored string.
		JSONArray array = new JSONArray();
		try {
			array = new JSONArray(arrayString);
		} catch (Exception e) {
		}

		return array;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getLocationFromGCS
	 * 2. 타입 : JSONArray
	 * 3. 설명 : Geocoder 를 사용하여 위도, 경도를 
	 * 		  주소로 변환 
	 * </pre>
	 * 
	 * @param context
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static JSONArray getLocationFromGCS(Context context, double latitude, double longitude) {
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		JSONArray arrAddress = new JSONArray();
		String strTemp = "";

		try {
			// At most one address is requested. A null result throws at size(), which is caught,
			// and the array is returned empty.
			List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
			// When an address is found the array always gets three entries, in this order:
			// locality, sub-locality, thoroughfare.
			if (addresses.size() > 0) {
				if (addresses.get(0).getLocality() != null)
					strTemp = addresses.get(0).getLocality();
				if (strTemp != null) {
					arrAddress.put(strTemp);
				} else {
					arrAddress.put("");
				}
				strTemp = addresses.get(0).getSubLocality();
				if (strTemp != null) {
					arrAddress.put(strTemp);
				} else {
					arrAddress.put("");
				}
				strTemp = addresses.get(0).getThoroughfare();
				if (strTemp != null) {
					arrAddress.put(strTemp);
				} else {
					arrAddress.put("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 그 외 오류도 지금까지의 결과를 반환
		}
		return arrAddress;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getTargetVersion
	 * 2. 타입 : int
	 * 3. 설명 : 타겟안드로이드의 버전을 반환한다.
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static int getTargetVersion(Context context) {
		try {
			// Flag 0 is enough because only targetSdkVersion is read. This returns 0 when the
			// lookup fails.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getApplicationName
	 * 2. 타입 : String
	 * 3. 설명 : 현재앱의 이름을 반환 
	 * 		  ApplicationInfo 를 찾지 못하면 패키지이름으로 대체 
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static String getApplicationName(Context context) {
		 
		PackageManager packageManager = context.getPackageManager();
	    ApplicationInfo applicationInfo = null;
	    try {
	        applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	        	// 아래에서 패키지이름으로 대체
	    } catch (final Throwable e) {
	        	// 아래에서 패키지이름으로 대체
	    }
	    // The label is a CharSequence cast to String. When no ApplicationInfo was found, the
	    // package name is used instead.
	    return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : context.getPackageName());
	}
	
}
