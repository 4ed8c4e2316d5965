/*
 * Reports the start of a session through a Tracking "ssStart" event. If a previous session is
 * marked started but not ended, a SessionEnd is sent first. getParam saves the start time, as a
 * formatted string and in milliseconds, for SessionEnd to read later. On code "000",
 * session_start_falg is set to "Y".
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStart extends BaseRequest {

	public SessionStart(Context context) {
		super(context);
	}

	private JSONObject getParam(long nowTime) {
		try {
			JSONObject data = new JSONObject();
			String startTime = DateUtil.getNowDate(nowTime);
			String network = "";
			String ipadderss = "";

			// Saved as soon as the payload is built, whether or not the send later succeeds.
			mPrefs.putString("pref_start_time", startTime);
			mPrefs.putLong("pref_system_start_time", nowTime);

			// networkState stays an empty string when neither Wi-Fi nor mobile data is reported.
			if(PhoneState.getWifiState(mContext)) {
				network = "WIFI";
			} else if(PhoneState.get3GState(mContext)) {
				network = "3G/LTE";
			}

			ipadderss = PhoneState.checkAvailableConnection(mContext);

			data.put("appVersion", PhoneState.getAppVersion(mContext)); //앱 버젼
			data.put("device", PhoneState.getDeviceName()); //단말기 모델명
			data.put("platform", "A"); //단말기 타입(A:Android)
			data.put("osVersion", PhoneState.getOsVersion()); //OS 버젼
			data.put("ipAddress", ipadderss); //IP 주소
			data.put("networkState", network); //현재 접속된 네트워크 (WIFI:WIFI,  3G/LTE:3G/LTE)
			data.put("startTime", startTime);        //접속일시
			data.put("jailBreak", PhoneState.checkRooting()); //Rooting여부

			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void request(final APIManager.APICallback apiCallback) {
		try{
			long time = System.currentTimeMillis();

			String sFlag = DataKeyUtil.getDBKey(mContext,"session_start_falg");
			String eFlag = DataKeyUtil.getDBKey(mContext,"session_end_falg");
			CLog.e(sFlag+" "+ eFlag);
			// SessionEnd.request builds its payload at once from the old saved start time.
			// getParam below overwrites that time only afterwards, so the ended session's duration
			// is unaffected. SessionEnd's callback then sees a changed start time and leaves the
			// flags alone.
			if("Y".equals(sFlag)&& "N".equals(eFlag)){
				// 종료되지 않은 이전 세션을 먼저 종료
				new SessionEnd(mContext).request(null);
			}

			new Tracking(mContext).request("ssStart", getParam(time), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if("000".equals(code)){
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
		// Only the start flag is set here; session_end_falg keeps its current value.
		DataKeyUtil.setDBKey(mContext, "session_start_falg", "Y");
		return true;
	}
}
