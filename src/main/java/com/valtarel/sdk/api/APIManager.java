/*
 * Sends SDK API requests through a Volley queue and reports each outcome to an APICallback as a
 * code string plus JSON. call() checks license, app-deny, network and device-certificate state
 * before a POST, runs deviceCert first when the device is not certified, and replays the call once
 * certification succeeds. The POST body is encrypted into a single form field, and the reply is
 * decrypted and checked by proccessResult. callGET() applies a smaller set of checks, builds a
 * query string with getUrl and retries failed requests using a static counter. Both entry points
 * are synchronized, and mbApiState and mLogs carry per-call log data from call into
 * proccessResult.
 */
package com.valtarel.sdk.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.request.DeviceCert;
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.common.security.SA2Dec;
import com.valtarel.sdk.common.security.SA2Enc;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIManager implements IAPMSConsts {
	private final Context mContext;
	private final QueueManager mQueueManager;
	private final Prefs mPrefs;
	private final APMSDB mDB;
	private final Logs mLogs;
	/**
	 * Set by call and read later in proccessResult to decide whether the decrypted result is added
	 * to mLogs; collectLog.m calls leave it false and are not recorded.
	 */
	private Boolean mbApiState = false;
	private String authStatus;
	
	/**
	 * Static, so it is shared by every instance and every GET in flight. With RE_REQUEST_COUNT at
	 * 2, a failing GET is sent once plus up to two re-sends (counter 0, then 1, then 2) before 902
	 * is reported. The counter goes back to 0 on success or after that final report.
	 */
	private static int mnReCount = 0;
   	private static final int RE_REQUEST_COUNT = 2;

	// Reserved key used to encrypt deviceCert requests and outer payloads
	private static final String DEFAULT_ENC_KEY = "YOUR_DEFAULT_ENC_KEY";
	
	/**
	 * The request queue and the database come from shared instances; only Prefs and the Logs
	 * holder are created per manager.
	 */
	public APIManager(Context context) {
		this.mContext = context;
		this.mPrefs = new Prefs(mContext);		
		this.mLogs = new Logs();
		this.mDB = APMSDB.getInstance(mContext);

		mQueueManager = QueueManager.getInstance();		
	}

	 /**
	  * API 호출
	  *
	  * @param url  HTTP URL
	  * @param params   Key/Value Array
	  * @throws Exception
	  */

	public synchronized void call(final String url, final JSONObject params, final APICallback apiCallback) throws Exception {
		CLog.i("API:request=" + url);

		try {
			// The SDK lock is checked first. App-deny only rejects when either noti_flag or
			// mkt_flag is "N", and setConfig.m is exempt from it.
			if("Y".equals(APMSUtil.getSDKLockFlag(mContext))) {
	        	throw new APIException("907", "SDK License Expired");           	
	        }else if("Y".equals(APMSUtil.getAppDenyFlag(mContext)) && !url.equals("setConfig.m") && ("N".equals(DataKeyUtil.getDBKey(mContext, "noti_flag")) || "N".equals(DataKeyUtil.getDBKey(mContext, "mkt_flag")))) {
				throw new APIException("908", "APP Deny");
	        }

			 // With license flag "P", only deviceCert.m may pass, and only once per day. When the
			 // stored license_yesterday date is before today, today is stored and the call goes
			 // on. Any other URL, or a second deviceCert.m on the same day, throws 906. If the
			 // date comparison throws, isNextDay stays false and the call is rejected.
			 if ("E".equals(APMSUtil.getLicenseFlag(mContext))) {
				 throw new APIException("907", "SDK License Expired");
			 }else if ("P".equals(APMSUtil.getLicenseFlag(mContext))) {	// PENDING
			    	//간헐적으로 디바이스 인증을 받지 못했을때,
					//하루 1회 디바이스 인증 API를 전달 한다. 
			    	String pre_dt = DataKeyUtil.getDBKey(mContext, "license_yesterday");
			    	String cur_dt = DateUtil.getNowDateMo();
			    	boolean isNextDay = false;
			    	try {
			    		isNextDay = DateUtil.isDateAfter(pre_dt, cur_dt);
			    	}catch(Exception e) {
			    	}
			    	if(url.equals("deviceCert.m") && isNextDay) {
			    		//OK
			    		DataKeyUtil.setDBKey(mContext, "license_yesterday", cur_dt);
			    	}else {
			    		throw new APIException("906", "SDK License Pending");
			    	}
			    }

			if (url.equals("collectLog.m")) {
				mbApiState = false;
			} else {
				mbApiState = true;
			}
			if (mbApiState) {
				mLogs.date = DateUtil.getNowDateMo();
				mLogs.time = DateUtil.getNowTime();
				mLogs.logFlag = "A"; // API LOG
				// Drops the two-character ".m" suffix, for example "setConfig.m" becomes
				// "setConfig".
				mLogs.api = url.substring(0, url.length() - 2);
				mLogs.param = params.toString();
			}

			// 네트워크 상태 확인
			if (!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
				throw new APIException("902", "network not available");
			}

			// url 확인
			if (url == null || "".equals(url)) {
				throw new APIException("904", "url is null");
			}
			

			final String serverUrl = APMSUtil.getServerUrl(mContext);
			CLog.d(" SERVER_URL + url = " + serverUrl + url);

			// 디바이스 인증
			authStatus = APMSUtil.getDeviceCertStatus(mContext);
			CLog.d(" DeviceCert Status -> " + authStatus);
			if (!"devicecert_complete".equals(authStatus) && !"deviceCert.m".equals(url) && !"collectLog.m".equals(url)) {
				APMSUtil.setDeviceCertStatus(mContext, "devicecert_progress");

				DeviceCert deviceCert = new DeviceCert(mContext);
				deviceCert.request(null, new APICallback() {
					public void response(String code, JSONObject o) {
						try {
							if ("000".equals(code)) {
								APMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								call(url, params, apiCallback);
							} else {
								APMSUtil.setDeviceCertStatus(mContext, "devicecert_fail");
								if(apiCallback != null) apiCallback.response(code, o);
							}
						} catch (Exception e) {
							CLog.e(e.getMessage());
						}
					}
				});
				
				return;
			}

			// param 확인
			if (params == null || "".equals(params.toString())) {
				throw new APIException("905","params are null");
			}
			CLog.d(" params(json) = " + params.toString());

			// 파라미터 암호화
			final String encryptedParam = encrypt(url, params.toString());
			CLog.d(" encryptedParam:" + encryptedParam);

			// POST 통신
			StringRequest request = new StringRequest(Request.Method.POST, serverUrl + url, new Response.Listener<String>() {
				public void onResponse(String response) {
					proccessResult(url, params, response, apiCallback);
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError err) {
					try {
						JSONObject errResult = new JSONObject();
						errResult.put("code", "902");
						errResult.put("msg", err.getMessage());

						proccessResult(url, params, errResult.toString(), apiCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}) {
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> postParams = new HashMap<String, String>();
					postParams.put("d", encryptedParam);
					CLog.d(" params(map):" + postParams.toString());
					
					return postParams;
				}
			};

			// Caching is off so each call reaches the server. The tag and marker label the request
			// inside the queue.
			request.setShouldCache(false);
			request.setTag("APMS-Base-Msg-api");
			request.addMarker("APMS-Base-Msg-api");
			mQueueManager.addRequestQueue(request);
		} catch (Exception e) {
			// An APIException supplies its own code and message; any other exception is reported
			// as 902 with its message. The caller gets the failure through the callback rather
			// than as a thrown exception.
			String cd = "902";
			String ms = e.getMessage();
			if (e instanceof APIException) {
				cd = ((APIException) e).getCode();
				ms = ((APIException) e).getMsg();
				
			}

			JSONObject errResult = new JSONObject();
			errResult.put("code", cd);
			errResult.put("msg", ms);
			CLog.e(ms);

			if (apiCallback != null)
				apiCallback.response(cd, errResult);
		}
	}

	public interface APICallback {
		void response(String code, JSONObject response);
	}

	/**
	 * 서버 응답 처리
	 *
	 * @param response
	 * @return
	 */
	private boolean proccessResult(final String url, final JSONObject params, final String response, final APICallback apiCallback) {
		String code = null;
		String msg = null;
		JSONObject result = null;
		
		try {
			// An empty body becomes code 903, reported to the caller with a null result.
			if (response == null || "".equals(response)) {
				throw new APIException("903", "not response");
			}

			// 응답값 복호화
			CLog.d(" result:" + response);
			// decrypt returns the raw text when decryption is not possible, so plain JSON such as
			// the 902 wrapper still parses below.
			String decryptedStr = decrypt(url, response);
			CLog.d(" result decrypted String:" + decryptedStr);
			
			if (mbApiState) {
				mLogs.result = decryptedStr;

				// The log row is written to the database only when the stored api_log_flag is "Y".
				if ("Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {
					mDB.insertLog(mLogs);
				}
			}

            // 접근 시간 확인
			long nowTime = System.currentTimeMillis();
            // Outside deviceCert.m, a reply that comes more than 1,800,000 ms (30 minutes) after
            // the stored last access time throws 105. For example, last 1,000,000 and now
            // 2,900,000 gives 2,800,000 < 2,900,000, so the session is expired. The timestamp is
            // stored before the response code is examined, so error replies also refresh it.
            if (url.indexOf("deviceCert.m") < 0) {
                String str_time = mPrefs.getString("pref_last_api_time");
                long lastAccessTime = Long.parseLong(str_time);
                long diffTime = nowTime - lastAccessTime;
                CLog.i(" diffTime:" + diffTime);
                if ((lastAccessTime + 1800000L) < nowTime) {
                    throw new APIException("105", "expired session");
                }
            }
            // 접근시간 저장
            mPrefs.putString("pref_last_api_time", nowTime + "");

			// 응답결과 확인
			result = new JSONObject(decryptedStr);
			
			code = result.getString("code");
			msg = result.getString("msg");

			// Any code other than "000" becomes an APIException carrying the server's code and
			// message.
			if (!"000".equals(code)) {
				throw new APIException(code, msg);
			}

            // 성공
           	CLog.i("API:success");

			if(apiCallback != null) apiCallback.response(code, result);

			return true;
		} catch (Exception e) {
			CLog.e(e.getMessage());
			if (e instanceof APIException) {
				// An expired session marks the device cert pending, runs deviceCert again and, on
				// "000", replays the original call from the start.
				if ("105".equals(((APIException) e).getCode())) {
					APMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");

				    DeviceCert deviceCert = new DeviceCert(mContext);
					deviceCert.request(null,  new APICallback() {
					public void response(String code, JSONObject o) {
						try {
								if ("000".equals(code)) {
									APMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
									call(url, params, apiCallback);
								} else {
									if(apiCallback != null) apiCallback.response(code, o);
								}
							} catch (Exception e) {
								CLog.e(e.getMessage());
							}
						}
					});
				} else {
					// Other API errors pass their code with result, which is still null when the
					// failure came before parsing.
					if(apiCallback != null) apiCallback.response(((APIException) e).getCode(), result);
				}
			} else {
				// A non-API exception reports the code already read from the reply, or 902 if none
				// was read.
				if(apiCallback != null) apiCallback.response(code != null ? code : "902", result);
			}

			return false;
		}
	}

    /**
     *
     * GET 방식의 API 호출
     *
     * @param url 		HTTP URL
     * @param params	Key/Value Array
     * @throws Exception
     */
    public synchronized void callGET(final String url, final JSONObject params, final APICallback apiCallback) throws Exception {
        CLog.i("API:request=" + url);

        try {
            //서비스 정지 여부 확인
            if("E".equals(APMSUtil.getLicenseFlag(mContext)) || "Y".equals(APMSUtil.getSDKLockFlag(mContext))) {
            	throw new APIException("907", "SDK License Expired");
            }else if("P".equals(APMSUtil.getLicenseFlag(mContext))) {
            	//간헐적으로 디바이스 인증을 받지 못했을때,
				//하루 1회 디바이스 인증 API를 전달 한다. 
            	String pre_dt = DataKeyUtil.getDBKey(mContext, "license_yesterday");
            	String cur_dt = DateUtil.getNowDateMo();
            	boolean isNextDay = false;
            	try {
            		isNextDay = DateUtil.isDateAfter(pre_dt, cur_dt);
            	}catch(Exception e) {
            	}
            	if(url.equals("deviceCert.m") && isNextDay) {
            		//OK
            		DataKeyUtil.setDBKey(mContext, "license_yesterday", cur_dt);
            	}else {
            		throw new APIException("906", "SDK License Pending");
            	}
            }
            
            // 네트워크 체크
            if(!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
                throw new APIException("902","network not available");
            }

            // url 확인
            if (url == null || "".equals(url)) {
                throw new APIException("904","url is null");
            }

			final String requestUrl = getUrl(params, url);
			CLog.d("SERVER_URL + Params = " + requestUrl);

			// GET 통신
			StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
				// The response body is ignored; the caller receives "000" with an empty
				// JSONObject.
				public void onResponse(String response) {
					CLog.i("API:success");
					mnReCount = 0;

					if (apiCallback != null)
						apiCallback.response("000", new JSONObject());
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError err) {
					try {
						// While fewer than two re-sends have happened, the same GET is issued
						// again. The counter is raised after the new request is queued, so its
						// outcome arrives later through the same listeners.
						if (mnReCount < RE_REQUEST_COUNT) {
							CLog.e("Re Call");
							
							callGET(url, params, apiCallback);
							mnReCount++;
						} else {
							CLog.e("Call Fail");
							
							JSONObject errResult = new JSONObject();
							errResult.put("code", "902");
							errResult.put("msg", err.getMessage());

							if (apiCallback != null)
								apiCallback.response("902", errResult);

							mnReCount = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}) {
			};

			request.setShouldCache(false);
			request.setTag("APMS-Base-Msg-api");
			request.addMarker("APMS-Base-Msg-api");
			mQueueManager.addRequestQueue(request);
		} catch (Exception e) {
			String cd = "902";
			String ms = e.getMessage();
			if (e instanceof APIException) {
				cd = ((APIException) e).getCode();
				ms = ((APIException) e).getMsg();
			}

			JSONObject errResult = new JSONObject();
			errResult.put("code", cd);
			errResult.put("msg", ms);
			CLog.e(ms);

			if(apiCallback != null) apiCallback.response(cd, errResult);
		}
	}

     /*
     * 파라미터 생성
     *
     * @param params
     * @param url
     * @return
     */
	public String getUrl(JSONObject params, String url) {
		// Joins each key with its UTF-8 URL-encoded value, puts "&" between pairs and appends the
		// result after "?". Keys are not encoded, and pair order follows the JSONObject key
		// iterator. For example {"a":"1 2","b":"x"} adds "?a=1+2&b=x", because URLEncoder turns a
		// space into "+". Empty params add only "?". On an encoding or JSON error the url is
		// returned without a query.
		StringBuilder buf = new StringBuilder();
		int i = 1;

		Iterator<?> it = params.keys();
		try {
			while(it.hasNext()) {
				String key = it.next().toString();
				String value = URLEncoder.encode(params.getString(key), "UTF-8");

				if(i == 1) {
					buf.append(key + "=" + value);
				} else {
					buf.append("&" + key + "=" + value);
				}
				i++;
			}

			CLog.i("params(GET) = " + buf.toString());
			url = url + "?" + buf.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;
	}
	
	/**
	 * 파라미터 암호화 (Encode)
	 *
	 * @param url
	 * @param params
	 * @return
	 */
	private String encrypt(final String url, final String params) throws Exception {
		/** deviceCert의 경우 우선적으로 예약 KEY로 암호화 처리 */
		if(isDefaultEncKey(url)){
			return SA2Enc.encode(params, DEFAULT_ENC_KEY);
		}else {
			JSONObject encFirstParam = new JSONObject();
			String userId = APMSUtil.getAppUserId(mContext);
			String encKey = APMSUtil.getEncKey(mContext);
			if( StringUtil.isEmptyArr( new String[]{userId, encKey} ) ) {
				throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
			}
			encFirstParam.put("id", userId);
			encFirstParam.put("data", SA2Enc.encode(params, encKey));
			return SA2Enc.encode(encFirstParam.toString(), DEFAULT_ENC_KEY);
		}
	}

	/**
	 * 응답 복호화 (Decode)
	 *
	 * @param url
	 * @param response
	 * @return
	 */
	private String decrypt(final String url, final String response) throws Exception {
		// The original response is returned when looking up the key throws, when decryption
		// throws, or when it yields null. This lets unencrypted text pass through unchanged.
		String enc_key;
		String decObj = response;
		try {
			enc_key = getEncKey(url);
		}catch(Exception e) {
			return response;
		}
		
		try {
			decObj = SA2Dec.decrypt(response, enc_key);
			if(decObj == null) {
				return response;
			}
		}catch(Exception e) {
			return response;
		}
		
		return decObj;
	}

	/**
	 * 암호화에 사용할 KEY 가져오기
	 *
	 * @param url
	 * @return String	encKey
	 */
	private String getEncKey(final String url) {
		// Chooses the same key as the inner layer of encrypt: the reserved key for deviceCert, the
		// stored key otherwise.
		String enc_key = null;
		if(isDefaultEncKey(url)) {
			enc_key = DEFAULT_ENC_KEY;
		} else {
			enc_key = APMSUtil.getEncKey(mContext);
		}

		return enc_key;
	}

	/**
	 * 예약 키 여부
	 *
	 * @param url
	 * @return boolean	예약키 사용 유무
	 */
	private boolean isDefaultEncKey(final String url) {
		// A substring match, so any URL containing "deviceCert.m", including one with a prefix,
		// uses the reserved key.
		return url.indexOf("deviceCert.m") > -1;
	}

	/**
     * https url check
     *
     * @param url	request url
     * @return boolean	https 사용 유무
	 */
	@SuppressWarnings("unused")
	private boolean isHttps(final String url) {
		return false;
	}
	
	/**
     * content type check : multipart or not
     *
     * @param url	request url
     * @return boolean	multipart 사용 유무
	 */
	@SuppressWarnings("unused")
	private boolean isMultipart(final String url) {
		return false;
	}
}
