/*
 * Registers the device with the server through the "deviceCert.m" call and applies the policy it
 * sends back. request runs on an AsyncTask. It waits for a push token and, on newer Android, for
 * phone-state permission, and wipes the local DB when the customer has changed. It then sends
 * getParam's body. A "000" answer goes to requiredResultProc, which stores keys, flags and times,
 * resends pending reads and clicks, and starts or stops the MQTT service.
 */
package com.valtarel.sdk.api.request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.push.mqtt.MQTTService;
import com.valtarel.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends BaseRequest {
	public DeviceCert(Context context) {
		super(context);
	}


	/**
	 * sessCnt is fixed at "1". Building the body also writes to the DB: when a customer id is
	 * stored and selectLoginCheck is true, a LoginCheck row with the current date is inserted.
	 * Returns null if any put throws JSONException.
	 */
	public JSONObject getParam(JSONObject userData) {
		JSONObject jobj;
		try {
			jobj = new JSONObject();
			jobj.put("appKey", APMSUtil.getApplicationKey(mContext));
			jobj.put("uuid", PhoneState.getGlobalDeviceToken(mContext));
			jobj.put("pushToken", APMSUtil.getGCMToken(mContext));
			jobj.put("custId", APMSUtil.getCustId(mContext));
			jobj.put("appVer", PhoneState.getAppVersion(mContext)); // app 버전
			jobj.put("sdkVer", "1.0.2"); //sdk version
			jobj.put("os", "A"); //OS 플랫폼 구분('A':Android, 'I':Ios)
			jobj.put("osVer", PhoneState.getOsVersion()); // os 버전
			jobj.put("device", PhoneState.getDeviceName()); // device명
			jobj.put("sessCnt", "1"); // 세션 카운트 한 세션에서는 1
			
			// login check
			if(!StringUtil.isEmpty(APMSUtil.getCustId(mContext))){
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

	/**
	 * Each wait loop gives up after 15 rounds, and the request is sent whether or not the token or
	 * permission arrived. The Boolean result is read by no override here, so a caught exception
	 * shows only as a stack trace.
	 */
	public void request(final JSONObject userData, final APIManager.APICallback apiCallback) {
		new AsyncTask<String, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// custId is read once, before any waiting, and this value is what gets
					// compared with logined_cust_id below.
					String custId = APMSUtil.getCustId(mContext);
					int checkCnt = 0;
					// policy: 토큰이 취득될때까지 30초 대기
					while (checkCnt < 15) { // GCM 토큰이 없으면 취득될때까지 기다림 / 30초 적용
						if (StringUtil.isEmpty(APMSUtil
								.getGCMToken(mContext))
								|| "noToken".equals(APMSUtil
										.getGCMToken(mContext))) {
							try {
								CLog.i("deviceCert:pushToken is null, sleep(2000)");
								// The count rises before the sleep, so an interrupted sleep still
								// uses up one of the 15 rounds.
								checkCnt++;
								Thread.sleep(2000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}
					int ver = Build.VERSION.SDK_INT;
					// Only devices above API 22 poll for READ_PHONE_STATE, up to 15 rounds of 2 s
					// each.
					if (ver > Build.VERSION_CODES.LOLLIPOP_MR1) {
						checkCnt = 0;
						while (checkCnt < 15) {
							try {
								int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
								if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
									break;
								} else {
									CLog.i("deviceCert:UUID is null, sleep(2000)");
									checkCnt++;
									// The permission dialog is requested only on the first miss;
									// later rounds just wait. mContext is cast to Activity, so the
									// Context given to the constructor must be one.
									if (checkCnt == 1) {
										ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
									}
									Thread.sleep(2000L);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					if (StringUtil.isEmpty(APMSUtil
							.getGCMToken(mContext))) {
						CLog.i("DeviceCert:no push token");
						DataKeyUtil.setDBKey(mContext, "registration_id",
								"noToken");
					}
					
					if (!custId.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))) {
						CLog.i("DeviceCert:new user");
						// A customer other than the one last stored by a successful cert or login
						// clears all local tables before the call is made.
						mDB.deleteAll();
					}
					
					CLog.i("DeviceCert:validate ok");
					
					apiManager.call("deviceCert.m",
							getParam(userData), new APIManager.APICallback() {
								@Override
								public void response(String code,
										JSONObject json) {
									if ("000".equals(code)) {
										APMSUtil.setDeviceCertStatus(mContext,
												"devicecert_complete"); // 등록
										requiredResultProc(json);
									}
									// publishProgress passes every code, not only "000", to
									// onProgressUpdate, which AsyncTask runs on the main thread
									// and which forwards it to apiCallback.
									publishProgress(code, json);
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				if (apiCallback != null) {
					apiCallback.response((String) values[0],
							(JSONObject) values[1]);
				}
			}
		}.execute();

	}

	@SuppressLint("DefaultLocale")
	private boolean requiredResultProc(JSONObject json) {
		try {
			APMSUtil.setAppUserId(mContext, json.getString("appUserId")); // appUserId
			APMSUtil.setEncKey(mContext, json.getString("encKey")); // 암호화키

			// 라이선스 상태 처리
			if (json.has("license")) {
				APMSUtil.setLicenseFlag(mContext, json.getString("license")); // 라이선스 정책
				// 라이선스 상태가 'E'(만료), 'P'(정지)인 경우 서비스 종료
				if ("E".equals(APMSUtil.getLicenseFlag(mContext))
						|| "P".equals(APMSUtil.getLicenseFlag(mContext))) {
					mContext.stopService(new Intent(mContext,
							MQTTService.class));
				}
			}
			// SDK 강제 종료 Flag
			if (json.has("sdkHalt")) {
				APMSUtil.setSDKLockFlag(mContext, json.getString("sdkHalt")); // 강제 종료 플래그
				// 강제 종료 플래그가 'Y'인 경우 서비스 종료
				if ("Y".equals(APMSUtil.getSDKLockFlag(mContext))) {
					mContext.stopService(new Intent(mContext,
							MQTTService.class));
				}
			}
			// 트래킹 허용 플래그
			if (json.has("trackable")) {
				APMSUtil.setAppTrackFlag(mContext, json.getString("trackable")); 
			}
			// etq 시간
			String stime = json.getString("etqStart");
			String etime = json.getString("etqEnd");
			DataKeyUtil.setDBKey(mContext, "etq_start", stime);
			DataKeyUtil.setDBKey(mContext, "etq_end", etime);
			// 로그 수집 플래그
			DataKeyUtil.setDBKey(mContext, "api_log_flag", json.getString("collectApiLogFlag"));
			DataKeyUtil.setDBKey(mContext, "private_log_flag", json.getString("collectPrivateLogFlag"));
			// 로그인한 사람 아이디
			String custId = APMSUtil.getCustId(mContext);
			if (!StringUtil.isEmpty(custId)) {
				DataKeyUtil.setDBKey(mContext, "logined_cust_id", // 새로운 사람이 들어왔는지 확인할 아이디
						APMSUtil.getCustId(mContext));
			}
			
			// 메세지 처리
			String mflag = json.getString("msgFlag");
			String nflag = json.getString("notiFlag");
			String mkflag = json.getString("mktFlag");
			
			// Server flags are stored only where no local value exists, so a flag already saved on
			// the device wins.
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "msg_flag"))){
				DataKeyUtil.setDBKey(mContext, "msg_flag", mflag); // 메세지 플래그
			}
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "noti_flag"))){
				DataKeyUtil.setDBKey(mContext, "noti_flag", nflag); // 공지 플래그
			}
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "mkt_flag"))){
				DataKeyUtil.setDBKey(mContext, "mkt_flag", mkflag); // 마케팅 플래그
			}
			
			// Any stored flag that differs from the server value triggers SetConfig with the
			// stored values and the etq times.
			if(!DataKeyUtil.getDBKey(mContext, "msg_flag").equals(mflag) ||
					!DataKeyUtil.getDBKey(mContext, "noti_flag").equals(nflag) || 
					!DataKeyUtil.getDBKey(mContext, "mkt_flag").equals(mkflag)){
				// For example, stored msg_flag "N" against server msgFlag "Y" sends "N", the
				// stored noti and mkt flags and both etq times. The callback is null, so the
				// outcome is not checked.
				SetConfig sconfig = new SetConfig(mContext);
				sconfig.request(DataKeyUtil.getDBKey(mContext, "msg_flag"), DataKeyUtil.getDBKey(mContext, "noti_flag"),
						DataKeyUtil.getDBKey(mContext, "mkt_flag"), stime, etime, null);
			}
			
			// 대기 중인 read를 재전송한다.
			final JSONArray readArray = APMSUtil.arrayFromPrefs(mContext, "read_list");
			
			// read_list is cleared only on "000"; otherwise it stays in prefs and is read again on
			// the next successful cert.
			if(readArray.length() > 0){
				ReadMsg rmsg = new ReadMsg(mContext);
				rmsg.request(readArray, new APIManager.APICallback() {
					
					@Override
					public void response(String code, JSONObject json) {
						if("000".equals(code)){
							Prefs pres = new Prefs(mContext);
							pres.putString("read_list", "");
						}
						if("104".equals(code)){ // 형식이 맞지 않을 경우
							// Entries that are not JSONObjects are converted in place through
							// getReadParam, and the array is resent once. An entry that throws is
							// left unchanged.
							for(int i=0; i<readArray.length(); i++){
								try{
									if(readArray.get(i) instanceof JSONObject){
										// 이미 객체인 항목은 그대로 보낸다
									}else{
										readArray.put(i, APMSUtil.getReadParam(readArray.getString(i)));
									}
								}catch(JSONException e){
									e.printStackTrace();
								}
							}
							ReadMsg rmsg2 = new ReadMsg(mContext);
							rmsg2.request(readArray, new APIManager.APICallback() {
								
								@Override
								public void response(String code, JSONObject json) {
									if("000".equals(code)){
										Prefs pres = new Prefs(mContext);
										pres.putString("read_list", "");
									}
								}
							});
						}
					}
				});
			}else{
				CLog.i("readArray is null");
			}
			
			// 대기 중인 click를 재전송
			final JSONArray clickArray = APMSUtil.arrayFromPrefs(mContext, "click_list");
			// click_list is cleared only on "000". Unlike reads, no other code gets a second
			// attempt.
			if(clickArray.length() > 0){
				ClickMsg cmsg = new ClickMsg(mContext);
				cmsg.request(clickArray, new APIManager.APICallback() {
					
					@Override
					public void response(String code, JSONObject json) {
						if("000".equals(code)){
							Prefs pres = new Prefs(mContext);
							pres.putString("click_list", "");
						}
					}
				});
			}else{
				CLog.i("clickArray is null");
			}
			
			// 프라이빗 푸쉬 서비스 여부를 확인하여 사용일경우 프라이빗 서비스를 실행한다.
			if ("Y".equals(APMSUtil.getMQTTFlag(mContext))) {
				String flag = json.getString("privateFlag");
				DataKeyUtil.setDBKey(mContext, "private_flag", flag);
				
				if ("Y".equals(flag)) {
					String protocol = json.getString("privateProtocol");
					
					// 프로토콜이 변경됐는지 확인 후에 서버를 중단한다.
					String protocolTemp = "";
					
					try {
						URI uri = new URI(APMSUtil.getMQTTServerUrl(mContext));
						
						// The letter becomes a URI scheme: "T" gives "t" + "cp" = "tcp", "S" gives
						// "ssl", and any other letter leaves "", which matches no scheme. The
						// protocol is stored in both branches; the service is stopped only when
						// the stored URL's scheme differs.
						if(protocol.equals("T")) { // T:TCP, S:SSL
							protocolTemp = protocol.toLowerCase() + "cp";
						} else if (protocol.equals("S")) {
							protocolTemp = protocol.toLowerCase() + "sl";
						}

						if (uri.getScheme().equals(protocolTemp)) {
							DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
						}else{
							DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
							mContext.stopService(new Intent(mContext, MQTTService.class));
						}
					} catch (NullPointerException e) { // 값을 읽어오지 못한경우
						DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
					}
					
					Intent i = new Intent(mContext, RestartReceiver.class);
					mContext.sendBroadcast(i);
				} else {
					// 서비스 종료
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}
			
			// 로그 정책 생성
			if(!"N".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))
					|| !"N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"))){
				setCollectLog();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private void setCollectLog(){
		// When today is after yesterday, oneday_log is reset to "N"; an error from isDateAfter
		// counts as not after. CollectLog is sent only while oneday_log is not "N". An empty
		// yesterday is first set to today, and that date is sent.
		String beforeDate = DataKeyUtil.getDBKey(mContext, "yesterday");
		String today = DateUtil.getNowDateMo();
		boolean isAfter = false;
		try{
			isAfter = DateUtil.isDateAfter(beforeDate, today);
		}catch(Exception e){
			isAfter = false;
		}
		
		if(isAfter){
			DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
		}
		
		if(!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))){
			if(beforeDate.equals("")){
				beforeDate = DateUtil.getNowDateMo();
				DataKeyUtil.setDBKey(mContext, "yesterday", beforeDate);
			}
			CollectLog cl = new CollectLog(mContext);
			cl.request(beforeDate, null);
		}
	}
}
