/*
 * Sends the locally stored visit records, plus an optional new visit code, to the server in one
 * "visit.m" call, then deletes the sent rows once the server answers "000". getParam reads up to a
 * stored row limit, keeps the ids of the rows it read in mStrMaxIds and builds the JSON body.
 * request passes that body to apiManager, and its callback runs requiredResultProc. Because
 * mStrMaxIds is read only after the response, a second request started before the first one
 * answers replaces the ids the first callback will delete.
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

/**
 * [앱스피어 SDK] VISIT 요청 (visit)<br>
 */
public class Visit extends BaseRequest {

	/**
	 * Holds the row ids put into the last built body; it is empty when no rows were read, so
	 * nothing is deleted.
	 */
	String[] mStrMaxIds = null;

	public Visit(Context context) {
		super(context);
	}

	/**
	 * [Request] visit 형식
	 * <pre>
	 {
		"sessionId":"세션ID"
		, "params":[
				{"vCode":"방문코드", "vTime":"방문시간"}
				, ....
				, {"vCode":"방문코드", "vTime":"방문시간"}
		]
	 }
     </pre>
	 * @param viewCode
	 * @return
	 */
	private JSONObject getParam(String viewCode) {
		JSONArray mainJa = new JSONArray();
		JSONObject mainJs = new JSONObject();

		JSONObject subJs = new JSONObject();

		try {
		    // Integer.valueOf throws NumberFormatException if "sender_count" is not numeric; only
		    // JSONException is caught here, so that error reaches the catch in request and no call
		    // is made.
		    Cursor cursor = mDB.selectAllVisit(Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count")));
			cursor.moveToFirst();

			int iCount = cursor.getCount();
			mStrMaxIds = new String[iCount];

			if (iCount > 0) {
				for (int i = 0; i < iCount; i++) {
					com.valtarel.sdk.bean.Visit data = new com.valtarel.sdk.bean.Visit(cursor);
					mStrMaxIds[i] = data.id;

					subJs = new JSONObject();
					subJs.put("vTime", data.time);
					subJs.put("vCode", data.code);

					mainJa.put(subJs);

					cursor.moveToNext();
				}
			}
			cursor.close();

			// 방문코드가 있을때만
			if (!StringUtil.isEmpty(viewCode)) {
				subJs = new JSONObject();
				// This visit is stamped now and never stored, so it has no id in mStrMaxIds; if
				// the call fails it is not kept for a later retry.
				subJs.put("vTime", DateUtil.getNowDate());
				subJs.put("vCode", viewCode);

				mainJa.put(subJs);
			}

			mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id"));
			mainJs.put("params", mainJa);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mainJs;
	}

	/**
	 * [Request] 방문코드 수집
	 * @param viewCode
	 * @param apiCallback
	 */
	public void request(String viewCode, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("visit.m", getParam(viewCode), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					// visit
					if ("000".equals(code)) {
						// Only code "000" deletes rows; with any other code they stay in the table
						// and are sent again next time.
						requiredResultProc(json);
					}

					// The caller's callback runs for every code, after any deletion.
					if (apiCallback != null) apiCallback.response(code, json);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 방문코드 전송 후 처리
	 * 	- 전송 완료된 방문코드 DB상 삭제처리
	 * @param json
	 */
	private boolean requiredResultProc(JSONObject json) {
		if (!StringUtil.isEmptyArr(mStrMaxIds)) {
			for (int i = 0; i < mStrMaxIds.length; i++) {
				mDB.deleteVisit(mStrMaxIds[i]);
			}
		}
		return true;
	}
}
