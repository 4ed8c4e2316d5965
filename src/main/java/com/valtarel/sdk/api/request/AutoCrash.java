/*
 * Reports uncaught exceptions to the tracking API as "err" events. The constructor captures the
 * default uncaught-exception handler in place at that moment. uncaughtException sends a report
 * built from app, device, network, battery and stack-trace data, then passes the same thread and
 * throwable to the captured handler. request can also be called directly with another errType. The
 * reply is never applied, since requiredResultProc does nothing and returns false.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.os.Build;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.TASUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoCrash extends BaseRequest implements Thread.UncaughtExceptionHandler {
	private static JSONObject mParamTemp = null;

	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = null;

	public AutoCrash(Context context) {
		super(context);

		// Captured once here; uncaughtException forwards to this handler after queuing its report.
		mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/*
	 * Reports the crash, then hands it on to the previous default handler.
	 */
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// The callback ignores the result, and the hand-off on the next line does not depend on
		// it.
		request(ex, "crash", new APIManager.APICallback() {
			public void response(String code, JSONObject json) {
			}
		});

		mUncaughtExceptionHandler.uncaughtException(thread, ex);
	}

	/**************************************************
	 * 
	 * PARAM
	 * 
	 **************************************************/
	private JSONObject getParam(Throwable ex, String errType) {
		try {
			JSONObject json = new JSONObject();

			json.put("versionName", 	PhoneState.getAppVersion(mContext));
			json.put("versionCode", 	PhoneState.getAppVersionCode(mContext));
			// network is left out when neither WiFi nor 3G is reported.
			if(PhoneState.getWifiState(mContext)){
				json.put("network", 	"WIFI");
			} else if(PhoneState.get3GState(mContext)) {
				json.put("network", 	"3G/LTE");
			}
			json.put("osVer", 			PhoneState.getOsVersion());
			json.put("device", 			PhoneState.getDeviceName());
			json.put("Telecom", 		TASUtil.getOperatorName(mContext));
			json.put("locale", 			TASUtil.getLocale(mContext));
			json.put("board", 			TASUtil.getBoardName());
			json.put("brand", 			TASUtil.getBrandName());
			json.put("apilevel", 		Build.VERSION.SDK_INT);
			json.put("date", 			DateUtil.getMillisecondsToDate(System.currentTimeMillis()));
			json.put("batteryPer",		TASUtil.getBatteryPercentage(mContext));
			json.put("batteryStatus", 	TASUtil.getBatteryType(mContext));
			
			// errorTitle is the throwable's toString. errorContext repeats it and adds every stack
			// frame.
			json.put("errorTitle", 		ex.toString());
			json.put("errorContext", 	getStackTrace(ex));
			json.put("errType", 		errType);

			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException, so callers get null instead of a partial object.
		return null;
	}

	/**************************************************
	 * 
	 * REQUEST
	 * 
	 **************************************************/
	public void request(final Throwable ex, String errType, final APIManager.APICallback apiCallback) {
		try {
			 // Only exceptions thrown while building or sending the report are caught, and they
			 // are just printed.
			 new Tracking(mContext).request("err", getParam(ex, errType),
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
		return false;
	}

	/**************************************************
	 * 
	 * GET STACK TRACE
	 * 
	 **************************************************/
	private String getStackTrace(Throwable ex) {
		// Example: an exception with two frames yields three lines, the toString text and then
		// each frame on its own line. Causes and suppressed exceptions are not included.
		StackTraceElement[] frames = ex.getStackTrace();
		StringBuffer report = new StringBuffer(ex.toString());
		
		for (int i = 0; i < frames.length; i++) {
			report.append("\n");
			report.append(frames[i].toString());
		}

		return report.toString();
	}
}
