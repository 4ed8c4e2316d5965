/*
 * Sends purchases to "purchase.m": stored purchase rows come first, then, optionally, one new
 * purchase stamped with the current time. The ids of the rows sent are kept in mStrMaxIds between
 * getParam and the response, and those rows are deleted only on a "000" answer. Every code still
 * reaches the caller's callback.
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

public class Purchase extends BaseRequest{

	/**
	 * Holds the ids from the most recent getParam only. A second request on the same instance
	 * before the first answer replaces them.
	 */
	String[] mStrMaxIds = null;
	public Purchase(Context context) {
		super(context);
	}

	private JSONObject getParam(String code, String quantity, String units){
		JSONArray mainJa = new JSONArray();
		JSONObject mainJs = new JSONObject();
		JSONObject subJs = new JSONObject();
		try {
			// purchase db 가져옴
			Cursor c = mDB.selectAllPurchase(Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count")));
			c.moveToFirst();
			int count = c.getCount();
			mStrMaxIds = new String[count];
			if(count > 0){
				for(int i=0; i<count; i++){
					com.valtarel.sdk.bean.Purchase data = new com.valtarel.sdk.bean.Purchase(c);
					mStrMaxIds[i] = data.id;
					subJs = new JSONObject();
					subJs.put("pTime", data.time);
					subJs.put("itemCode", data.code);
					subJs.put("itemQuantity", data.quantity);
					subJs.put("units", data.units);
					mainJa.put(subJs);
					c.moveToNext();
				}
			}
			c.close();
			// The new purchase is added only when code, quantity and units are all non-empty;
			// otherwise only stored rows are sent.
			if(!StringUtil.isEmpty(code) && !StringUtil.isEmpty(quantity) && !StringUtil.isEmpty(units)){
				subJs = new JSONObject();
				subJs.put("pTime", DateUtil.getNowDate());
				subJs.put("itemCode", code);
				subJs.put("itemQuantity", quantity);
				subJs.put("units", units);
				mainJa.put(subJs);
			}
			mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id")); // 세션아이디
			mainJs.put("params", mainJa);
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainJs;
	}
	
	public void request(String code, String quantity, String units,final APIManager.APICallback apiCallback){
		try {
			apiManager.call("purchase.m", getParam(code, quantity, units), new APIManager.APICallback() {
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
		if(!StringUtil.isEmptyArr(mStrMaxIds)){
			for(int i=0; i<mStrMaxIds.length; i++){
				mDB.deletePurchase(mStrMaxIds[i]);				
			}
		}
		return true;
	}
}
