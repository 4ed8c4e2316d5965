package com.valtarel.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.valtarel.sdk.APMS;
import com.valtarel.sdk.IAPMSConsts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APMS Util Class
 */
public class APMSUtil implements IAPMSConsts{

	public APMSUtil() {
		// DO NOTHING
	}

	/**
	 * SET MQTT SERVER URL
	 * 
	 * @param context
	 */
	public static void setMQTTServerUrl(Context context, String... serverUrl) {
		// Needs at least two arguments, SSL URL first and TCP URL second. Fewer throws
		// ArrayIndexOutOfBoundsException before anything is stored.
		DataKeyUtil.setDBKey(context, "mqtt_server_ssl_url", serverUrl[0]);
		DataKeyUtil.setDBKey(context, "mqtt_server_tcp_url", serverUrl[1]);
	}

	/**
	 * GET MQTT SERVER URL
	 * 
	 * @param context
	 */
	public static String getMQTTServerUrl(Context context) {
	    try {
            String mqttServerUrl = "";
            
            String mqttProtocol = getPrivateProtocol(context);

            // When "mqtt_server_check" is "Y", the URLs saved by setMQTTServerUrl win over the
            // properties file. A private protocol of exactly "S" selects SSL, and any other value,
            // including unset, selects TCP.
            if ("Y".equals(DataKeyUtil.getDBKey(context, "mqtt_server_check"))) {
            	
            	if("S".equals(mqttProtocol)) {
            		mqttServerUrl = DataKeyUtil.getDBKey(context, "mqtt_server_ssl_url");	
            	} else {
            		mqttServerUrl = DataKeyUtil.getDBKey(context, "mqtt_server_tcp_url");
            	}
            	
            } else {
            	if("S".equals(mqttProtocol)) {
            		mqttServerUrl = ProPertiesFileUtil.getString(context, "mqtt_server_url_ssl");
            	} else {
            		mqttServerUrl = ProPertiesFileUtil.getString(context, "mqtt_server_url_tcp");
            	}
               
            }

            // Null is folded to "", and any exception also yields "", so callers only need an
            // empty check.
            return (mqttServerUrl != null && !mqttServerUrl.equals("")) ? mqttServerUrl : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

	/**
	 * SET APPLICATION KEY
	 * 
	 * @param context
	 */
	public static void setApplicationKey(Context context, String appkey) {
	    DataKeyUtil.setDBKey(context, "app_key", appkey);
	}

	/**
	 * GET APPLICATION KEY
	 * 
	 * @param context
	 */
	public static String getApplicationKey(Context context) {
	    try {
            String appKey = "";

            // Unlike getServerUrl, the value is returned as looked up, with no null-to-"" folding.
            if ("Y".equals(DataKeyUtil.getDBKey(context, "app_key_check"))) {
                appKey = DataKeyUtil.getDBKey(context, "app_key");
            } else {
                appKey = ProPertiesFileUtil.getString(context, "app_key");
            }

            return appKey;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
	}

	/**
	 * SET SERVER URL
	 * 
	 * @param context
	 */
	public static void setServerUrl(Context context, String server_url) {
	    DataKeyUtil.setDBKey(context, "server_url", server_url);
	}

	/**
	 * GET SERVER URL
	 * 
	 * @param context
	 */
	public static String getServerUrl(Context context) {
	    try {
            String serverUrl = "";

            if ("Y".equals(DataKeyUtil.getDBKey(context, "api_server_check"))) {
                serverUrl = DataKeyUtil.getDBKey(context, "server_url");
            } else {
                serverUrl = ProPertiesFileUtil.getString(context, "api_server_url");
            }

            return (serverUrl != null && !serverUrl.equals("")) ? serverUrl : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
	}

	/**
	 * SET GCM TOKEN
	 * 
	 * @param context
	 * @param token
	 */
	public static void setGCMToken(Context context, String token) {
	    DataKeyUtil.setDBKey(context, "registration_id", token);
	}

	/**
	 * GET GCM TOKEN
	 * 
	 * @param context
	 */
	public static String getGCMToken(Context context) {
	    return DataKeyUtil.getDBKey(context, "registration_id");
	}

	/**
	 * SET ENCRYPTION KEY
	 * 
	 * @param context
	 */
	public static void setEncKey(Context context, String key) {
		// The key goes to both the DB key store and Prefs, but getEncKey reads only the DB key.
		// Keep both writes together.
		DataKeyUtil.setDBKey(context, "enc_key", key);
		
		Prefs prefs = new Prefs(context);
        prefs.putString("pref_enc_key", key);
	}

	/**
	 * GET ENCRYPTION KEY
	 * 
	 * @param context
	 */
	public static String getEncKey(Context context) {
	    return DataKeyUtil.getDBKey(context, "enc_key");
	}

	/**
	 * SET APP USER ID
	 * 
	 * @param context
	 */
	public static void setAppUserId(Context context, String id) {
	    // Written to both stores like the encryption key; getAppUserId reads only the DB key.
	    DataKeyUtil.setDBKey(context, "app_user_id", id);
	    
	    Prefs prefs = new Prefs(context);
        prefs.putString("pref_app_user_id", id);
	}

	/**
	 * GET APP USER ID
	 * 
	 * @param context
	 */
	public static String getAppUserId(Context context) {
	    return DataKeyUtil.getDBKey(context, "app_user_id");
	}

	/**
	 * SET CUSTOMER ID
	 * 
	 * @param context
	 */
	public static void setCustId(Context context, String id) {
	    DataKeyUtil.setDBKey(context, "cust_id", id);
	}

	/**
	 * GET CUSTOMER ID
	 * 
	 * @param context
	 */
	public static String getCustId(Context context) {
		return DataKeyUtil.getDBKey(context, "cust_id");
	}

	/**
	 * FLAG SET IS POPUP ACTIVITY
	 * 
	 * @param context
	 */
	public static void setPopupActivity(Context context, Boolean show) {
		// show must not be null; unboxing a null Boolean throws NullPointerException.
		DataKeyUtil.setDBKey(context, "ispopup_activity", show ? "Y" : "N");
	}

	/**
	 * FLAG GET IS POPUP ACTIVITY
	 * 
	 * @param context
	 */
	public static Boolean getPopupActivity(Context context) {
		// Anything other than "Y", including a value never set, reads as false.
		return "Y".equals(DataKeyUtil.getDBKey(context, "ispopup_activity"));
	}

	/**
	 * FLAG SET NOTIFICATION OR POPUP
	 * 
	 * @param context
	 */
	public static void setNotiOrPopup(Context context, Boolean show) {
		DataKeyUtil.setDBKey(context, "notiorpopup_setting", show ? "Y" : "N");
	}

	/**
	 * FLAG GET NOTIFICATION OR POPUP
	 * 
	 * @param context
	 */
	public static Boolean getNotiOrPopup(Context context) {
		return "Y".equals(DataKeyUtil.getDBKey(context, "notiorpopup_setting"));
	}

	/**
	 * SET DEVICE CERT STATUS
	 * 
	 * @param context
	 */
	public static void setDeviceCertStatus(Context context, String status) {
		Prefs prefs = new Prefs(context);
		prefs.putString("pref_devicecert_status", status);
	}

	/**
	 * GET DEVICE CERT STATUS
	 * 
	 * @param context
	 */
	public static String getDeviceCertStatus(Context context) {
		Prefs prefs = new Prefs(context);
		return prefs.getString("pref_devicecert_status");
	}

	/**
	 * SET LICENSE FLAG
	 * 
	 * @param context
	 */
	public static void setLicenseFlag(Context context, String status) {
		DataKeyUtil.setDBKey(context, "license_flag", status);
	}

	/**
	 * GET LICENSE FLAG
	 * 
	 * @param context
	 */
	public static String getLicenseFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "license_flag");
	}

	/**
	 * SET SDK LOCK FLAG
	 * 
	 * @param context
	 */
	public static void setSDKLockFlag(Context context, String status) {
		DataKeyUtil.setDBKey(context, "sdk_lock_flag", status);
	}

	/**
	 * GET SDK LOCK FLAG
	 * 
	 * @param context
	 */
	public static String getSDKLockFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "sdk_lock_flag");
	}

