/*
 * Reports the end of a session through a Tracking "ssEnd" event. It does so only when
 * session_start_falg is "Y". Duration is computed from the start time in milliseconds saved by
 * SessionStart. On code "000", and only if no newer session has replaced that start time, both
 * session flags are set to "N" and the saved start time is cleared.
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

	private JSONObject getParam(Long nowTime){
		JSONObject mainJs = new JSONObject();

		try {
			String startTime = mPrefs.getString("pref_start_time");
			String endTime = DateUtil.getNowDate(nowTime); //종료일시
			// Written by SessionStart.getParam together with pref_start_time.
			Long startSystemTime = mPrefs.getLong("pref_system_start_time");
			// Integer seconds, truncated by the cast. Example: start 1,000,000,000 ms and now
			// 1,000,125,900 ms give 125.9, sent as "125".
			Long dur = (long)((nowTime-startSystemTime)/1000.0); //사용시간(초)


			mainJs.put("device", PhoneState.getDeviceName());               //단말기 모델명
			mainJs.put("appKey", APMSUtil.getApplicationKey(mContext));  //앱 키
			mainJs.put("appVersion", PhoneState.getAppVersion(mContext));   //앱 버전
			mainJs.put("endTime", endTime); //종료일시
			mainJs.put("durSeconds", String.valueOf(dur)); //사용시간(초)
			mainJs.put("startTime", startTime); //시작일시
			mainJs.put("jailBreak", PhoneState.checkRooting()); //Rooting여부

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException yields a null payload instead of a partial one.
			return null;
		}

		return mainJs;
	}

	public void request(final APIManager.APICallback apiCallback) {
		try{
			CLog.e(DataKeyUtil.getDBKey(mContext,"session_start_falg"));
			// Without a started session there is nothing to end, so no event is sent.
			if(!"Y".equals(DataKeyUtil.getDBKey(mContext,"session_start_falg"))) return;

			long time = System.currentTimeMillis();
			// Captured before sending so the callback can tell whether a session started in the
			// meantime.
			final long startSystemTime = mPrefs.getLong("pref_system_start_time");

			new Tracking(mContext).request("ssEnd", getParam(time), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					// a session started since then keeps its start time and flags
					if("000".equals(code) && startSystemTime == mPrefs.getLong("pref_system_start_time")){
						requiredResultProc(json);
					}

					if(apiCallback != null) apiCallback.response(code, json);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private boolean requiredResultProc(JSONObject json) {
		// Both flags go to "N", so a later SessionStart will not try to end this session again.
		DataKeyUtil.setDBKey(mContext, "session_start_falg", "N");
		DataKeyUtil.setDBKey(mContext, "session_end_falg", "N");
		mPrefs.putString("pref_start_time", "");

		return true;
	}
}
