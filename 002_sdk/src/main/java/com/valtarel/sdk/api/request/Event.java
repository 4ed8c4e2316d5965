package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one event with the id and time of the event sent before it.
 */
public class Event extends BaseRequest{

	public Event(Context context) {
		super(context);
	}

	/**
	 * An empty eventid sends an empty params array, but still overwrites the stored previous event
	 * with it.
	 */
	private JSONObject getParam(String eventid){
		JSONArray mainJa = new JSONArray();
		JSONObject mainJs = new JSONObject();
		JSONObject subJs = new JSONObject();
		String time;
		time = DateUtil.getNowDate();
		try {
			if(!StringUtil.isEmpty(eventid)){
				subJs.put("evtId", eventid);
				subJs.put("evtTime", time); // 이벤트 sdk 발생 시간
				subJs.put("prevEvtId", mPrefs.getString("pref_prev_event_id")); // 바로 이전 이벤트
				subJs.put("prevEvtTime", mPrefs.getString("pref_prev_event_time"));
				mainJa.put(subJs);
			}
			mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id")); // 세션아이디
			mainJs.put("params", mainJa);
			// Saved only after being read, so each event carries the previous one rather than
			// itself.
			mPrefs.putString("pref_prev_event_id", eventid);
			mPrefs.putString("pref_prev_event_time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainJs;
	}
	
	public void request(final String eventid, final APIManager.APICallback apiCallback){
		try {
			apiManager.call("event.m", getParam(eventid), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						requiredResultProc(json);
					}
					if(apiCallback != null){
						apiCallback.response(code, json);
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean requiredResultProc(JSONObject json){
		return true;
	}
}
