/*
 * Sends cart events to "cart.m". Pending cart rows from the database, limited by sender_count, are
 * batched with the session id. An optional new item is appended to the batch. After code "000" the
 * rows that were sent are deleted by the ids recorded in mStrMaxIds. That field links getParam to
 * requiredResultProc, so a second request on the same instance before the reply replaces the
 * recorded ids.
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

public class Cart extends BaseRequest {
	/**
	 * Ids of the database rows included in the last getParam call, in cursor order.
	 */
	String[] mStrMaxIds = null;	

	public Cart(Context context) {
		super(context);
	}

	/**************************************************
	 * 
	 * PARAM
	 * 
	 **************************************************/
	private JSONObject getParam(String strCode, String strQuantity) {
		JSONArray mainJa = new JSONArray();
		JSONObject mainJs = new JSONObject();
		JSONObject subJs = new JSONObject();
	
		/*PARAM CONSTRUCTION*/
		try {
			 // A non-numeric sender_count makes Integer.valueOf throw NumberFormatException. The
			 // JSONException catch does not stop it, so it reaches request's catch and no call is
			 // made.
			 Cursor c = mDB.selectAllCart(Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count")));
			 c.moveToFirst();
			 int count = c.getCount();
			 mStrMaxIds = new String[count];
			 
			 com.valtarel.sdk.bean.Cart data;

			 if(count > 0){
				 for (int i = 0; i < count; i++) {
					data = new com.valtarel.sdk.bean.Cart(c);
					mStrMaxIds[i] = data.id;
					subJs = new JSONObject();
					subJs.put("cTime",  data.time);
					subJs.put("itemCode",  data.code);
					subJs.put("itemQuantity",  data.quantity);		
					mainJa.put(subJs);
					c.moveToNext();
				 }	 
			}
			 c.close();
			
			 // The new item is appended only when both code and quantity are non-empty, stamped
			 // with the current time. It is sent directly and never stored, so requiredResultProc
			 // has nothing of it to delete.
			 if (!StringUtil.isEmpty(strCode) && !StringUtil.isEmpty(strQuantity)) {
				 subJs = new JSONObject();
				 subJs.put("cTime", DateUtil.getNowDate());
				 subJs.put("itemCode", strCode);
				 subJs.put("itemQuantity", strQuantity);		
				 mainJa.put(subJs);
			 }

			 mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id"));
			 mainJs.put("params", mainJa);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mainJs;
	}

	/**************************************************
	 * 
	 * REQUEST
	 * 
	 **************************************************/
	public void request(String strCode, String strQuantity, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("cart.m", getParam(strCode, strQuantity),
					new APIManager.APICallback() {
						@Override
						public void response(String code, JSONObject json) {
							if ("000".equals(code)) {
								requiredResultProc(json);
							}
							if (apiCallback != null) {
								apiCallback.response(code, json);
							}	
						}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**************************************************
	 * 
	 * REQUIRED RESULT PROC
	 * 
	 **************************************************/
	private boolean requiredResultProc(JSONObject json) {
		// Deletes exactly the rows sent in this batch. An empty or null id array deletes nothing,
		// and the method returns true in either case.
		if(!StringUtil.isEmptyArr(mStrMaxIds)){
			for (int i = 0; i < mStrMaxIds.length; i++) {
				mDB.deleteCart(mStrMaxIds[i]);
			}
		}
		
		return true;
	}
	
}
