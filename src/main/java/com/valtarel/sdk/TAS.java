package com.valtarel.sdk;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.api.request.AutoCrash;
import com.valtarel.sdk.api.request.SessionEnd;
import com.valtarel.sdk.api.request.SessionStart;
import com.valtarel.sdk.api.request.Tracking;
import com.valtarel.sdk.common.security.Base64;
import com.valtarel.sdk.common.security.Seed;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataIDUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.common.util.TASUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that wraps the tracking calls. Creating it the first time starts a
 * session and installs the crash handler. clear() drops it so the next getInstance() starts a new
 * session.
 */
public class TAS implements IAPMSConsts {
	private static TAS instanceTAS = null;
	private Context mCon = null;

	private static final String STR_KEY_CSV = "-";
	private static final String STR_ID_DB_TABLE = "DB_TAS_TABLE"; // 회원 테이블
	private static final int NUM_KEY_SIZE = 16; // 암호화를 위한 KEY size (seed 암호화 Block size:16 byte 고정)

	// 생성자
	private TAS(Context context) {
		CLog.i("Version:1.0.0,UpdateDate:201709221005");
	}

	public static TAS getInstance(Context context) {
		if (instanceTAS == null) {
			instanceTAS = new TAS(context);
			// Gets the caller's context directly, because mCon is only assigned further down.
			instanceTAS.startSession(context);
			// Replaces any default uncaught-exception handler already set. This runs only when a
			// new instance is created, so it runs again after clear().
			Thread.setDefaultUncaughtExceptionHandler(new AutoCrash(context));
		}
		// Runs on every call, so every later request uses the most recently passed context.
		instanceTAS.setmContext(context);
		return instanceTAS;
	}

	public static void clear(Context context) {
		// The push id is reset even when no instance exists.
		DataKeyUtil.setDBKey(context, "push_msg_id", "");

		if (instanceTAS != null) {
			// SessionEnd uses the last context given to getInstance(). The instance is dropped
			// afterwards so the next getInstance() sends a new SessionStart.
			instanceTAS.endSession();
		}
		instanceTAS = null;
	}

