package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그 수집 요청 (collectLog)<br>
 * 해당 날짜의 API 로그("A")와 개인 로그("P")를 전송한다.
 */
public class CollectLog extends BaseRequest {

	public CollectLog(Context context) {
		super(context);
	}

	/**
	 * [Request] collectLog 형식
	 * <pre>
	 {
		"date":"yyyyMMdd"
		, "apiLogs":[
				{"date":"날짜", "time":"시간", "api":"API", "param":"요청", "result":"응답"}
				, ....
		]
		, "privateLogs":[
				{"date":"날짜", "time":"시간", "log":"개인로그"}
				, ....
		]
	 }
	 </pre>
	 * @param date
	 * @return
	 */
	public JSONObject getParam(String date) {
		JSONObject jobj = new JSONObject();
		JSONArray apiLogs = new JSONArray();
		JSONArray privateLogs = new JSONArray();

		try {
			Cursor cursor = mDB.selectLog("A", date);
			while (cursor.moveToNext()) {
				JSONObject log = new JSONObject();
				log.put("date", cursor.getString(cursor.getColumnIndex("_DATE")));
				log.put("time", cursor.getString(cursor.getColumnIndex("_TIME")));
				log.put("api", cursor.getString(cursor.getColumnIndex("API")));
				log.put("param", cursor.getString(cursor.getColumnIndex("PARAM")));
				log.put("result", cursor.getString(cursor.getColumnIndex("RESULT")));
				apiLogs.put(log);
			}
			cursor.close();

			cursor = mDB.selectLog("P", date);
			while (cursor.moveToNext()) {
				JSONObject log = new JSONObject();
				log.put("date", cursor.getString(cursor.getColumnIndex("_DATE")));
				log.put("time", cursor.getString(cursor.getColumnIndex("_TIME")));
				log.put("log", cursor.getString(cursor.getColumnIndex("PRIVATELOG")));
				privateLogs.put(log);
			}
			cursor.close();

			jobj.put("date", date);
			jobj.put("apiLogs", apiLogs);
			jobj.put("privateLogs", privateLogs);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	/**
	 * [Request] 로그 수집
	 * @param date	yyyyMMdd
	 * @param apiCallback
	 */
	public void request(final String date, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("collectLog.m", getParam(date), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						requiredResultProc(date);
					}

					if (apiCallback != null) apiCallback.response(code, json);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 로그 전송 후 처리
	 * 	- 전송 완료된 날짜의 로그 DB상 삭제처리
	 * 	- 전송일 저장 (yesterday), 당일 전송 완료 (oneday_log = "N")
	 * @param date
	 */
	private boolean requiredResultProc(String date) {
		mDB.deleteLog(date);
		DataKeyUtil.setDBKey(mContext, "yesterday", DateUtil.getNowDateMo());
		DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
		return true;
	}
}
