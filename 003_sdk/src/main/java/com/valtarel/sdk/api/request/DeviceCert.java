/*
 * Registers the device with the server through "deviceCert.m" on a dedicated HandlerThread, then
 * applies the reply to locally stored settings. request may start a location lookup, creates
 * DeviceCertHandler (its thread starts in the constructor), binds a Handler to that looper with
 * initLooper, and posts NEXT_CERT. onCert clears the database when the customer id changed, makes
 * sure a device UUID and push token exist, and sends the getParam body. On code "000"
 * requiredResultProc stores ids, keys and flags, stops the MQTT service for deny, license or halt
 * states, resends queued read and click reports, and may start log collection. The caller's
 * callback gets every response code, and the looper quits once onCert returns.
 */
package com.valtarel.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.push.GetFCMInstanceID;
import com.valtarel.sdk.push.mqtt.MQTTService;
import com.valtarel.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends BaseRequest{

	/**
	 * Upper bound on onToken's polling loop; each pass sleeps 2 seconds, so the wait tops out at
	 * about 15 × 2 = 30 seconds.
	 */
	public static final int CHECK_MAX_COUNT = 15;

	public DeviceCert(Context context) {
		super(context);
	}

	/**************************************************
	 *
	 * PARAM
	 *
	 **************************************************/
	public JSONObject getParam(JSONObject userData) {
		// Returns null if any put throws JSONException. sdkVer is fixed here and sessCnt is always
		// "1".
		try {
			JSONObject jobj = new JSONObject();

			jobj.put("appKey", 	APMSUtil.getApplicationKey(mContext));
			jobj.put("uuid", APMSUtil.getUUID(mContext));
			jobj.put("pushToken", APMSUtil.getGCMToken(mContext));
			jobj.put("custId", APMSUtil.getCustId(mContext));
			jobj.put("appVer", PhoneState.getAppVersion(mContext));
			jobj.put("sdkVer", "2.2.6");
			jobj.put("os", "A");
			jobj.put("osVer", PhoneState.getOsVersion());
			jobj.put("device", PhoneState.getDeviceName());
			jobj.put("sessCnt", "1");

			// loginCheck is "Y" only when a customer id is set and selectLoginCheck is true for
			// it. In that case a LoginCheck row dated now is also inserted, so building the body
			// writes to the database.
			if(!(StringUtil.isEmpty(APMSUtil.getCustId(mContext)))){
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
			}else{
				jobj.put("loginCheck", "N");
			}

			// userData is nested under "userData" only when non-null, so the key is absent
			// otherwise.
			if (userData != null) {
				jobj.put("userData", userData);
			}

			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();

			return null;
		}
	}

	/**************************************************
	 *
	 * REQUEST
	 *
	 **************************************************/
	public void request(final JSONObject userData, final APIManager.APICallback apiCallback) {
		CLog.i("lat DeviceCert:request");
		//gps사용시
		if("Y".equals(ProPertiesFileUtil.getString(mContext,"use_location"))){
			GetLocation location = new GetLocation(mContext);
			location.request();
		}

		// The constructor already started the thread, so getLooper inside initLooper has a looper
		// to return. initLooper must run before reqCert because reqCert posts through mHandler.
		DeviceCertHandler deviceCert = new DeviceCertHandler("DeviceCert:request", apiCallback);

		deviceCert.initLooper();
		deviceCert.reqCert(userData);
	}

	/**
	 * Any exception, including JSONException from getString on a missing key such as encKey,
	 * etqStart, msgFlag or privateFlag, skips the remaining steps and returns false. Steps already
	 * applied stay stored.
	 */
	@SuppressLint("DefaultLocale")
	private boolean requiredResultProc(JSONObject json) {
		try {
			APMSUtil.setAppUserId(mContext,json.getString("appUserId"));
			APMSUtil.setEncKey(mContext,json.getString("encKey"));

			// appDeny is stored whatever its value. Only "Y" stops the MQTT service.
			if (json.has("appDeny")) {
				APMSUtil.setAppDenyFlag(mContext,json.getString("appDeny"));

				if ("Y".equals(json.getString("appDeny"))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			// License "E" or "P" stops the MQTT service, and "A" clears license_yesterday. Any
			// other value is only stored.
			if (json.has("license")) {
				APMSUtil.setLicenseFlag(mContext,json.getString("license"));

				if ("E".equals(APMSUtil.getLicenseFlag(mContext))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				} else if ("P".equals(APMSUtil.getLicenseFlag(mContext))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				} else if ("A".equals(APMSUtil.getLicenseFlag(mContext))) {
					DataKeyUtil.setDBKey(mContext, "license_yesterday", "");
				}
			}

			if (json.has("sdkHalt")) {
				APMSUtil.setSDKLockFlag(mContext, json.getString("sdkHalt"));

				if ("Y".equals(APMSUtil.getSDKLockFlag(mContext))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			if (json.has("trackable")) {
				APMSUtil.setAppTrackFlag(mContext,json.getString("trackable"));
			}

			// The quiet-time start and end are stored, and they are also passed to SetConfig
			// below.
			String stime = json.getString("etqStart");
			String etime = json.getString("etqEnd");

			DataKeyUtil.setDBKey(mContext, "etq_start", stime);
			DataKeyUtil.setDBKey(mContext, "etq_end", etime);

			DataKeyUtil.setDBKey(mContext, "api_log_flag", json.getString("collectApiLogFlag"));
			DataKeyUtil.setDBKey(mContext, "private_log_flag", json.getString("collectPrivateLogFlag"));

			String custId = APMSUtil.getCustId(mContext);

			// logined_cust_id is what onCert compares against on the next run to decide whether
			// the local database belongs to another user.
			if(!StringUtil.isEmpty(custId)) {
				DataKeyUtil.setDBKey(mContext, "logined_cust_id", APMSUtil.getCustId(mContext));
			}
			String mflag = json.getString("msgFlag");
			String nflag = json.getString("notiFlag");
			String mkflag= json.getString("mktFlag");

			// Stored flags take the server value only while they are empty. If any stored flag
			// then differs from the server's, SetConfig is sent the stored flags and the times.
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "msg_flag"))){
				DataKeyUtil.setDBKey(mContext, "msg_flag", mflag);
			}
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "noti_flag"))){
				DataKeyUtil.setDBKey(mContext, "noti_flag",	nflag);
			}
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "mkt_flag"))){
				DataKeyUtil.setDBKey(mContext, "mkt_flag", mkflag);
			}

			// Example: stored msg_flag is "N" and the server sends "Y"; the first equals fails, so
			// SetConfig is sent "N" with the server's etqStart and etqEnd.
			if(DataKeyUtil.getDBKey(mContext, "msg_flag").equals(mflag) && DataKeyUtil.getDBKey(mContext, "noti_flag").equals(nflag) && DataKeyUtil.getDBKey(mContext, "mkt_flag").equals(mkflag)){

			} else {
				SetConfig setConfig = new SetConfig(mContext);
				setConfig.request(DataKeyUtil.getDBKey(mContext, "msg_flag"), DataKeyUtil.getDBKey(mContext, "noti_flag"),
						DataKeyUtil.getDBKey(mContext, "mkt_flag"),	stime,etime,null);
			}

			// Queued read reports are resent. "000" clears read_list. "104" rewrites non-object
			// entries through getReadParam and retries once, and that retry clears the list only
			// on "000".
			JSONArray readArray = APMSUtil.arrayFromPrefs(mContext, "read_list");

			if(readArray.length() > 0) {
				new ReadMsg(mContext).request(readArray, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {
						if ("000".equals(code)) {
							new Prefs(mContext).putString("read_list", "");
						}
						if("104".equals(code)){
							// readArray is the same array captured by the callback, so entries are
							// replaced in place before the retry sends it.
							for(int i =0; i < readArray.length(); i++){
								try {
									if(!(readArray.get(i) instanceof JSONObject)){
										readArray.put(i,APMSUtil.getReadParam(readArray.getString(i)));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							new ReadMsg(mContext).request(readArray, new APIManager.APICallback() {
								@Override
								public void response(String code, JSONObject json) {
									if ("000".equals(code)) {
										new Prefs(mContext).putString("read_list", "");
									}
								}
							});
						}
					}
				});
			}else{
				CLog.i("readArray is null");
			}

			// Queued click reports are cleared only on "000"; otherwise click_list stays for the
			// next certification.
			JSONArray clickArray = APMSUtil.arrayFromPrefs(mContext, "click_list");
			if(clickArray.length() > 0) {

				new ClickMsg(mContext).request(clickArray, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {
						if ("000".equals(code)) {
							new Prefs(mContext).putString("click_list", "");
						}
					}
				});
			}else{
				CLog.i("clickArray is null");
			}

			// Private-channel settings are applied only when the MQTT flag is "Y". private_flag is
			// stored before any protocol handling.
			if ("Y".equals(APMSUtil.getMQTTFlag(mContext))) {
				String flag = json.getString("privateFlag");
				DataKeyUtil.setDBKey(mContext, "private_flag", flag);

				if ("Y".equals(flag)) {
					String protocol = json.getString("privateProtocol");
					String protocolTemp = "";

					try {
						URI uri = new URI(APMSUtil.getMQTTServerUrl(mContext));

						if(protocol.equals("T")){
							protocolTemp = protocol.toLowerCase() + "cp";
						} else if(protocol.equals("S")){
							protocolTemp = protocol.toLowerCase() + "sl";
						}

						if (uri.getScheme().equals(protocolTemp)) {
							DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
						} else {
							DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
							mContext.stopService(new Intent(mContext, MQTTService.class));
						}
					} catch (NullPointerException e) {
						// Reached when the URL or its scheme is null; the protocol is stored
						// without stopping the service.
						DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
					}

					// Below API 23 an "MQTT.START" broadcast goes to RestartReceiver.
					int device = Build.VERSION.SDK_INT;

					CLog.d("Device build version: " +device + ", Release version: " + Build.VERSION.RELEASE);
					if (device < Build.VERSION_CODES.M) {                //M미만 버전에서는 restart 준비
						if (device < Build.VERSION_CODES.M) {
							Intent intent = new Intent(mContext, RestartReceiver.class);
							intent.setAction("MQTT.START");

							mContext.sendBroadcast(intent);
						}
					}

				} else {
					// Any privateFlag other than "Y" stops the MQTT service.
					mContext.stopService(new Intent(mContext, MQTTService.class));				}
			}

			// setCollectLog runs unless api_log_flag and private_log_flag are both "N".
			boolean isAllAgree = (("N").equals(DataKeyUtil.getDBKey(mContext, "api_log_flag")) && "N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag")));
			if (!isAllAgree) {
				setCollectLog();
			}

		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void setCollectLog() {
		// If stored "yesterday" is after today by DateUtil.isDateAfter, oneday_log is reset to
		// "N", and that skips the request below on this run. A comparison that throws counts as
		// not after.
		boolean isAfter = false;
		String beforeDate = DataKeyUtil.getDBKey(mContext, "yesterday");
		String today = DateUtil.getNowDateMo();

		try {
			isAfter = DateUtil.isDateAfter(beforeDate, today);
		} catch (Exception e) {
			isAfter = false;
		}

		if (isAfter) {
			DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
		}

		// Sends CollectLog from beforeDate unless oneday_log is "N". When "yesterday" is empty it
		// is first set to today, and that value is what gets sent.
		if (!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))) {
			if (beforeDate.equals(""))  {
				beforeDate = DateUtil.getNowDateMo();
				DataKeyUtil.setDBKey(mContext, "yesterday", beforeDate);
			}
			new CollectLog(mContext).request(beforeDate, null);
		}
	}

	/**
	 * A one-shot worker thread. Each handled message returns a follow-up message that is either
	 * posted back to the same handler or, when its what is EXIT_AND_ERRORLOG, ends the thread.
	 */
	private class DeviceCertHandler extends HandlerThread implements Handler.Callback {

		/** ORDER **/
		private static final int CHECK_TOKEN 		= 1;
		private static final int NEXT_CERT 			= 3;
		/**
		 * Any message returned with this what makes handleMessage quit the looper instead of
		 * reposting.
		 */
		private static final int EXIT_AND_ERRORLOG 	= 5;

		/** HANDLER **/
		private Handler mHandler;

		/** CALLBACK **/
		private final APIManager.APICallback API_CALL_BACK;


		public DeviceCertHandler(String name, APIManager.APICallback callback) {
			super(name);
			API_CALL_BACK = callback;
			start();
		}


		@Override
		public boolean handleMessage(Message msg) {
			// onToken returns a new Message whose what stays 0 unless interrupted. That message is
			// posted back, falls into default and becomes the exit. NEXT_CERT exits at once
			// because onCert always returns EXIT_AND_ERRORLOG.
			Message message = new Message();

			switch (msg.what) {
				case CHECK_TOKEN:
					message = onToken(msg.obj != null? (JSONObject)msg.obj : null, CHECK_TOKEN);
					break;
				case NEXT_CERT:
					message = onCert(msg.obj != null? (JSONObject) msg.obj : null);
					break;
				default:
					if(message != null && message.obj != null) {
						CLog.e(message.obj.toString());
					}

					message.what = EXIT_AND_ERRORLOG;
					break;
			}

			// Reposting keeps the chain on this thread, and quitting is the only way the thread
			// ends.
			if(message.what != EXIT_AND_ERRORLOG && message != null) {
				mHandler.sendMessage(message);
			} else {
				deposeLooper();
			}
			return false;
		}

		/**
		 * Posts the given type code with userData as obj, so handleMessage chooses the step.
		 */
		public void reqToken(JSONObject userData, int type) {
			Message msg = mHandler.obtainMessage(type);
			msg.obj = userData;
			msg.sendToTarget();
		}

		public void reqCert(JSONObject userData) {
			Message msg = mHandler.obtainMessage(NEXT_CERT);
			msg.obj = userData;
			msg.sendToTarget();
		}

		private Message onCert(JSONObject userData) {
			Message msg = new Message();
			msg.what = EXIT_AND_ERRORLOG;

			String custId = APMSUtil.getCustId(mContext);
			// A customer id that differs from logined_cust_id deletes every local record through
			// mDB.deleteAll before registering.
			if(!custId.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))){
				CLog.i("DeviceCert:new user");
				mDB.deleteAll();
			}

			// The result is true when a new UUID was created and false when one already existed,
			// which is only logged here.
			boolean isNExistsUUID = PhoneState.createDeviceToken(mContext);
			CLog.i("Device Cert request get UUID : " + ((isNExistsUUID)? "Created" : "Exists"));

			// After refreshToken the token is read again. If it is still empty, registration_id is
			// set to "noToken", which onToken treats the same as empty.
			if (StringUtil.isEmpty(APMSUtil.getGCMToken(mContext))) {
				CLog.i("DeviceCert:no push token");
				GetFCMInstanceID.refreshToken(mContext);

				String token = APMSUtil.getGCMToken(mContext);

				if(!StringUtil.isEmpty(token)) {
					APMSUtil.setGCMToken(mContext,token);
				} else {
					DataKeyUtil.setDBKey(mContext, "registration_id", "noToken");
				}
			}

			try {
				// The status is set to devicecert_complete and the reply applied only on "000".
				// API_CALL_BACK is called for every code when it is set.
				apiManager.call("deviceCert.m", getParam(userData),
						new APIManager.APICallback() {
							@Override
							public void response(String code, JSONObject json) {
								if ("000".equals(code)) {
									APMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
									requiredResultProc(json);
								}
								if (API_CALL_BACK != null) {
									API_CALL_BACK.response(code, json);
								}
							}
						});
			} catch (Exception e) {
				msg.obj = e.getMessage();
			}
			finally {
				// the exit message is returned whatever was thrown
				return msg;
			}
		}

		/**
		 * Polls at most CHECK_MAX_COUNT times while the token is empty or "noToken", and stops
		 * early once a real token appears. An interrupt marks the message for exit, but the loop
		 * keeps going.
		 */
		private Message onToken(JSONObject userData, int type) {
			Message message = new Message();

			for (int checkCnt = 0; checkCnt < CHECK_MAX_COUNT; checkCnt++) {
				if (StringUtil.isEmpty(APMSUtil.getGCMToken(mContext)) || "noToken".equals(APMSUtil.getGCMToken(mContext))) {
					message = delay(message);
				} else {
					break;
				}
			}

			return message;
		}

		/**
		 * Blocks this handler thread for 2 seconds. On interrupt the message carries the error
		 * text and the exit code.
		 */
		private Message delay(Message message) {
			try {
				CLog.d("Token null");
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
				message.obj = e.getMessage();
				message.what = EXIT_AND_ERRORLOG;
			}

			return message;
		}

		/**
		 * Takes the caller's accuracy, requires speed, allows cost, asks for high power and needs
		 * no altitude or bearing.
		 */
		public Criteria getCriteria(int nAccuracy ) {
			Criteria criteria = new Criteria();

			criteria.setAccuracy(nAccuracy);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);

			return criteria;
		}

		/**
		 * getLooper waits until the started thread has prepared its looper, so mHandler always
		 * runs handleMessage on this thread.
		 */
		public void initLooper() {
			mHandler = new Handler(getLooper(), this);
		}

		/**
		 * Quitting the looper discards any messages still queued, so nothing posted after the exit
		 * runs.
		 */
		private void deposeLooper() {
			mHandler.removeCallbacks(this);
			mHandler.getLooper().quit();
		}
	}
}
