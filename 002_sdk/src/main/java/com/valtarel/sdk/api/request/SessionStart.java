/*
 * Opens a new analytics session. If the previous session was started but never ended, it first
 * issues a session end for that session. It then classifies the user with checkSDKStatus and sends
 * "sessionStart.m" with a payload whose builder also stores the new session id and start times. On
 * a "000" reply it sets the start flag to "Y", which SessionEnd requires, and may broadcast a
 * sender start.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.service.SenderSeviceReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStart extends BaseRequest {
		
	public SessionStart(Context context) {
		super(context);
	}
	
	/**
	 * Has side effects: the session id and start times are stored before the request is sent, so
	 * they are in place even if the call fails. The session id is the device token with hyphens
	 * removed followed by nowTime. For example, token "ab-cd" at 12345 gives "abcd12345", while
	 * deviceId is sent with its hyphens intact.
	 */
	private JSONObject getParam(long nowTime){
		  
		  JSONObject mainJs = new JSONObject();
		  
		  try {			  
			  String token = PhoneState.getGlobalDeviceToken(mContext);
			  token = token.replace("-", "");

			  String sessionId = token+nowTime;
			  
			  String startTime = DateUtil.getNowDate(nowTime);

			  String network = "";
			  String ipAddress = "";
			  
			  DataKeyUtil.setDBKey(mContext, "session_id", sessionId);
			  mPrefs.putString("pref_start_time", startTime);
			  mPrefs.putLong("pref_system_start_time", nowTime);  

			  // Wi-Fi is checked before 3G. When neither is active, networkState is sent as an
			  // empty string.
			  if(PhoneState.getWifiState(mContext)){
				  network = "wifi";
			  } else if (PhoneState.get3GState(mContext)){
				  network = "3g";
			  }

			  ipAddress = PhoneState.checkAvailableConnection(mContext);
			  
			  mainJs.put("sessionId", sessionId);
			  mainJs.put("appUserId", APMSUtil.getAppUserId(mContext));
			  mainJs.put("deviceId", PhoneState.getGlobalDeviceToken(mContext));
			  mainJs.put("appKey", APMSUtil.getApplicationKey(mContext));
			  mainJs.put("pushToken", APMSUtil.getGCMToken(mContext));
			  mainJs.put("appVersion", PhoneState.getAppVersion(mContext));
			  mainJs.put("device", PhoneState.getDeviceName());
			  mainJs.put("platform", "A");
			  mainJs.put("sdkVersion", "1.0.2");
			  mainJs.put("osVersion", PhoneState.getOsVersion());
			  mainJs.put("ipAddress", ipAddress);
			  mainJs.put("networkState", network);
			  mainJs.put("apptractState", "Y");
			  mainJs.put("startTime", startTime);
			  mainJs.put("newUser", DataKeyUtil.getDBKey(mContext, "new_user"));
			  mainJs.put("uniqueUser", DataKeyUtil.getDBKey(mContext, "unique_User"));
			  mainJs.put("retainedUser", DataKeyUtil.getDBKey(mContext, "retained_User"));
			  mainJs.put("jailBreak", PhoneState.checkRooting());
			  		  
			  return mainJs;						
		  } catch (JSONException e) {
		    e.printStackTrace();
		  }
		return null;
	}
	
	public void request(final APIManager.APICallback apiCallback) {
		try {
			// A single timestamp is shared by checkSDKStatus and getParam, so the retention
			// window, session id and start time all use the same instant.
			final long nowTime = System.currentTimeMillis();
			
			String sflag = DataKeyUtil.getDBKey(mContext,"session_start_falg");
			String eflag = DataKeyUtil.getDBKey(mContext,"session_end_falg");
			CLog.e(sflag +" "+eflag);
			// a previous session was started but never ended
			if("Y".equals(sflag)){
				if("N".equals(eflag)){
					// That end request reads the old session id synchronously before getParam
					// overwrites it. When the end reply arrives, its id check therefore fails, and
					// the new session's flags are left untouched.
					new SessionEnd(mContext).request(null);
				}
			}
			
			// This must run before getParam, because the payload reads the new_user, unique_User
			// and retained_User keys that this method sets.
			this.checkSDKStatus(nowTime);
			
			apiManager.call("sessionStart.m", getParam(nowTime), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if("000".equals(code)){
						requiredResultProc(json);
					}
					if(apiCallback !=null) apiCallback.response(code, json);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the start flag is set here. The end flag keeps whatever value the last session end
	 * wrote. The SENDER.START broadcast goes out only when immediately_sender is exactly "N".
	 */
	private boolean requiredResultProc(JSONObject json){
		if("N".equals(DataKeyUtil.getDBKey(mContext,"immediately_sender"))){
			Intent i= new Intent(mContext, SenderSeviceReceiver.class);
			i.setAction("SENDER.START");
			mContext.sendBroadcast(i);
		}
		
		DataKeyUtil.setDBKey(mContext,"session_start_falg", "Y");
		
		return true;
	}
	
	/**
	 * Classifies the user by 24-hour windows of 86,400,000 ms, treating -1 as a stored value that
	 * is absent. The elapsed time is carried forward between starts. For example, a start 10 hours
	 * after the first one is a second start in the same window and stores 10h. A start 20 hours
	 * after that gives 30h, which exceeds the window, so the user counts as unique again and 6h is
	 * carried.
	 */
	private void checkSDKStatus(long nowTime){
		CLog.d("checkSDKStatus");
		long laststarttime = mPrefs.getLong("pref_last_start_time");
		long durationTime = mPrefs.getLong("pref_start_duration_time");
		boolean isRetainedRun = mPrefs.getBoolean("pref_is_retained_run");
		
		// An unset duration of -1 counts as 0. Otherwise the stored value is read again.
		long td = durationTime==-1?0:mPrefs.getLong("pref_start_duration_time");

		if(laststarttime==-1){
			//최초 실행 또는 리커버 
			mPrefs.putLong("pref_last_start_time", nowTime);
			
			DataKeyUtil.setDBKey(mContext, "new_user", "Y");
			DataKeyUtil.setDBKey(mContext, "unique_User", "Y");
			DataKeyUtil.setDBKey(mContext, "retained_User", "N");			
		} else {
			long distinctionTime = nowTime - laststarttime + td;
			
			if(distinctionTime > 86400000){
				
				CLog.d("first start");
				
				DataKeyUtil.setDBKey(mContext, "unique_User", "Y");
				DataKeyUtil.setDBKey(mContext, "retained_User", "N");
				
				// The remainder left after whole days starts the next window. For example, 30h mod
				// 24h gives 6h.
				long minusTime = distinctionTime % 86400000;				
				mPrefs.putLong("pref_start_duration_time", minusTime);
				mPrefs.putBoolean("pref_is_retained_run", false);
			} else {
				
				if(!isRetainedRun){
					CLog.d("second start");
					
					DataKeyUtil.setDBKey(mContext, "unique_User", "N");
					DataKeyUtil.setDBKey(mContext, "retained_User", "Y");
					mPrefs.putBoolean("pref_is_retained_run", true);
				} else {
					CLog.d("over third start");
					
					DataKeyUtil.setDBKey(mContext, "unique_User", "N");
					DataKeyUtil.setDBKey(mContext, "retained_User", "N");
				}
				
				mPrefs.putLong("pref_start_duration_time", distinctionTime);
			}
			
			// Every start after the first clears new_user and moves the last start time to now.
			DataKeyUtil.setDBKey(mContext, "new_user", "N");
			mPrefs.putLong("pref_last_start_time", nowTime);
		}
	}
}
