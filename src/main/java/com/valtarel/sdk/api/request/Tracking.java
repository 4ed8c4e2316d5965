/*
 * Sends a tracking event with a GET request, after first resending events stored from earlier
 * failures. All of this runs in an AsyncTask's doInBackground. getParam builds the payload and
 * keeps it in mParamTemp. A failed send stores that payload in mTasDB for the next request. The
 * caller's callback receives the code and JSON through publishProgress and onProgressUpdate.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.EventTAS;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.common.util.TASUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracking extends BaseRequest {

	public Tracking(Context context) {
		super(context);
	}
	/**
	 * Belongs to this instance (one per request). Holds the payload built, which the failure path
	 * saves.
	 */
	private JSONObject mParamTemp = null;
	/**
	 * mContext may be any Context (an Activity, or DataSenderService for ssEnd). Returns null on
	 * any JSONException.
	 */
	private JSONObject getParam(String type, JSONObject data) {
		// Any exception other than JSONException, such as a null data, is not caught here and
		// reaches request's catch.
		try {
			JSONObject json = new JSONObject();
			json.put("sid", "tas");
			json.put("p", "a");
			json.put("ts", String.valueOf(System.currentTimeMillis()));
			json.put("t", type);
			json.put("maId", APMSUtil.getUUID(mContext));
			json.put("ssId", TASUtil.getSSID());
			json.put("cw", String.valueOf(PhoneState.getDeviceSize(mContext)[0]));
			json.put("ch", String.valueOf(PhoneState.getDeviceSize(mContext)[1]));
			json.put("key", TASUtil.getChannelKey(mContext));
			json.put("userId", DataKeyUtil.getDBKey(mContext, "user_id")); // 앱의 사용자 ID

			JSONObject sys = new JSONObject();
			try {
				sys.put("appVer", PhoneState.getAppVersion(mContext));
				sys.put("os", "Android " + PhoneState.getOsVersion());
				sys.put("device", PhoneState.getDeviceName());
				sys.put("carrierName", TASUtil.getOperatorName(mContext));
				sys.put("locale", TASUtil.getLocale(mContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// system and data are sent as JSON text strings, not as nested objects.
			json.put("system", sys.toString());
			json.put("data", data.toString());

			// A "view" event needs data to contain pageName. Without it, getString throws and null
			// is returned.
			if("view".equals(type)) {
				JSONObject mainJson = new JSONObject();
				JSONObject currPage = new JSONObject();
				currPage.put("pathname", data.getString("pageName"));
				currPage.put("timestamp", System.currentTimeMillis());
				JSONObject lastPage = null;
				// Read before being replaced below, so each view reports the page before it.
				// Example: views A then B, and B's lastPage is A's currPage. The first view gets
				// an empty lastPage.
				String savedLastPage = DataKeyUtil.getDBKey(mContext, "page_view_last");
				if(StringUtil.isEmpty(savedLastPage)) {
					lastPage = new JSONObject();
				} else {
					lastPage = new JSONObject(savedLastPage);
				}

				mainJson.put("currPage", currPage);
				mainJson.put("lastPage", lastPage);
				mainJson.put("pagename", data.getString("pageName")); // 페이지 이름
				mainJson.put("pagetitle", data.getString("pageName"));
				mainJson.put("hostname", "app://"+mContext.getPackageName()); // 앱 패키지명
				if(!StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "push_msg_id"))) {
					mainJson.put("inflowId", DataKeyUtil.getDBKey(mContext, "push_msg_id"));
				}

				// Stored before the send, so the next view's lastPage is this page even if the
				// send fails.
				DataKeyUtil.setDBKey(mContext, "page_view_last", currPage.toString());

				json.put("pageInfo", mainJson.toString());
			}

			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void request(final String type, final JSONObject data, final APIManager.APICallback apiCallback) {
		new AsyncTask<String, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try{
					String url = TASUtil.getServerUrl(mContext) + TASUtil.getImageName(mContext);
					// Each stored failed event is resent before the new event.
					Cursor c =  mTasDB.selectAllRow();

					c.moveToFirst();
					if(c.getCount() > 0) {
						for (int i = 0 ; i < c.getCount(); i++) {
							// 저장된 이벤트 재전송: 행을 지우고 보내며, 실패 시 다시 저장
							final EventTAS event = new EventTAS(c);
							// The row is deleted before sending and reinserted when the response
							// code is not "000". A failing event therefore stays stored for the
							// next attempt instead of being duplicated.
							mTasDB.deleteEvent(event.id);
							new APIManager(mContext).callGET(url, new JSONObject(event.value), new APIManager.APICallback() {
								@Override
								public void response(String code, JSONObject json) {
									if(!"000".equals(code)) mTasDB.insertEventValue(event);
								}
							});
							c.moveToNext();
						}
					}
					c.close();

					// Kept per instance so the failure callback can save the exact payload that
					// was sent.
					mParamTemp = getParam(type ,data);
					apiManager.callGET(url,  mParamTemp, new APIManager.APICallback() {
						@Override
						public void response(String code, JSONObject json) {
							if("000".equals(code)){
								requiredResultProc(json);
							} else {
								// 전송 실패 시 이벤트를 DB에 저장
								EventTAS failedEvent = new EventTAS();
								failedEvent.key = type;
								failedEvent.value = mParamTemp.toString();

								mTasDB.insertEventValue(failedEvent);
							}
							// Forwards the result to onProgressUpdate, which calls the caller's
							// callback.
							publishProgress(code,json);
						}
					});
				}catch (Exception e){
					e.printStackTrace();
					return false;
				}

				return true;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				if(apiCallback != null) apiCallback.response((String)values[0], (JSONObject)values[1]);
			}
		}.execute();
	}
	private boolean requiredResultProc(JSONObject json) {
		return false;
	}
}