	/**
	 * SET APP TRACK FLAG
	 * 
	 * @param context
	 */
	public static void setAppTrackFlag(Context context, String status) {
		DataKeyUtil.setDBKey(context, "app_track_flag", status);
	}

	/**
	 * GET APP TRACK FLAG
	 * 
	 * @param context
	 */
	public static String getAppTrackFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "app_track_flag");
	}

	/**
	 * GET GCM PROJECT ID
	 * 
	 * @param context
	 */
	public static String getGCMProjectId(Context context) {
		return ProPertiesFileUtil.getString(context, "gcm_project_id");
	}
	
	/**
     * GET MQTT FLAG
     * 
     * @param context
     */
    public static String getMQTTFlag(Context context) {
        try {
            String mqttFlag = ProPertiesFileUtil.getString(context, "mqtt_flag");

            // A missing or empty flag reads as "N".
            return (mqttFlag != null && !mqttFlag.equals("")) ? mqttFlag : "N";
        } catch (Exception e) {
            e.printStackTrace();
            return "N";
        }
    }
    
    /**
     * GET PRIVATE FLAG
     * 
     * @param context
     */
    public static String getPrivateFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "private_flag");
    }

    /**
     * GET PRIVATE LOG FLAG
     * 
     * @param context
     */
    public static String getPrivateLogFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "private_log_flag");
    }

    /**
     * GET PRIVATE PROTOCOL FLAG
     * 
     * @param context
     */
    public static String getPrivateProtocol(Context context) {
        return DataKeyUtil.getDBKey(context, "private_protocol");
    }

    /**
     * GET MQTT SERVER KEEPALIVE
     * 
     * @param context
     */
    public static String getMQTTServerKeepAlive(Context context) {
        try {
            String mqttKeepAlive = ProPertiesFileUtil.getString(context, "mqtt_server_keepalive");

            // The keep-alive is returned as a string; a missing or empty value, or any failure,
            // gives "400".
            return (mqttKeepAlive != null && !mqttKeepAlive.equals("")) ? mqttKeepAlive : "400";
        } catch (Exception e) {
            e.printStackTrace();
            return "400";
        }
    }
	/**
	 * GET BIG NOTIFICATION CONTENT MESSAGE (manifest meta-data)
	 * 
	 * @param context
	 */
	public static String getBigNotiContextMsg(Context context) {
		ApplicationInfo ai;

		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// A missing APMS_NOTI_CONTENT key returns null, not "". No meta-data at all gives "".
			return (String) ai.metaData.get("APMS_NOTI_CONTENT");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

    /**
     * GET SET ICON ID
     * 
     * @param context
     */
    public static int getIconId(Context context) {

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data must hold an integer, such as an android:resource reference. A missing
            // key fails on unboxing and a string value fails on the cast; both are caught and
            // return 0.
            return (Integer) ai.metaData.get("APMS_SET_ICON");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * GET SET LARGE ICON ID
     * 
     * @param context
     */
    public static int getLargeIconId(Context context) {

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (Integer) ai.metaData.get("APMS_SET_LARGE_ICON");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
	
	/**
	 * 노티피케이션 알림음 사용
	 * 
	 * @param context
	 */
	public static int getNotiSound(Context context) {

		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return (Integer) ai.metaData.get("APMS_SET_NOTI_SOUND");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * get hyper link string from html formated string
	 * 
	 * @param htmlStr
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> getLinkFromHtml(String htmlStr) {
		Map<Integer, String> map = new HashMap<Integer, String>();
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
	 * replace html link format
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
			m.appendReplacement(s, Matcher.quoteReplacement(m.group(0).replace(m.group(2), "click://" + i)));
			i++;
		}
		// Copies the text after the last link, so input with no links comes back unchanged.
		m.appendTail(s);
		return s.toString();
	}

	/**
	 * find top activity
	 * 
	 * @param c
	 * @return
	 */
	public static String[] findTopActivity(Context c) {
		String[] top = new String[2];

		ActivityManager am;
		List<ActivityManager.RunningTaskInfo> info;

		am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task. If the list comes back empty, both array entries stay null.
		info = am.getRunningTasks(1);

		for (ActivityManager.RunningTaskInfo runningTaskInfo : info) {
			top[0] = runningTaskInfo.topActivity.getPackageName();
			top[1] = runningTaskInfo.topActivity.getClassName();
		}

		return top;
	}

	/**
	 * check ran application
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isRunnedApp(Context c) {

		// A null package from findTopActivity compares unequal, so the result is false.
		return c.getPackageName().equals(APMSUtil.findTopActivity(c)[0]);
	}

	/**
	 * if destroy application to background use screen on check
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isScreenOn(Context c) {

		try {
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			return pm.isScreenOn();
		} catch (Exception e) {
			return false;
		} finally {
			// APMS.clear() runs on every path out of this method, including the exception path
			// that returns false.
			APMS.clear();
		}
	}

	/**
	 * get read param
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
			// Returns null if the JSON cannot be built, so callers must check for null.
			return null;
		}
	}

	/**
	 * set Array data to SharedPreference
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
			// An empty stored string means no array yet. If a non-empty value fails to parse, the
			// exception is swallowed and the stored value is left as it was.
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
	 * get Array data from SharedPreference
	 * 
	 * @param c
	 * @param key
	 * @return
	 */
	public static JSONArray arrayFromPrefs(Context c, String key) {
		Prefs prefs = new Prefs(c);
		String arrayString = prefs.getString(key);
		JSONArray array = new JSONArray();

		try {
			// An empty or unparsable stored value yields an empty array, never null.
			array = new JSONArray(arrayString);
		} catch (Exception e) {
		}
		return array;
	}
}
