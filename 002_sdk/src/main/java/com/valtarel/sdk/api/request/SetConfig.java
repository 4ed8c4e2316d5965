/*
 * Sends five settings to "setConfig.m". On a "000" reply it stores the values the server echoes
 * back under local keys, then forwards the reply to the caller.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class SetConfig extends BaseRequest{
		
	public SetConfig(Context context) {
		super(context);
	}
	
	
	/**
	 * Each argument is stored under a key of the same name, and any exception gives null.
	 */
	public JSONObject getParam(String msgFlag, String notiFlag, String mktFlag,
			String etqStart,String etqEnd){
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("msgFlag", msgFlag);
			jobj.put("notiFlag", notiFlag);
			jobj.put("mktFlag", mktFlag);
			jobj.put("etqStart", etqStart);
			jobj.put("etqEnd", etqEnd);
			
			return jobj;
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return null;
	}
	
	public void request(String msgFlag, String notiFlag, String mktFlag,
			String etqStart,String etqEnd,
			 final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("setConfig.m", getParam(msgFlag,notiFlag,mktFlag,etqStart,etqEnd), new APIManager.APICallback() {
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
	 * The values stored here come from the reply, not from the request arguments. getString throws
	 * when a key is missing, which leaves the earlier keys already written and the later ones
	 * unchanged, and the method then returns false.
	 */
	private boolean requiredResultProc(JSONObject json){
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
