/*
 * Sends SDK API calls to the configured server through a Volley queue, after license, network and
 * device-certificate checks. call() can end in one of three ways: it reports an error code through
 * the callback, it runs a DeviceCert request and replays itself once that succeeds, or it posts
 * the encrypted parameters. proccessResult then handles the reply. It decrypts the reply, may
 * store a log row, and enforces a 30-minute session window measured from the time of the last
 * processed response kept in Prefs. It then hands the parsed JSON to the callback. The fields
 * mLogs and mbApiState carry data from call() into proccessResult.
 */
package com.valtarel.sdk.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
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
import com.valtarel.sdk.push.mqtt.SelfSignedSocketFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class APIManager implements IAPMSConsts {

    private final Context mContext;
    private final Prefs mPrefs;
    private final RequestQueue mRequestQueue;
    private String authStatus;
    /**
     * A single Logs record reused by every call. call() fills in the request fields, and
     * proccessResult adds the decrypted result before it may insert the record.
     */
    private final Logs mLogs;
    private final APMSDB mDB;
    /**
     * Set by each call(): false for collectLog.m and true for any other URL. proccessResult reads
     * it, so it holds the value from whichever call() ran last.
     */
    private Boolean mbApiState = false;

    public interface APICallback {
        public void response(String code, JSONObject data);
    }

    /**
     * Builds a private request queue that has no response cache. Its HurlStack uses a socket
     * factory from SelfSignedSocketFactory for "TLS". The queue is started at once, so requests
     * added later are dispatched.
     */
    public APIManager(Context context) {
        mContext = context;
        mPrefs = new Prefs(mContext);
        mLogs = new Logs();
        mDB = APMSDB.getInstance(mContext);

        Network network = new BasicNetwork(new HurlStack(null, SelfSignedSocketFactory.selfSignedSocketFactory("TLS")));
        mRequestQueue = new RequestQueue(new NoCache(), network);
        mRequestQueue.start();
    }

    /**
     * Checks that fail are turned into a {code, msg} JSON and passed to apiCallback instead of
     * being rethrown. The codes are 907 for an expired license or a locked SDK, 906 for pending,
     * 902 for no network or any exception that is not an APIException, 904 for an empty url and
     * 905 for empty params.
     */
    public synchronized void call(final String url, final JSONObject params, final APICallback apiCallback) throws Exception {

        CLog.i("API:" + "request=" + url);

        try {
            // check license
            if ("E".equals(APMSUtil.getLicenseFlag(mContext))
                    || "Y".equals(APMSUtil.getSDKLockFlag(mContext))) {
                throw new APIException("907", "SDK License Expired");
            } else if ("P".equals(APMSUtil.getLicenseFlag(mContext))) {

                String yesterdayDate = DataKeyUtil.getDBKey(mContext,
                        "license_yesterday");

                String todayDate = DateUtil.getNowDateMo();
                boolean isAfter = false;

                // Any exception from the date comparison counts as false, so the call is rejected
                // below with 906.
                try {
                    isAfter = DateUtil.isDateAfter(yesterdayDate, todayDate);
                } catch (Exception e) {
                    isAfter = false;
                }

                // while pending, only deviceCert may pass, and only when the stored date check succeeds
                if (url.equals("deviceCert.m") && isAfter) {
                    // update with today's date
                    DataKeyUtil.setDBKey(mContext, "license_yesterday",
                            todayDate);
                } else {
                    throw new APIException(
                            "906", "SDK License Pending");
                }
            }

            // collectLog.m calls are not recorded in mLogs. Calls to every other URL are.
            if (url.equals("collectLog.m")) {
                mbApiState = false;
            }else{
                mbApiState = true;
            }

            if (mbApiState) {
                mLogs.date = DateUtil.getNowDateMo();
                mLogs.time = DateUtil.getNowTime();
                mLogs.logFlag = "A";
                // Drops the last two characters, so "cart.m" is logged as "cart".
                mLogs.api = url.substring(0, url.length() - 2);
                mLogs.param = params.toString();
            }

            // network connected?
            if (!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
                throw new APIException("902", "network not available");
            }

            if (url == null || "".equals(url)) {
                throw new APIException("904", "url is null");
            }

            String url_master = APMSUtil.getServerUrl(mContext);
            CLog.d(" SERVER_URL + url = " + url_master + url);

            authStatus = APMSUtil.getDeviceCertStatus(mContext);
            CLog.d(" DeviceCert Status -> " + authStatus);

            // A call that is neither deviceCert.m nor collectLog.m and has no completed
            // certificate runs DeviceCert first. If DeviceCert returns "000", the same call is
            // replayed with the same arguments. Any other code passes the DeviceCert result to
            // apiCallback. The return stops this request from being sent now.
            if (!"devicecert_complete".equals(authStatus) && !"deviceCert.m".equals(url) && !"collectLog.m".equals(url)) {

                //when undefined or fail or progress case
                APMSUtil.setDeviceCertStatus(mContext, "devicecert_progress");
                new DeviceCert(mContext).request(null, new APICallback() {
                    @Override
                    public void response(String code, JSONObject data) {
                        try {
                            if ("000".equals(code)) {
                                //success
                                APMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                                call(url, params, apiCallback);
                            }
                            else
                            {
                                //fail
                                APMSUtil.setDeviceCertStatus(mContext, "devicecert_fail");

                                if(apiCallback != null) {
                                    apiCallback.response(code, data);
                                }
                            }
                        } catch (Exception e) {
                            CLog.e(e.getMessage());
                        }
                    }
                });
                return;
            }

            if (params == null || "".equals(params.toString())) {
                throw new APIException("905", "params are null");
            }

            CLog.d(" params(json) = " + params.toString());

            // Encrypted here because Volley calls getParams() later on its own thread, and that
            // method only reads this final string.
            final String encryptedParam = encrypt(url, params.toString());
            CLog.d(" encryptedParam:" + encryptedParam);

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url_master
                    + url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    proccessResult(url, params, response, apiCallback);

                }
            },
                    new Response.ErrorListener() {
                        // A transport failure is reshaped into a plain JSON body with code 902 and
                        // passed through proccessResult. There, decryption falls back to the raw
                        // text, so unless the session check fires first, code 902 reaches the
                        // callback.
                        public void onErrorResponse(VolleyError ve) {
                            try {
                                JSONObject errResult = new JSONObject();
                                errResult.put("code", "902");
                                errResult.put("msg", ve.getMessage());

                                proccessResult(url, params, errResult.toString(), apiCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                // Volley form-encodes this map as the POST body, so the server receives a single
                // field d that holds the encrypted payload.
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("d", encryptedParam);
                    CLog.d(" params(map):" + param.toString());
                    return param;
                }
            };

            stringRequest.setShouldCache(false);
            mRequestQueue.add(stringRequest);

        } catch (Exception e) {
            String code = e instanceof APIException ? ((APIException) e).getCode() : "902";
            String msg = e instanceof APIException ? ((APIException) e).getMsg() : e.getMessage();
            JSONObject errResult = new JSONObject();

            errResult.put("code", code);
            errResult.put("msg", msg);

            CLog.e(msg);

            if (apiCallback != null) {
                apiCallback.response(code, errResult);
            }

        }

    }//call

    /**
     * Returns true only when the decrypted body parses and its code is "000". Every failure
     * returns false. Code 105 notifies the callback only after a certificate renewal; other
     * failures notify it at once.
     */
    private boolean proccessResult(String url, JSONObject params, String response, APICallback apiCallback) {
        JSONObject result = null;
        String code = null, msg = null;

        try {
            if (response == null || "".equals(response)) {
                throw new APIException("903", "not response");
            }

            CLog.d(" result:" + response);

            String decryptedString = decrypt(url, response);

            CLog.d(" result decrypted String:" + decryptedString);
            if (mbApiState) {
                mLogs.result = decryptedString;
                if ("Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {
                    mDB.insertLog(mLogs);
                }
            }

            long nowTime = System.currentTimeMillis();
            // Responses from deviceCert.m skip the session check, so a renewal can succeed after
            // expiry. For example, with a lastTime of 1,000,000 and a nowTime of 2,900,000 ms, the
            // gap of 1,900,000 exceeds 1,800,000 and raises 105.
            if (url.indexOf("deviceCert.m") < 0) {
                String strLastTime = mPrefs.getString("pref_last_api_time");
                long lastTime = Long.parseLong(strLastTime);
                CLog.i(" diffTime:" + (nowTime - lastTime));
                // session expires 30 minutes after the last API call
                if (lastTime + 1800000L < nowTime) {
                    throw new APIException("105", "expired session");
                }
            }

            // Written before the code check, so any response that gets past decryption and the
            // session test restarts the session clock, even an error reply.
            mPrefs.putString("pref_last_api_time", nowTime + "");

            result = new JSONObject(decryptedString);
            code = result.getString("code");
            msg = result.getString("msg");

            if (!"000".equals(code)) {
                throw new APIException(code, msg);
            }

            CLog.i("API:" + "success");

            if (apiCallback != null) {
                apiCallback.response(code, result);
            }

            return true;//success

        } catch (Exception e) {
            CLog.e(e.getMessage());

            /*
                - 세션 시간 초과 : "재발급" 후 연동을 재시작
            */
            if (e instanceof APIException && "105".equals(((APIException) e).getCode())) {

                // The status becomes devicecert_pending and DeviceCert runs again. A "000" reply
                // replays the whole call with the original arguments. Any other reply goes to
                // apiCallback with the DeviceCert data.
                APMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");
                new DeviceCert(mContext).request(null, new APICallback() {
                    @Override
                    public void response(String code, JSONObject data) {
                        try {
                            if ("000".equals(code)) {
                                //success
                                APMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                                call(url, params, apiCallback);
                            } else if (apiCallback != null) {
                                apiCallback.response(code, data);
                            }
                        } catch (Exception e) {
                            CLog.e(e.getMessage());
                        }
                    }
                });
            } else {
                if (apiCallback != null) {
                    // The code is taken from the exception if there is one, otherwise from the
                    // server code if it was already parsed, otherwise it is 902. result stays null
                    // when parsing never succeeded.
                    apiCallback.response(e instanceof APIException ? ((APIException) e).getCode() : code != null ? code : "902", result);
                }
            }

            return false;
        }
    }

    /**
     * deviceCert.m payloads are encoded once with the fixed default key. Every other payload is
     * first encoded with the device's encKey and wrapped as {id, data} with the app user id, and
     * the wrapper is then encoded with the default key. Throws 901 when either value is empty,
     * which call() reports through the callback.
     */
    private String encrypt(String url, String params) throws Exception {
        if (isDefaultEncKey(url))
            return SA2Enc.encode(params, "YOUR_DEFAULT_ENC_KEY");

        JSONObject encrypted_json = new JSONObject();

        String appUserId = APMSUtil.getAppUserId(mContext);
        String encKey = APMSUtil.getEncKey(mContext);

        if (StringUtil.isEmptyArr(new String[]{appUserId, encKey})) {
            throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
        }
        encrypted_json.put("id", appUserId);
        encrypted_json.put("data", SA2Enc.encode(params, encKey));

        return SA2Enc.encode(encrypted_json.toString(), "YOUR_DEFAULT_ENC_KEY");
    }

    /**
     * Falls back to the raw response when decryption throws or returns null, so plain-text bodies
     * such as the 902 error built in call() still parse later.
     */
    private String decrypt(String url, String response) throws Exception {
        String result;
        try {
            result = SA2Dec.decrypt(response, getEncKey(url));
            if (result == null) {
                result = response;
            }
        } catch (Exception e) {
            result = response;
        }
        return result;
    }

    /**
     * Must match encrypt(): deviceCert.m uses the default key, and every other URL uses the stored
     * encKey.
     */
    private String getEncKey(String url) {
        if (isDefaultEncKey(url))
            return "YOUR_DEFAULT_ENC_KEY";
        else
            return APMSUtil.getEncKey(mContext);
    }

    /**
     * A substring match, so any URL that contains deviceCert.m counts.
     */
    private boolean isDefaultEncKey(String url) {
        return url.indexOf("deviceCert.m") > -1;
    }

    private boolean isHttps(String url) {

        return false;
    }

    private boolean isMultipart(String url) {

        return false;
    }

}
