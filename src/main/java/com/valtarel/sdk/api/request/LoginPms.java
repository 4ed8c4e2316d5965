/*
 * Logs a customer in through "loginPms.m". request stores the id, wipes local tables when it
 * differs from the last logged-in customer, and sends getParam's body. On "000",
 * requiredResultProc records the customer and stores etq times and message flags. Every code goes
 * on to the caller's callback.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPms extends BaseRequest{

	public LoginPms(Context context) {
		super(context);
	}

	public JSONObject getParam(String custId, JSONObject userData) {
		JSONObject jobj;
		try {
			jobj = new JSONObject();
			jobj.put("custId", custId);
			
			// login check
			Boolean state = mDB.selectLoginCheck(APMSUtil.getCustId(mContext));
			if(state){
				jobj.put("loginCheck", "Y");
				
				LoginCheck lCheck = new LoginCheck();
				lCheck.custid = APMSUtil.getCustId(mContext);
				lCheck.date = DateUtil.getNowDate();
				mDB.insertLoginId(lCheck);
				
			}else{
				jobj.put("loginCheck", "N");
			}
			
			// 사용자 데이터
			if (userData != null) {
				jobj.put("userData", userData);
			}

			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	

	public void request(final String custId, JSONObject userData ,final APIManager.APICallback apiCallback) {
			try {
				// cust_id is written before anything else. A null custId throws on equals and is
				// caught, so no call is made.
				DataKeyUtil.setDBKey(mContext, "cust_id", custId);
				if (!custId.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))) {
					CLog.i("LoginPms:new user");
					mDB.deleteAll();
				}

				apiManager.call("loginPms.m",
						getParam(custId, userData), new APIManager.APICallback() {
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
	
	/**
	 * Unlike the cert flow, the message flags are overwritten with server values. A missing key
	 * stops the later writes, yet true is still returned.
	 */
	private boolean requiredResultProc(JSONObject json) {
		String custId = APMSUtil.getCustId(mContext);
		if (!StringUtil.isEmpty(custId)) {
			DataKeyUtil.setDBKey(mContext, "logined_cust_id", // 새로운 사람이 들어왔는지 확인할 아이디
					APMSUtil.getCustId(mContext));
		}
		try {
			DataKeyUtil.setDBKey(mContext, "etq_start", json.getString("etqStart"));
			DataKeyUtil.setDBKey(mContext, "etq_end", json.getString("etqEnd"));
			
			DataKeyUtil.setDBKey(mContext, "msg_flag", json.getString("msgFlag"));
			DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag"));
			DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
