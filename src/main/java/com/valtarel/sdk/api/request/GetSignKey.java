/*
 * Fetches signing credentials from the server and stores them. request posts the application key
 * and MQTT server URL to getSignKey.m. On code "000", the returned signKey and signPw are saved as
 * ssl_sign_key and ssl_sign_pass before the caller's callback runs.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignKey extends BaseRequest {

	public GetSignKey(Context context) {
		super(context);
	}

	/**
	 * The appKey argument is not used; the key is read from APMSUtil instead. Returns null if
	 * building the object throws.
	 */
	public JSONObject getParam(String appKey){
		try{
			JSONObject jobj = new JSONObject();
			jobj.put("appKey", APMSUtil.getApplicationKey(mContext));
			jobj.put("pUrl", APMSUtil.getMQTTServerUrl(mContext));
			return jobj;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public void request(String appKey, final APIManager.APICallback apiCallback) {
		try{
			apiManager.call("getSignKey.m", getParam(appKey), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					// Keys are stored before the caller's callback, so the caller can read them
					// inside its callback.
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
		// A missing signKey throws before signPw is stored, and true is still returned.
		try {
			DataKeyUtil.setDBKey(mContext, "ssl_sign_key", json.getString("signKey"));
			DataKeyUtil.setDBKey(mContext, "ssl_sign_pass", json.getString("signPw"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}
}
