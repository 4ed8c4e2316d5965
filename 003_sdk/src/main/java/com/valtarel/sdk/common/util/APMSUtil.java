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
 * These are static helpers for SDK settings. Many getters take the DB value when a matching "Y"
 * check flag is stored, and otherwise fall back to the properties file.
 */
public class APMSUtil implements IAPMSConsts {
	
	/**
	 * Functionally setMQTTServerUrl.
	 * 동적으로 MQTT서버 연결주소(ssl, tcp) 세팅.
	 * @param String[] 첫번재 ssl연결주소.두번째 tcp연결주소.
	 * @return none.
	 */
	public static void setMQTTServerUrl(Context context, String... serverUrl){	
		// Index 0 must be the SSL URL and index 1 the TCP URL. Passing fewer than two values
		// throws ArrayIndexOutOfBoundsException.
		DataKeyUtil.setDBKey(context, "mqtt_server_ssl_url", serverUrl[0]);
		DataKeyUtil.setDBKey(context, "mqtt_server_tcp_url", serverUrl[1]);
	}
	
	/**
	 * Functionally getMQTTServerUrl.
	 * MQTT서버 연결주소 값 가져옴.
	 * @param none.
	 * @return String MQTT서버 연결주소.
	 */
	public static String getMQTTServerUrl(Context context) {
		// The result is never null. It is "" when nothing is configured or lookup fails, so
		// callers can test it with isEmpty().
		String mqttServerUrl = "";
		String mqttProtocol = "";
		try {
			mqttProtocol = APMSUtil.getPrivateProtocol(context);
			// If "mqtt_server_check" is "Y", the URLs saved by setMQTTServerUrl take priority over
			// the properties file. The protocol value "S" picks SSL, and any other value,
			// including null, picks TCP.
			if("Y".equals(DataKeyUtil.getDBKey(context, "mqtt_server_check"))){		
				if("S".equals(mqttProtocol)) {
					mqttServerUrl = DataKeyUtil.getDBKey(context, "mqtt_server_ssl_url");
				} else {
					mqttServerUrl = DataKeyUtil.getDBKey(context, "mqtt_server_tcp_url");
				}				
			}
			else {
				if("S".equals(mqttProtocol)) {
					mqttServerUrl = ProPertiesFileUtil.getString(context, "mqtt_server_url_ssl");
				} else {
					mqttServerUrl = ProPertiesFileUtil.getString(context, "mqtt_server_url_tcp");
				}
			}
						
		  if(mqttServerUrl == null 
				  || mqttServerUrl.equals("")){
			  
				mqttServerUrl = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			mqttServerUrl = "";
		}
		return mqttServerUrl;
	}
	
	/**
	 * Functionally setApplicationKey.
	 * 동적으로 APP Key 세팅.
	 * @param String KEY값.
	 * @return none.
	 */
	public static void setApplicationKey(Context context, String key){	
		DataKeyUtil.setDBKey(context, "app_key", key);
	}

	/**
	 * Functionally getApplicationKey.
	 * DB 플래그가 "Y"인 경우 DB에서, 그렇지 않은 경우 properties 파일에서 APP Key를 읽어옴.
	 * @param none.
	 * @return String apikey.
	 */
	public static String getApplicationKey(Context context)  {
		String appKey = "";
		try { 
			// Unlike getServerUrl, a null from the store is returned as is, not turned into "".
			if("Y".equals(DataKeyUtil.getDBKey(context, "app_key_check"))){			
				appKey = DataKeyUtil.getDBKey(context, "app_key");			
			}else{		
				appKey = ProPertiesFileUtil.getString(context, "app_key");
			}
		} catch (Exception e) {
			e.printStackTrace();
			appKey = "";
		}
			return appKey;
	}
	
	/**
	 * Functionally setServerUrl.
	 * 동적으로 API 서버 URL를 세팅.
	 * @param String url.
	 * @return none.
	 */
	public static void setServerUrl(Context context, String serverUrl){	
		DataKeyUtil.setDBKey(context, "server_url", serverUrl);
	}
	
	/**
	 * Functionally getServerUrl.
	 * API 서버 URL 값 가져옴.
	 * @param none.
	 * @return String apiServerUrl.
	 */
	public static String getServerUrl(Context context)  {
		String apiServerUrl = "";
		try { 
			// The DB value set by setServerUrl is used only while "api_server_check" is "Y".
			// Otherwise the properties file decides.
			if("Y".equals(DataKeyUtil.getDBKey(context, "api_server_check"))){		
				apiServerUrl = DataKeyUtil.getDBKey(context, "server_url");			
			}else{		
				apiServerUrl = ProPertiesFileUtil.getString(context, "api_server_url");
			}
		  if(apiServerUrl == null 
				  || apiServerUrl.equals("")){ 
				apiServerUrl = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			apiServerUrl = "";
		}
		return  apiServerUrl;
	}

	/**
	 * Functionally setGCMToken.
	 * 동적으로 GCM TOKEN 세팅.
	 * @param String TOKEN 값.
	 * @return none.
	 */
	public static void setGCMToken(Context context, String gcmToken) {
		DataKeyUtil.setDBKey(context, "registration_id", gcmToken);		
	}
	
	/**
	 * Functionally getGCMToken.
	 * GCM TOKEN 값 가져옴.
	 * @param none.
	 * @return String TOKEN 값
	 */
	public static String getGCMToken(Context context) {
		
		return DataKeyUtil.getDBKey(context,"registration_id");
	}
	
	/**
	 * Functionally getEnableUUIDFlag.
	 * 메타데이터에서 UUID 사용 플래그 가져옴
	 * @param none
	 * @return String 사용 플래그 
	 */
	public static String getEnableUUIDFlag(Context context){
		try { 
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String enableUUIDFlag = info.metaData.get("APMS_ENABLE_UUID").toString().trim();		
			  if(enableUUIDFlag == null){ 
				  enableUUIDFlag = "Y";
			}
			return enableUUIDFlag;
		} catch (Exception e) {
			e.printStackTrace();
			return "N";	
		}
	}
	
	/**
	 * Functionally setUUID.
	 * 동적으로 UUID 값 세팅.
	 * @param String UUID 값.
	 * @return none.
	 */
	public static void setUUID(Context context,String adid) {	
		DataKeyUtil.setDBKey(context, "unique_id", adid);
	}
	
	/**
	 * Functionally getUUID.
	 * UUID 값 가져 옴. 
	 * @param none.
	 * @return String UUID 값.
	 */
	public static String getUUID(Context context) {
		return DataKeyUtil.getDBKey(context, "unique_id");
	}
	
	/**
	 * Functionally setEncKey.
	 * 동적으로 EncKey 세팅.
	 * @param String encKey.
	 * @return none.
	 */
	public static void setEncKey(Context context, String encKey){	
		// The key is kept both in the DB and in Prefs under "pref_enc_key". getEncKey reads only
		// the DB copy, so both writes must stay together.
		DataKeyUtil.setDBKey(context, "enc_key", encKey);
		Prefs prefs = new Prefs(context);
		prefs.putString("pref_enc_key", encKey);
	}

	/**
	 * Functionally getEncKey.
	 * EncKey 값 가져옴.
	 * @param none.
	 * @return String secretKey.
	 */
	public static String getEncKey(Context context) {
		return DataKeyUtil.getDBKey(context, "enc_key");
	}
	
	/**
	 * Functionally setAppUserId.
	 * 동적으로  AppUserId 세팅.
	 * @param String appUserId.
	 * @return none.
	 */
	public static void setAppUserId(Context context, String appUserId){	
			// As with setEncKey, the value goes to the DB and to Prefs, and getAppUserId reads
			// only the DB.
			DataKeyUtil.setDBKey(context, "app_user_id", appUserId);		
			Prefs prefs = new Prefs(context);
			prefs.putString("pref_app_user_id", appUserId);		
	}
	
	/**
	 * Functionally getAppUserId.
	 * AppUserId 값 가져옴.
	 * @param none.
	 * @return String appUserId.
	 */
	public static String getAppUserId(Context context) {
		return DataKeyUtil.getDBKey(context, "app_user_id");
	}
	
	/**
	 * Functionally setCustId.
	 * 동적으로  CustId 세팅.
	 * @param String custId.
	 * @return none.
	 */
	public static void setCustId(Context context, String custId){	
		DataKeyUtil.setDBKey(context, "cust_id", custId);			
	}
	
	/**
	 * Functionally getCustId.
	 * CustId 값 가져옴.
	 * @param none.
	 * @return String custId.
	 */
	public static String getCustId(Context context) {
		return DataKeyUtil.getDBKey(context, "cust_id");
	}
	
	/**
	 * Functionally setPopupActivity.
	 * 동적으로  PopupActivity 사용여부 세팅.
	 * @param Boolean.
	 * @return none.
	 */
	public static void setPopupActivity(Context context, Boolean state){	
		// Unboxing a null state throws NullPointerException.
		DataKeyUtil.setDBKey(context, "ispopup_activity", state?"Y":"N");			
	}
	
	/**
	 * Functionally getPopupActivity.
	 * PopupActivity 사용여부 가져옴.
	 * @param none.
	 * @return Boolean.
	 */
	public static Boolean getPopupActivity(Context context) {
		// Any value but "Y", including one never set, reads as false.
		return "Y".equals(DataKeyUtil.getDBKey(context, "ispopup_activity"));
	}
	
	/**
	 * Functionally setNotiOrPopup.
	 * 동적으로  NotiOrPopup 설정 저장.
	 * @param Boolean.
	 * @return none.
	 */
	public static void setNotiOrPopup(Context context, Boolean isNotiPopup){	
			DataKeyUtil.setDBKey(context, "notiorpopup_setting", isNotiPopup?"Y":"N");	
	}
	
	/**
	 * Functionally getNotiOrPopup.
	 * NotiOrPopup 설정값 가져옴.
	 * @param none.
	 * @return Boolean.
	 */
	public static Boolean getNotiOrPopup(Context context) {
		return "Y".equals(DataKeyUtil.getDBKey(context, "notiorpopup_setting"));
	
	}
	
	/**
	 * Functionally setDeviceCertStatus.
	 * 동적으로  DeviceCert 상태 세팅.
	 * @param String 상태값.
	 * @return none.
	 */
	public static void setDeviceCertStatus(Context context, String status){
		
		// The status lives only in Prefs, not in the DB like the other settings.
		Prefs prefs = new Prefs(context);
		
			prefs.putString("pref_devicecert_status", status);
	}

	/**
	 * Functionally getDeviceCertStatus.
	 * DeviceCert 상태 가져옴.
	 * @param none.
	 * @return String 인증 상태.  
	 */
	public static String getDeviceCertStatus(Context context) {
		
		Prefs prefs = new Prefs(context);
		
			return prefs.getString("pref_devicecert_status");
	}
	
	/**
	 * Functionally setLicenseFlag.
	 * 동적으로  LicenseFlag(라이센스 유무) 세팅.
	 * @param String 유무값.
	 * @return none.
	 */
	public static void setLicenseFlag(Context context, String flag){
		DataKeyUtil.setDBKey(context, "license_flag", flag);	
	}

	/**
	 * Functionally getLicenseFlag.
	 * LicenseFlag(라이센스 유무) 가져옴.
	 * @param none.
	 * @return String 유무값.  
	 */
	public static String getLicenseFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "license_flag");	
	}
	