	//----------------------------------------------------------
	// SESSION 관련
	//----------------------------------------------------------
	// 인스턴스 최초 생성 시 request session_start
	private void startSession(Context con) {
		CLog.i("SessionStart()");
		new SessionStart(con).request(new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
			}
		});
	}


	// clear 시 request session_end 호출
	private void endSession() {
		CLog.i("SessionEnd()");
		new SessionEnd(mCon).request(new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
			}
		});
	}

	/**
	 * 단말 시스템 데이터 업로드 호출 파라미터
	 * type(String) : 호출타입 (static) - sys
	 * appVer(String) : 앱 버전코드(1.2.3)
	 * versionCode(integer) : 앱 버전코드(사용자 지정 int)
	 * os(String) : 기기 OS정보(예 Android 6.0)
	 * device(String) : 기기 모델명(예 SM-G570M)
	 * carrierName(String) : 통신사 정보(예 KT)
	 * locale(String) : 기기 언어설정(예 ko)
	 * package(String) : App패키지명
	 * action(String) : 설치,업데이트 경우에는 - install, update
	 */
	@Deprecated
	private void setSystemCall(Context con) {
		CLog.i("SystemCall()");

		JSONObject json = new JSONObject();
		Boolean state = false;

		// The same "app_first_start" flag gates identifyUser(). It counts as a first run when it
		// is empty or "N".
		String firstStart = DataKeyUtil.getDBKey(con, "app_first_start");
		String oldData = DataKeyUtil.getDBKey(con, "app_system_data");

		try {
			json.put("type", "sys"); // sys =  systemdata
			json.put("appVer", PhoneState.getAppVersion(con));		// appVer(String) : 앱 버전코드(1.2.3)
			json.put("versionCode", PhoneState.getAppVersionCode(con));	// versionCode(integer) : 앱 버전코드(사용자 지정 int)
			json.put("os", "Android "+PhoneState.getOsVersion());				// os(String) : 기기 OS정보(예 Android 6.0)
			json.put("device", PhoneState.getDeviceName());				// device(String) : 기기 모델명(예 SM-G570M)
			json.put("carrierName", TASUtil.getOperatorName(con));	// carrierName(String) : 통신사 정보(예 KT)
			json.put("locale", TASUtil.getLocale(con));				// locale(String) : 기기 언어설정(예 ko)
			json.put("package", con.getPackageName());											// package(String) : App패키지명


			// 설치일 경우 설치 데이터를 저장
			if (StringUtil.isEmpty(firstStart) || "N".equals(firstStart)) {
				// The snapshot is saved before "action" is added, so the next run can compare the
				// stored string with a freshly built JSON.
				DataKeyUtil.setDBKey(con, "app_system_data", json.toString());
				json.put("action", "install"); 	// install, update
				state = true;
				// 업데이트일경우 - 정보를 비교하고 업데이트 한다. (예:버전 변경 등)
			} else {
				// Any change in a field (version, carrier, locale, ...) produces an "update". The
				// snapshot is overwritten right away.
				if(false==(oldData.equals(json.toString())))  {
					DataKeyUtil.setDBKey(con, "app_system_data", json.toString());
					json.put("action", "update"); // install, update
					state = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Nothing is sent when the stored snapshot is unchanged.
		if (true==state) {
			new Tracking(con).request("sys", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		}
	}


	private void setmContext(Context context) {
		this.mCon = context;
	}


	public void setChannelKeys(String channelKey) {
		TASUtil.setChannelKey(mCon, channelKey);
	}

	public String getChannelKeys() {
		return TASUtil.getChannelKey(mCon);
	}
	//-------------------------------------------------------------------------
	// 회원 등록
	//-------------------------------------------------------------------------


	/*
	 	회원아이디를 저장하고, 최초실행이거나 회원정보가 변경된 경우
	 	email/phone/data1~data5 값을 seed 암호화하여 prop 로그로 전송한다.
	 	신규 회원아이디일 경우 join 이벤트를 보내고, login 이벤트를 보낸다.
	 */
	public void identifyUser(String userId, JSONObject userProp) {

		CLog.i("identifyUser()");

		if(userId == null) {
			CLog.d("User ID is null");
			return;
		}
		if(userId.trim().isEmpty()) {
			CLog.d("User ID is enpty");
			return;
		}

		// The id is stored even when nothing is sent below.
		DataKeyUtil.setDBKey(mCon, "user_id", userId);// 회원아이디 저장

		// 최초실행 아닐경우 update
		String firstStart = DataKeyUtil.getDBKey(mCon, "app_first_start");
		String savedUserData = DataKeyUtil.getDBKey(mCon, "user_data");

		// The raw props are compared before encryption. Props are sent on a first run or whenever
		// they differ from the stored "user_data".
		if (StringUtil.isEmpty(firstStart) || "N".equals(firstStart) || !savedUserData.equals(userProp.toString())) {
			DataKeyUtil.setDBKey(mCon, "user_data", userProp.toString());// 비교용 회원정보 저장 (암호화 전)

			String encodedValue ="";
			try {
				if(userProp.has("email")) {
					encodedValue = getEncodedData(userProp.get("email").toString());
					// Overwrites the caller's JSONObject in place, so after this call it holds
					// ciphertext instead of the original values.
					userProp.put("email",encodedValue);
				}if(userProp.has("phone")) {
					encodedValue = getEncodedData(userProp.get("phone").toString());
					userProp.put("phone",encodedValue);
				}if(userProp.has("data1")) {
					encodedValue = getEncodedData(userProp.get("data1").toString());
					userProp.put("data1",encodedValue);
				}if(userProp.has("data2")) {
					encodedValue = getEncodedData(userProp.get("data2").toString());
					userProp.put("data2",encodedValue);
				}if(userProp.has("data3")) {
					encodedValue = getEncodedData(userProp.get("data3").toString());
					userProp.put("data3",encodedValue);
				}if(userProp.has("data4")) {
					encodedValue = getEncodedData(userProp.get("data4").toString());
					userProp.put("data4",encodedValue);
				}if(userProp.has("data5")) {
					encodedValue = getEncodedData(userProp.get("data5").toString());
					userProp.put("data5",encodedValue);
				}
				//암호화 상태값 추가
				userProp.put("enc", "seed");
			} catch (Exception e) {
				e.printStackTrace();
			}

			new Tracking(mCon).request("prop", userProp, new APIManager.APICallback() {
				@Override // 응답 시 최초실행 완료로 저장
				public void response(String code, JSONObject json) {
					// Any response marks the first run as done, whatever the code.
					DataKeyUtil.setDBKey(mCon, "app_first_start", "Y");
				}
			});

			//가입유저 추가
			boolean state = !DataIDUtil.getDBIDExist(mCon, userId);
			// "join" is sent only once per id in the local id store. "login" follows every time
			// props are sent.
			if (state) {
				DataIDUtil.addDBID(mCon, userId);
				requestJoinUserEvent(userId);
			}
			//로그인 이벤트로그
			logLoginEvent(userId);
		}
	}

	//회원정보 암호화 SEED (채널키 앞 16자리를 키로 사용)
	private String getEncodedData(String strValueData) {
		// A null value yields "" and no encryption takes place.
		if (strValueData == null) return "";
		// Hyphens are removed before the key is cut. For example, "ab-cd..." becomes "abcd...",
		// and its first 16 characters become the key.
		String strAppKey = TASUtil.getChannelKey(mCon).replace(STR_KEY_CSV, "");

		if (strAppKey == null|| strAppKey.isEmpty()) {
			return "";
		}	else {
			// 암호화를 위한 키지정
			strAppKey = strAppKey.substring(0, NUM_KEY_SIZE);
			// Uses the platform default charset. 16 ASCII characters give the 16-byte key SEED
			// needs.
			byte[] byteAppKey = strAppKey.getBytes();
			// If encryption throws, this empty array is what gets Base64-encoded.
			byte[] byteEnc = new byte[0];
			try {
				byteEnc = Seed.seedEncrypt(strValueData.getBytes(), byteAppKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Base64.encodeBytes(byteEnc);
		}
	}




	//-------------------------------------------------------------------------
	// 회원 등록
	//-------------------------------------------------------------------------

	// 회원등록 - 이메일/휴대폰번호 파라미터
	public void identifyUser(String userId, String email, String phoneNumber, JSONObject userProp) {

		CLog.i("identifyUser()");

		String firstStart = DataKeyUtil.getDBKey(mCon, "app_first_start");
		String savedUserData = DataKeyUtil.getDBKey(mCon, "user_data");

		// Same gate as in identifyUser(userId, userProp). It is evaluated before email and phone
		// are added, and checked again after delegation.
		if (StringUtil.isEmpty(firstStart) || "N".equals(firstStart) || !savedUserData.equals(userProp.toString())) {
			try {
				userProp.put("email", email);
				// phoneNumber must be non-null; only JSONException is caught here. Hyphens are
				// stripped, for example "010-1234-5678" becomes "01012345678".
				String phone = phoneNumber.replace(STR_KEY_CSV,  "");
				userProp.put("phone", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			identifyUser(userId, userProp);
		}
	}

	//로그인 이벤트 : Default로그
	private void logLoginEvent(String userId) {
		CLog.i("logLoginEvent()");
		try {
			JSONObject json = new JSONObject();
			json.put("name", "login");// login (default) 회원로그인
			json.put("value", userId);//회원아이디 전송

			new Tracking(mCon).request("evt", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//가입자 이벤트 : Default로그 , 신규 회원아이디일 때 전송
	private void requestJoinUserEvent(String userId) {
		try {
			JSONObject json = new JSONObject();
			json.put("name", "join");// join (default) 회원가입
			json.put("value", userId); // 회원아이디 전송
			new Tracking(mCon).request("evt", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*-------------------------------------------------------------------------
	 * 로그 기록 (cart / cart_abandon/  purchase   / event)
	 *-------------------------------------------------------------------------*/
	// 장바구니 담기 로그 전송
	public void logCartEvent(ArrayList<String> arrString) {
		CLog.i("logCartEvent()");
		JSONArray tags = new JSONArray();
		// 담은 상품 리스트
		for(String tag : arrString){
			tags.put(tag);
		}
		try {
			JSONObject json = new JSONObject();
			json.put("name", "cart");// EVT 장바구니 담기
			json.put("tags", tags); //배열형태의 상품 ID 목록(String)

			new Tracking(mCon).request("evt", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void logCartAbandonEvent(ArrayList<String> arrString) {
		CLog.i("logCartAbandonEvent()");
		JSONArray tags = new JSONArray();
		// 장바구니 담은 상품 리스트
		for(String tag : arrString){
			tags.put(tag);
		}
		try {
			JSONObject json = new JSONObject();
			json.put("name", "cart_abandon");// EVT 장바구니 담기취소
			json.put("tags", tags); //배열형태의 상품 ID 목록(String)

			new Tracking(mCon).request("evt", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//로그 전송 (event)
	//App에서 발생하는 custom로그를 서버로 전송한다.
	//name이 없으면 기본값을 넣는다.

	//로그전송(JSONObject parameters)
	public void logEvent(JSONObject parameters) {
		CLog.i("logEvent()");
		// An existing "name" is kept. The default is written into the caller's object.
		if(!parameters.has("name")) {
			try {
				parameters.put("name", "evt"); // json key값에 name 입력 (안드 SDK Default Name 값)
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new Tracking(mCon).request("evt", parameters, new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
			}
		});
	}

	public void logEvent(String name, JSONObject parameters) {
		CLog.i("logEvent()");
		// An existing "name" is kept.
		if(!parameters.has("name")) {
			try {
				parameters.put("name", name); // json key값에 name 입력
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// name is the request type here, not "evt" as in the other overload.
		new Tracking(mCon).request(name, parameters, new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
			}
		});
	}

	//--------------------------------------------------
	//View/구매/UI/Error 로그 전송
	//--------------------------------------------------
	// View 로그(page view)
	public void logPageViewEvent(String pageName) {
		CLog.i("logPageViewEvent()");
		try {
			JSONObject json = new JSONObject();
			json.put("pageName", pageName);// 스크린명(String) [ex) 홈페이지]

			new Tracking(mCon).request("view", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 구매 로그 전송
	public void logPurchaseEvent(ArrayList<String> arrString, int value) {
		CLog.i("logPurchaseEvent()");
		JSONArray tags = new JSONArray();
		// arrString must be non-null. value is sent as an integer amount.
		for(String tag : arrString){
			tags.put(tag);
		}
		try {
			JSONObject json = new JSONObject();
			json.put("name", "purchase");// purchase (default)
			json.put("tags", tags); // 배열형태의 상품 아이디 리스트(String[])
			json.put("value", value); // 구매 금액(Integer)

			new Tracking(mCon).request("evt", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//사용자 인터페이스 전송 (uiName, value)
	public void logUserInterfaceEvent(String uiName, String value) {
		CLog.i("logUserInterfaceEvent()");
		try {
			JSONObject json = new JSONObject();
			// UI events go out as type "custom" with the fixed name "ui". The caller's label goes
			// in "uiName".
			json.put("type", "custom");// custom형식의 로그 타입
			json.put("name", "ui");// ui로 처리됨
			json.put("uiName", uiName);// custom형식의 로그 id
			json.put("value", value);// custom형식의 로그 value(String)

			new Tracking(mCon).request("evt", json, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Error 전송
	private void logErrorEvent(Throwable ex) {
		CLog.i("logErrorEvent()");
		// Errors go through AutoCrash with type "error" rather than through Tracking.
		new AutoCrash(mCon).request(ex, "error", new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
			}
		});
	}

	//seed암호화 Method
	private String getEncrytedDataBySeed(byte[] appKey, String data) throws Exception {
		// data is null or empty
		if(StringUtil.isEmpty(data)) return null;
		// "-" remove
		data = data.replace(STR_KEY_CSV, "");
		// seed encryption
		byte[] byteEncrypted = Seed.seedEncrypt(data.getBytes(), appKey);
		return byteEncrypted.toString();
	}

}
