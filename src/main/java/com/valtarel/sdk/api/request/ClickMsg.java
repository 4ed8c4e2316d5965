package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메시지 클릭 처리 요청 (clickMsg)<br>
 */
public class ClickMsg extends BaseRequest {

	public ClickMsg(Context context) {
		super(context);
	}

	/**
	 * [Request] clickMsg 형식
	 * <pre>
	 {
		"msgs":[
				prefs 의 click_list 에 저장된 항목
				, ....
		]
	 }
	 </pre>
	 * @param msgs
	 * @return
	 */
	public JSONObject getParam(JSONArray msgs) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("msgs", msgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * [Request] 메시지 클릭 처리
	 * @param msgs
	 * @param apiCallback
	 */
	public void request(JSONArray msgs, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("clickMsg.m", getParam(msgs), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if (apiCallback != null) apiCallback.response(code, json);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
