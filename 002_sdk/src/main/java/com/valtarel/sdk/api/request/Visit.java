/*
 * Sends stored visit rows, plus an optional new visit code, to "visit.m". On a "000" reply it
 * deletes the stored rows that were sent. The field mStrMaxIds carries their ids from getParam to
 * the reply handler, so each instance is meant for one request at a time.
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

public class Visit extends BaseRequest{
	String[] mStrMaxIds = null; //ids of the stored visits sent in this request
	public Visit(Context context){
		super(context);
	}
	
	/**
	 * The stored sender_count string is parsed with Integer.valueOf. A non-numeric value throws
	 * NumberFormatException, which this catch does not handle, so request swallows it and nothing
	 * is sent.
	 */
	private JSONObject getParam(String code){
		  
		  JSONArray mainJa = new JSONArray();
		  JSONObject mainJs = new JSONObject();
		  JSONObject subJs = new JSONObject();
		  
		  try {
			  Cursor c = mDB.selectAllVisit(Integer.valueOf(DataKeyUtil.getDBKey(mContext,"sender_count")));
			  c.moveToFirst();
			  int count = c.getCount();
			  // The array is rebuilt on every call, so it is empty when no rows are returned.
			  mStrMaxIds = new String[count];
			  if(count>0){
				  for(int i=0;i<count;i++){
					  com.valtarel.sdk.bean.Visit data = new com.valtarel.sdk.bean.Visit(c);
					  mStrMaxIds[i] = data.id;
					  
					  subJs = new JSONObject();
					  subJs.put("vTime",data.time);
					  subJs.put("vCode",data.code);
					  
					  mainJa.put(subJs);
					  
					  c.moveToNext();
				  }
			  }  
			  c.close();
			  // The new code gets the current time and is never written to the database, so it is
			  // not in mStrMaxIds and is never deleted. An empty code, as SessionEnd passes, adds
			  // nothing.
			  if(!StringUtil.isEmpty(code)){
				  subJs = new JSONObject();
				  subJs.put("vTime",DateUtil.getNowDate());
				  subJs.put("vCode",code);
				  
				  mainJa.put(subJs);
			  }
			  
			  mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id"));
			  mainJs.put("params", mainJa);
			  
		  } catch (JSONException e) {
		    e.printStackTrace();
		  }
		return mainJs;
	}
	
	public void request(String code, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("visit.m", getParam(code), new APIManager.APICallback() {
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
	
	private boolean requiredResultProc(JSONObject json){
		// Deletes only the ids captured in getParam. Rows stored after that stay in the table for
		// a later request.
		if(!StringUtil.isEmptyArr(mStrMaxIds)){
			for(int i=0;i<mStrMaxIds.length;i++){
				mDB.deleteVisit(mStrMaxIds[i]);
			}
		}
		return true;
	}
}
