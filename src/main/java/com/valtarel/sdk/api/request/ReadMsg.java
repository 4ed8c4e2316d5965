package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메시지 읽음 처리 요청 (readMsg)<br>
 */
public class ReadMsg extends BaseRequest {

	public ReadMsg(Context context) {
		super(context);
	}

	/**
	 * [Request] readMsg 형식
	 * <pre>
	 {
		"msgs":[
				{"msgId":"메시지ID", "workday":"읽은시간"}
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
	 * [Request] 메시지 읽음 처리
	 * @param msgs
	 * @param apiCallback
	 */
	public void request(JSONArray msgs, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("readMsg.m", getParam(msgs), new APIManager.APICallback() {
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
