/*
 * Sends events to "event.m": stored event rows first, then an optional new event linked to the one
 * before it through prefs. The sent row ids stay in mStrMaxIds until the answer, and "000" deletes
 * those rows. Every code is passed on to the caller's callback.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends BaseRequest{

	/**
	 * Row ids of the stored events put into the last built request; a "000" response deletes them.
	 */
	String[] mStrMaxIds = null;

	public Event(Context context) {
		super(context);
	}

	/**
	 * The stored events go first; an empty eventid adds none of its own, but still overwrites the
	 * stored previous event with it.
	 */
	private JSONObject getParam(String eventid){
		JSONArray mainJa = new JSONArray();
		JSONObject mainJs = new JSONObject();
		JSONObject subJs = new JSONObject();
		String time = DateUtil.getNowDate();
		try {
			// Integer.valueOf throws on a non-numeric sender_count; request's catch then stops the
			// call.
			Cursor cursor = mDB.selectAllEvent(Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count")));
			mStrMaxIds = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				com.valtarel.sdk.bean.Event data = new com.valtarel.sdk.bean.Event(cursor);
				mStrMaxIds[i] = data.id;
				JSONObject storedJs = new JSONObject();
				storedJs.put("evtId", data.key);
				storedJs.put("evtTime", data.value);
				mainJa.put(storedJs);
			}
			cursor.close();
			if(!StringUtil.isEmpty(eventid)){
				subJs.put("evtId", eventid);
				subJs.put("evtTime", time); // 이벤트 sdk 발생 시간
				// The previous id and time are read before being replaced below. For example,
				// after events "A" then "B", B's entry carries prevEvtId "A" and A's time.
				subJs.put("prevEvtId", mPrefs.getString("pref_prev_event_id")); // 바로 이전 이벤트
				subJs.put("prevEvtTime", mPrefs.getString("pref_prev_event_time"));
				mainJa.put(subJs);
			}
			mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id")); // 세션아이디
			mainJs.put("params", mainJa);
			mPrefs.putString("pref_prev_event_id", eventid);
			mPrefs.putString("pref_prev_event_time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainJs;
	}
	
	public void request(final String eventid, final APIManager.APICallback apiCallback){
		try {
			// getParam is evaluated before the call, so the prefs and mStrMaxIds are updated even
			// if the call then fails.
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
		if (!StringUtil.isEmptyArr(mStrMaxIds)) {
			for (int i = 0; i < mStrMaxIds.length; i++) {
				mDB.deleteEvent(mStrMaxIds[i]);
			}
		}
		return true;
	}
}
