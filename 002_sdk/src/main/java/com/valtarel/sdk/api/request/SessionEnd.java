/*
 * Ends the current analytics session, but only when the stored start flag is "Y". It first flushes
 * any queued visit, cart and purchase rows by firing their own requests. It then sends
 * "sessionEnd.m" with the stored session id, start time, user flags and a duration measured from
 * the start time saved in preferences. On a "000" reply it resets the session keys, unless a newer
 * session has already replaced the id.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnd extends BaseRequest {
	
	public SessionEnd(Context context) {
		super(context);
	}
	
	/**
	 * Builds the end payload, or returns null on a JSONException. endTime and durSeconds both come
	 * from the same nowTime, so they agree.
	 */
	private JSONObject getParam(Long nowTime){
		  
		  JSONObject mainJs = new JSONObject();
		  
		  String startTime = mPrefs.getString("pref_start_time");
		  String endTime = DateUtil.getNowDate(nowTime);
		  
		  Long startSystemTime = mPrefs.getLong("pref_system_start_time");
		  // Divides by 1000.0 and then casts, which truncates. For example, a start of 1,000,000
		  // ms and a now of 1,125,500 ms gives 125.5, which becomes 125 seconds.
		  Long dur = (long)((nowTime-startSystemTime)/1000.0);
		  
		  try {
			  mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id"));
			  mainJs.put("device", PhoneState.getDeviceName());
			  mainJs.put("appKey", APMSUtil.getApplicationKey(mContext));
			  mainJs.put("appVersion", PhoneState.getAppVersion(mContext));
			  mainJs.put("endTime", endTime);
			  mainJs.put("durSeconds", String.valueOf(dur));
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
			CLog.e(DataKeyUtil.getDBKey(mContext,"session_start_falg"));
			// This flag is written as "Y" only by a successful session start. When the flag is
			// anything else, nothing is sent and apiCallback is never invoked.
			if("Y".equals(DataKeyUtil.getDBKey(mContext,"session_start_falg"))){
				// flush pending visit, cart and purchase data before ending the session
				int dataCount = mDB.selectRowTotalCnt("TBL_VISIT");
				// Each flush request gets an empty callback, so its reply is ignored here. An
				// empty code or empty arguments make the request send only what is already stored.
				if(dataCount>0){
					new Visit(mContext).request("",new APIManager.APICallback() {
						public void response(String paramString, JSONObject paramJSONObject) {
						}
					});
				}
				dataCount = mDB.selectRowTotalCnt("TBL_CART");
				if(dataCount>0){
					new Cart(mContext).request("","",new APIManager.APICallback() {
						public void response(String paramString, JSONObject paramJSONObject) {
						}
					});
				}
				dataCount = mDB.selectRowTotalCnt("TBL_PURCHASE");
				if(dataCount>0){
					new Purchase(mContext).request( "", "", "", new APIManager.APICallback() {
						public void response(String paramString, JSONObject paramJSONObject) {
						}
					});
				}
				
				final long nowTime = System.currentTimeMillis();
				// The id is read before the call so the reply handler can compare it with whatever
				// id is stored when the reply arrives.
				final String sessionId = DataKeyUtil.getDBKey(mContext, "session_id");
				apiManager.call("sessionEnd.m", getParam(nowTime), new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {
						// a session started since then keeps its id, start time and flags
						if("000".equals(code) && sessionId.equals(DataKeyUtil.getDBKey(mContext, "session_id"))){
							requiredResultProc(json);
						}
						if(apiCallback !=null) apiCallback.response(code, json);
					}
				});
			} else {
				return;
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, and the caller's callback is not invoked.
			e.printStackTrace();
		}
	}
	
	/**
	 * Setting both flags to "N" stops the next session start from ending this session a second
	 * time. The session id is overwritten with "N" and the start time is blanked. The return value
	 * is not used.
	 */
	private boolean requiredResultProc(JSONObject json){
			DataKeyUtil.setDBKey(mContext, "session_start_falg", "N");
			DataKeyUtil.setDBKey(mContext, "session_end_falg", "N");
			
			DataKeyUtil.setDBKey(mContext, "session_id", "N");
			mPrefs.putString("pref_start_time", "");	  
			return true;
	}
}
