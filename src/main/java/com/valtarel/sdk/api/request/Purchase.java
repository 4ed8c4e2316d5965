/*
 * Sends purchase records to purchase.m and deletes the ones the server accepted. getParam reads up
 * to sender_count stored purchases, adds an optional new purchase and records the sent row ids in
 * mStrMaxIds. On code "000", requiredResultProc deletes those rows, then the caller's callback
 * runs. mStrMaxIds is the state shared between building the request and handling its result.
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

public class Purchase extends BaseRequest {

	/**
	 * Database ids of the stored rows included in the last payload built by getParam.
	 */
	String mStrMaxIds[] = null;

	public Purchase(Context context) {
		super(context);
	}

	private JSONObject getParam(String code, String quantity, String units){
		JSONArray mainJa = new JSONArray();
		JSONObject mainJs = new JSONObject();
		JSONObject subJs = null;


		try {
			// sender_count limits how many stored rows are read. A non-numeric value makes
			// Integer.valueOf throw NumberFormatException, which this catch does not handle;
			// request's catch gets it and no call is made.
			Cursor c = mDB.selectAllPurchase(Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count")));
			c.moveToFirst();
			int count = c.getCount();
			// Sized to the row count so each included row's id is kept for deletion after success.
			mStrMaxIds = new String[count];
			if(count > 0) {
				for (int i = 0; i < count; i++) {
					com.valtarel.sdk.bean.Purchase data = new com.valtarel.sdk.bean.Purchase(c);
					mStrMaxIds[i] = data.id;
					subJs = new JSONObject();
					subJs.put("pTime", data.time); //결제일시
					subJs.put("itemCode", data.code); //아이템 코드
					subJs.put("itemQuantity", data.quantity); //아이템 수량
					subJs.put("units", data.units); //결제 화폐
					mainJa.put(subJs);

					c.moveToNext();
				}
			}
			c.close();

			// The new purchase is appended only when code, quantity and units are all non-empty.
			// It has no database row, so it is not added to mStrMaxIds. Example: two stored rows
			// plus a new one give three params entries but two ids.
			if(!StringUtil.isEmpty(code) && !StringUtil.isEmpty(quantity) && !StringUtil.isEmpty(units)) {
				subJs = new JSONObject();
				subJs.put("pTime", DateUtil.getNowDate()); //결제일시
				subJs.put("itemCode", code); //아이템 코드
				subJs.put("itemQuantity", quantity); //아이템 수량
				subJs.put("units", units); //결제 화폐
				mainJa.put(subJs);
			}


			mainJs.put("sessionId",DataKeyUtil.getDBKey(mContext, "session_id"));
			mainJs.put("params", mainJa);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainJs;
	}


	public void request(String code, String quantity, String units, final APIManager.APICallback apiCallback) {
		try{
			// getParam runs before the call, so mStrMaxIds is filled before any response arrives.
			apiManager.call("purchase.m", getParam(code, quantity, units), new APIManager.APICallback() {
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
	/**
	 * Runs only on code "000", so rows stay stored and are sent again when the call fails.
	 */
	private boolean requiredResultProc(JSONObject json) {
		// 전송된 구매 내역 삭제
		if(!StringUtil.isEmptyArr(mStrMaxIds)) {
			for (int i = 0; i < mStrMaxIds.length; i++) {
				mDB.deletePurchase(mStrMaxIds[i]);
			}
		}

		return true;
	}
}
