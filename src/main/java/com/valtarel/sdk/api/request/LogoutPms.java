/*
 * Logs out locally and then calls "logoutPms.m" with an empty body, passing every code to the
 * caller's callback.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class LogoutPms extends BaseRequest {

	public LogoutPms(Context context) {
		super(context);
	}

	public void request(final APIManager.APICallback apiCallback) {
			try {
				// The customer ids and local tables are cleared before the call, so they stay
				// cleared whatever the server answers.
				APMSUtil.setCustId(mContext, "");
				DataKeyUtil.setDBKey(mContext, "logined_cust_id", "");
				DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");
				mDB.deleteAll();
				
				apiManager.call("logoutPms.m",
						new JSONObject(), new APIManager.APICallback() {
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
	
	private boolean requiredResultProc(JSONObject json) {
		return true;
	}

}