	/**
	 * Functionally setSDKLockFlag.
	 * 동적으로  SDKLockFlag 설정.
	 * @param String lockFlag.
	 * @return none.
	 */
	public static void setSDKLockFlag(Context context, String lockFlag){	
		DataKeyUtil.setDBKey(context, "sdk_lock_flag", lockFlag);	
	}
	
	/**
	 * Functionally getSDKLockFlag.
	 * SDKLockFlag 설정값 가져옴.
	 * @param none.
	 * @return String 유무값.
	 */
	public static String getSDKLockFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "sdk_lock_flag");
	}
	
	/**
	 * Functionally setAppTrackFlag.
	 * 동적으로  App TrackFlag 설정.
	 * @param String trafkFlag.
	 * @return none.
	 */
	public static void setAppTrackFlag(Context context, String trafkFlag){	
		DataKeyUtil.setDBKey(context, "app_track_flag", trafkFlag);	
	}
	
	/**
	 * Functionally getAppTrackFlag.
	 * App TrackFlag 설정값 가져옴.
	 * @param none.
	 * @return String 유무값.
	 */
	public static String getAppTrackFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "app_track_flag");
	}
	
	/**
	 * Functionally setAppDenyFlag.
	 * 동적으로  App DenyFlag 설정.
	 * @param String denyFlag.
	 * @return none.
	 */
	public static void setAppDenyFlag(Context context, String denyFlag) {
		DataKeyUtil.setDBKey(context, "app_deny_flag", denyFlag);
	}
	
	/**
	 * Functionally getAppDenyFlag.
	 * App DenyFlag 설정값 가져옴.
	 * @param none.
	 * @return String 유무값.
	 */
	public static String getAppDenyFlag(Context context) {
		return DataKeyUtil.getDBKey(context, "app_deny_flag");
	}
	
	/**
	 * Functionally getGCMProjectId.
	 * properties 파일에서 GCM 프로젝트 ID 가져옴.
	 * @param none.
	 * @return String GCM 프로젝트 ID.
	 */
	public static String getGCMProjectId(Context context)  {
		// This is read only from the properties file. No DB value can override it.
		return ProPertiesFileUtil.getString(context, "gcm_project_id");
	}
	
	/**
	 * Functionally getMQTTFlag.
	 *동적으로 MQTT 서비스 활성화 유무 가져옴
	 * @param none.
	 * @return String MQTT 연결 유무 플래그 
	 */
	public static String getMQTTFlag(Context context) {
		String mqttFlag = "";
		try {
			// A missing, empty or unreadable value counts as "N".
			mqttFlag = ProPertiesFileUtil.getString(context, "mqtt_flag");
		  if(mqttFlag == null 
				  || mqttFlag.equals("")){ 
			  mqttFlag = "N";
			}
		} catch (Exception e) {
			e.printStackTrace();
			mqttFlag = "N";
		}
		
		return mqttFlag;
	}
	
	public static String getPrivateFlag(Context context){
		// This returns the raw DB value, which may be null.
		return DataKeyUtil.getDBKey(context, "private_flag");
	}
	
	/**
	 * Function getPrivateLogFlag.
	 * privatKeyLog 유무 반환 
	 * @param
	 * @return String
	 */
	public static String getPrivateLogFlag(Context context){
		return DataKeyUtil.getDBKey(context, "private_log_flag");
	}
	
	/**
	 * Function getPrivateProtocol.
	 * private Protocol 타입 반환 
	 * @param
	 * @return String
	 */
	public static String getPrivateProtocol(Context context){
		return DataKeyUtil.getDBKey(context, "private_protocol");
	}

	
	/**
	 * Function getMQTTServerKeepAlive.
	 * mqtt serverkeepalive 시간 반환 
	 * @param
	 * @return String
	 */
	public static String getMQTTServerKeepAlive(Context context){
		String keepAlive = "";
		
		try {
			keepAlive = ProPertiesFileUtil.getString(context, "mqtt_server_keepalive");
			 // The default of "400" is returned as a string, and callers parse it.
			 if(keepAlive == null || keepAlive.equals(""))
					keepAlive = "400";
		} catch (Exception e) {
			e.printStackTrace();
			keepAlive = "400";
		} 

		return keepAlive;
	}
	
	/**
	 * Functionally getBigNotiContextMsg.
	 * 메타데이터에 설정한 Big Noti 텍스트를 가져옴.
	 * @param none.
	 * @return String default text.
	 */
	public static String getBigNotiContextMsg(Context context)  {
		ApplicationInfo info;
		String notiMsg = "";
			try {
				info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				notiMsg = info.metaData.get("APMS_NOTI_CONTENT").toString().trim();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return notiMsg;
	}
	
	/**
	 * Functionally getIconId.
	 * 동적으로 설정한 아이콘 값.를 가져옴.
	 * @param none.
	 * @return mipmap icon ID.
	 */
	public static int getIconId(Context context){	
		ApplicationInfo info;
		
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The manifest value must be an Integer resource reference. A missing key or another
			// type ends in the catch, and 0 comes back, meaning no icon is set.
			return (Integer)info.metaData.get("APMS_SET_ICON");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} 
	}
	
	/**
	 * Functionally getLargeIconId.
	 * 동적으로 설정한 아이콘 값.를 가져옴.
	 * @param none.
	 * @return mipmap icon ID.
	 */
	public static int getLargeIconId(Context context){	
		ApplicationInfo info;
		
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// As in getIconId, 0 means the value is not set or not an Integer.
			return (Integer)info.metaData.get("APMS_SET_LARGE_ICON");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} 
	}
	
	/**
	 * Functionally getNotiSound.
	 * 동적으로 설정한 Sound 값.를 가져옴.
	 * @param none.
	 * @return sound resource ID.
	 */
	public static int getNotiSound(Context context) {	
		ApplicationInfo info;
		
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// 0 means no sound resource is set or the value is not an Integer.
			return (Integer)info.metaData.get("APMS_SET_NOTI_SOUND");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} 
	}
	
	/**
	 * Functionally getNotiBackColor.
	 * 동적으로 설정한 Noti 배경값.를 가져옴.
	 * @param none.
	 * @return Big Noti Layout background color.
	 */
	public static String getNotiBackColor(Context context)  {
		ApplicationInfo info;
		String color = "";
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);		
			color = info.metaData.get("APMS_NOTI_BACK").toString().trim();
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		}
				
		return color;
	}
	
	/**
	 * Functionally getLinkFromHtml.
	 * html 태크를 파싱하여 링크 뽑아 Map 형태로 링크 주소만 저장해서 반환
	 * @param String html 태크가 포함된 String 값
	 * @return Map<Integer, String> 태크 저들의 링크 주소 값들
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> getLinkFromHtml(String htmlStr) { 

		Map<Integer, String> map = new HashMap<Integer, String>();
		//a태그 패턴으로 생성
		Pattern p = Pattern.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>"); 
		Matcher m = p.matcher(htmlStr); 

		int i = 1;
		// 끝나지 않을때까지...
		while(m.find()) { 
			// Keys start at 1 and follow match order. For example, <a href='a.html'>A</a><a
			// href=b.html>B</a> gives {1="a.html", 2="b.html"}.
			map.put(i, m.group(2)); // <a href로 시작하는 부분과 >사이의 문자열만 가져옴
			i++;
		}
		return map;
  }
	
	/**
	 * Functionally loadJsScript. 
	 * html 태그 내부에 직접 js 코드를 삽입하기 위해 원시코드를 String 형태로 변환및 반환
	 * @param Context Context 정보 전달
	 * @param String 코드를 포함할 파일명 전달
	 * @return String "js"파일의 원시코드를 String 형태로 변환  값
	 */
	public static String loadJsScript(Context context, String fileName){
		
		InputStream is;
		String temp = "";
		
		  try {   
		     is = context.getAssets().open(fileName);
		   
		     int size = is.available();
		   
		     byte[] buffer = new byte[size];
		    
		     is.read(buffer);
		   
		     is.close();
		   
			 StringBuilder sbScript = new StringBuilder(size + 50);

			 if(new String(buffer).indexOf("<script") < 0 ){ 
				 sbScript.insert(0, "<script type=\"text/javascript\">");
			 }	  

			 sbScript.append(new String(buffer));
		   
			 if(sbScript.lastIndexOf("</script>") < 0){ 
				 sbScript.append("</script>");
			 }
			 return sbScript.toString();

	   } catch (IOException e) { 
	     
	     e.printStackTrace();
	     return temp;
	   }
		  
	}
	
	/**
	 * Functionally replaceLink.
	 * html 태크로 전달받은 String의 링크 주소들을 "click://순번" 형태로 변경하는 작업
	 * @param String html 태크가 포함된 String 값
	 * @return String 링크 주소가 변경된 html String
	 */
	public static String replaceLink(String htmlStr) {
		  
		  StringBuffer s = new StringBuffer();

		  // This must be the same pattern as in getLinkFromHtml, or the click numbers will not
		  // line up with that map's keys.
		  Pattern p = Pattern.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>"); 
		  Matcher m = p.matcher(htmlStr); 
		  
		  int i = 1;
		  // 끝나지 않을때까지...
	  while(m.find()) {
		  m.appendReplacement(s, Matcher.quoteReplacement(m.group(0).replace(m.group(2), "click://" + i)));
		  i++;
	  }
	  
	  // This copies the text after the last match. With no match, the input comes back unchanged.
	  m.appendTail(s);
	  
	  return s.toString();
  }
	
	/**
	 * Functionally findTopActivity.
	 * 현재 TOP 위치에 있는 Activity의 패키지명과 Class 이름 반환.
	 * @param Context 주어진 Context 값.
	 * @return String[] RuningTask TOP Activity 패키지명, Class 이름.
	 */
	public static String[] findTopActivity(Context c){

		String[] top = new String[2];
	  	ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

        // At most one task is returned, the top one. If the list is empty, both entries stay null.
        // On newer platforms the list is limited to the caller's own tasks.
        List< ActivityManager.RunningTaskInfo > info = activityManager.getRunningTasks(1);
        //가장 상위만 1개.
        for(  Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator(); iterator.hasNext(); ) {
             ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
             top[0] = runningTaskInfo.topActivity.getPackageName();
             top[1] = runningTaskInfo.topActivity.getClassName();
        }
         return top;
	}
	
	 /**
	  * Functionally isRunnedApp.
	  * 현재 TOP 태스크가 호스트APP인지 여부 반환.
	  * @param Context 주어진 Context 값.
	  * @return Boolean 플래그 값.
	  */
	 public static boolean isRunnedApp(Context c){
		 boolean isRunned = false;
		 
		 	// If findTopActivity found no task, element 0 is null and this throws
		 	// NullPointerException.
		 	if (findTopActivity(c)[0].equals(c.getPackageName()))
		 		isRunned = true;
		 
		 return isRunned;
	 }
	 /** 
	  * Functionally isScreenOn.
	  * 화면 ON 여부 반환.
	  * @param Context 주어진 Context 값.
	  * @return Boolean 플래그 값.
	  */
	 @SuppressWarnings("deprecation")
	public static boolean isScreenOn(Context c){
		try {
			PowerManager pm  = (PowerManager) c.getSystemService(Context.POWER_SERVICE);	
			return  pm.isScreenOn();
		} catch (Exception e) {
			return false;
		} finally {
			APMS.clear();
		}
	 }
	 
	 /**
	  * Functionally getReadParam.
	  * 주어진 msgId 에 대한 읽음 전송부 파람 반환.
	  * @param String 
	  * @return JSONObject.
	  */
	public static JSONObject getReadParam(String msgId) {
		JSONObject read =  new JSONObject(); 
		try { 
			read.put("msgId", msgId);				
			read.put("workday", DateUtil.getNowDate());
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null instead of a partly filled object when building it fails.
			return null;
		}
		
		return read;
	}
	
	/**
	 * Functionally arrayToPrefs.
	 * Array 패턴에서 Prefs 값으로 전환.
	 *  @param Context 주어진 컨텍스트.
	 *  @param  key 해당하는 prefs key 값.
	 *  @param Object 오브젝트 타입(모든가능) 
	 * @return none.
	 */
	 public static void arrayToPrefs(Context c, String key, Object obj) {
		// This appends obj to a JSON array stored as a string under key, and an empty string means
		// no array yet. If the stored value does not parse, nothing is written and obj is dropped.
		Prefs prefs = new Prefs(c);
		String arrayString= prefs.getString(key);
		JSONArray array = null;
		try {
		    if("".equals(arrayString)) {
		        array = new JSONArray();
		    } else {
		        array = new JSONArray(arrayString);        
		    }
		        
		    array.put(obj);
		    prefs.putString(key, array.toString());
		} catch(Exception e) {
			
		}
	 }
	 
	 public static JSONArray arrayFromPrefs(Context c, String key) {
		Prefs prefs = new Prefs(c);
		String arrayString = prefs.getString(key);
		// This never returns null. A missing value or one that does not parse yields an empty
		// array.
		JSONArray array = new JSONArray();
		try {
			array = new JSONArray(arrayString);	        
		} catch(Exception e) {
		}
		
		return array;
	 }
	 
	 public static JSONArray  getLocationFromGCS(Context context,double latitude,double longitude) {
			Geocoder gc = new Geocoder(context, Locale.getDefault());
			JSONArray arrAddress = new JSONArray(); 
		
			try {
				String strTemp = "";											
				List<Address> addresses = null;
				// Only the first result is used. The array holds locality, sub-locality and
				// thoroughfare in that order, or is empty when there is no result or the lookup
				// throws.
				addresses = gc.getFromLocation(latitude, longitude, 1);			 
	            if ( addresses.size() > 0) {     	
	            
	            	if((addresses.get(0).getLocality()) != null){
	            		strTemp  = addresses.get(0).getLocality();  
	            	}
	            	
	                if (strTemp != null)
	                	arrAddress.put(strTemp); 
	                else 
	                	arrAddress.put("");
	                	
		         
	                strTemp  = addresses.get(0).getSubLocality();
	                 if (strTemp != null)
	                	 arrAddress.put(strTemp);
	                 else
	                	 arrAddress.put("");
		              
	                strTemp  = addresses.get(0).getThoroughfare();
	                if (strTemp != null)
	                	arrAddress.put(strTemp);
	                else 
	                	arrAddress.put("");
	                	
	            }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				return arrAddress;
			}
			
		}
	 
	 public static int getTargetVersion(Context context){	

			// This stays 0 when the package lookup fails.
			int numTargetVersion = 0;
			
			try {
				numTargetVersion =  context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return numTargetVersion;
			
		}
	 
	 public static String getApplicationName(Context context) {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
			} catch (final PackageManager.NameNotFoundException e) {
			} finally {
				// If the label cannot be loaded, the package name stands in for it.
				return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : context.getPackageName());
			}
		}
	 
	 public static String getMQTTPollingInterval(Context context){
			
			String mqttPollingInterval = "";
			try {
				// A missing, empty or unreadable value falls back to "1800", kept as a string.
				mqttPollingInterval = ProPertiesFileUtil.getString(context, "mqtt_polling_interval");
			  if(mqttPollingInterval == null 
					  || mqttPollingInterval.equals("")){ 
				  mqttPollingInterval = "1800";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mqttPollingInterval = "1800";
			}

			return mqttPollingInterval;
		}
	 
	 public static String getMQTTPollingFlag(Context context){
			
			String MqttPollingflag = "";
			try {
				// A missing, empty or unreadable value counts as "N".
				MqttPollingflag = ProPertiesFileUtil.getString(context, "mqtt_polling_flag");
			  if(MqttPollingflag == null 
					  || MqttPollingflag.equals("")){ 
				  MqttPollingflag = "N";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				MqttPollingflag = "N";
			}

			return MqttPollingflag;
		}
	 
}
