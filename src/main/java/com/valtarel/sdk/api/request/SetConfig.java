/*
 * Sends notification consent settings and the etqStart and etqEnd values to setConfig.m. On code
 * "000", it stores the values the server returns in the key store, then calls the caller's
 * callback.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class SetConfig extends BaseRequest {

	public SetConfig(Context context) {
		super(context);
	}

	public JSONObject getParam(String msgFlag, String notiFlag, String mktFlag, String etqStart, String etqEnd){
		try{
			JSONObject jobj = new JSONObject();

			jobj.put("msgFlag", msgFlag); //메시지 수신 동의 여부
			jobj.put("notiFlag", notiFlag); //푸시 수신 동의 여부
			jobj.put("mktFlag", mktFlag); //마케팅 수신 동의 여부
			jobj.put("etqStart", etqStart);
			jobj.put("etqEnd", etqEnd);

			return jobj;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public void request(String msgFlag, String notiFlag, String mktFlag, String etqStart, String etqEnd, final APIManager.APICallback apiCallback) {
		try{

			// When the app deny flag is "Y" and notiFlag or mktFlag is "Y", both flags are stored
			// locally before the call, so they persist even if the call fails.
			if("Y".equals(APMSUtil.getAppDenyFlag(mContext))) {
				if("Y".equals(notiFlag) || "Y".equals(mktFlag)){
					DataKeyUtil.setDBKey(mContext, "noti_flag", notiFlag);
					DataKeyUtil.setDBKey(mContext, "mkt_flag", mktFlag);
				}
			}
			apiManager.call("setConfig.m", getParam(msgFlag, notiFlag, mktFlag, etqStart, etqEnd), new APIManager.APICallback() {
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
		// Values are stored in order. A missing key stops the later writes, keeps the earlier ones
		// and returns false.
		try {
			DataKeyUtil.setDBKey(mContext, "msg_flag", json.getString("msgFlag"));
			DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag"));
			DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag"));
			DataKeyUtil.setDBKey(mContext, "etq_start", json.getString("etqStart"));
			DataKeyUtil.setDBKey(mContext, "etq_end", json.getString("etqEnd"));

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
