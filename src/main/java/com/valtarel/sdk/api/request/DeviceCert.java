/*
 * Runs device certification against the "deviceCert.m" API on a dedicated HandlerThread. After a
 * "000" response it applies the server's configuration: it stores ids, keys and flags, and stops
 * the MQTT service on deny, licence or halt flags. It also reconciles message flags through
 * SetConfig, resends queued read and click reports, sets up the MQTT protocol, and starts the
 * daily log upload. request() starts a location request, creates the handler thread (which starts
 * itself), calls initLooper, and only then posts NEXT_CERT, because reqCert needs the Handler made
 * by initLooper. Every message handled ends with EXIT_AND_ERRORLOG or falls to the default case,
 * so the thread's looper quits after one pass.
 */
package com.valtarel.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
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
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.push.GetFCMInstanceID;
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
     * Builds the certification parameters. Returns null if any JSONException occurs. As a side
     * effect it may fetch and store a push token and record a login check row.
     */
    public JSONObject getParam(JSONObject jsonData) {

        try {
            JSONObject jobj = new JSONObject();

            jobj.put("appKey"   , APMSUtil.getApplicationKey(mContext));
            jobj.put("uuid"     , APMSUtil.getUUID(mContext));

            //푸시토큰이 없을 경우 새로 생성
            String strToken     = APMSUtil.getGCMToken(mContext);
            // An empty or "noToken" stored token triggers a fresh FCM fetch. When that also yields
            // nothing, "noToken" is stored, so the stored value read below is never empty after
            // this block.
            if(StringUtil.isEmpty(strToken) || "noToken".equals(strToken)) {
                strToken    = GetFCMInstanceID.getToken();
                if(StringUtil.isEmpty(strToken)) {
                    strToken    = "noToken";
                }
                APMSUtil.setGCMToken(mContext, strToken);
            }

            jobj.put("pushToken"    , APMSUtil.getGCMToken(mContext));      //FCM
            jobj.put("custId"       , APMSUtil.getCustId(mContext));        //사용자 아이디

            jobj.put("appVer"       , PhoneState.getAppVersion(mContext));  //어플 버젼
            jobj.put("sdkVer"       , APMS_VERSION);                        //SDK 버젼
            jobj.put("os"           , "A");                                 //OS 종류
            jobj.put("osVer"        , PhoneState.getOsVersion());           //OS 버젼 정보
            jobj.put("device"       , PhoneState.getDeviceName());          //단말 기기 정보
            // The session count is always sent as "1".
            jobj.put("sessCnt"      , "1");                                 //접속 회수

            //custId 존재 시 로그인 체크
            if(!StringUtil.isEmpty(APMSUtil.getCustId(mContext))) {

                // If selectLoginCheck is true for the current customer, loginCheck is "Y" and a
                // LoginCheck row with today's date is inserted. A false result, or no customer id
                // at all, sends "N".
                Boolean state = mDB.selectLoginCheck(APMSUtil.getCustId(mContext));

                if(state) {
                    jobj.put("loginCheck", "Y");

                    LoginCheck lCheck   = new LoginCheck();
                    lCheck.custid       = APMSUtil.getCustId(mContext);
                    lCheck.date         = DateUtil.getNowDate();
                    mDB.insertLoginId(lCheck);

                } else {
                    jobj.put("loginCheck", "N");

                }

            } else {
                jobj.put("loginCheck", "N");

            }

            // userData is attached as a nested object, and only when jsonData is non-null.
            if (jsonData != null) {
                jobj.put("userData", jsonData);
            }

            return jobj;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upper bound on onToken's polling loop. At 2000 ms per delay this gives up to 30 seconds of
     * waiting for a push token.
     */
    public static final int CHECK_MAX_COUNT = 15;

    /**
     * The location request is made before certification begins and is not awaited here.
     */
    public void request(JSONObject jsonData, APIManager.APICallback apiCallback) {
        CLog.i("lat DeviceCert:request");

        //위치 정보 설정
        GetLocation location    = new GetLocation(mContext);
        location.request();

        DeviceCertHandler deviceCert = new DeviceCertHandler("DeviceCert:request", apiCallback);
        deviceCert.initLooper();
        deviceCert.reqCert(jsonData);
    }

    @SuppressLint("DefaultLocale")
    private boolean requiredResultProc(JSONObject jsonData){
        try {
            APMSUtil.setAppUserId(mContext, jsonData.getString("appUserId"));
            APMSUtil.setEncKey(mContext, jsonData.getString("encKey"));

            //appDeny 처리(Y/N)
            if (jsonData.has("appDeny")) {
                APMSUtil.setAppDenyFlag(mContext, jsonData.getString("appDeny"));
                // An appDeny of "Y" stops the MQTT service. The flag is stored whatever its value.
                if("Y".equals(jsonData.getString("appDeny"))) {
                    mContext.stopService(new Intent(mContext, MQTTService.class));
                }
            }

            if (jsonData.has("license")) {
                APMSUtil.setLicenseFlag(mContext, jsonData.getString("license"));
                // Licence "E" or "P" stops the MQTT service. "A" clears license_yesterday. Any
                // other value is only stored.
                if("E".equals(APMSUtil.getLicenseFlag(mContext))) {
                    mContext.stopService(new Intent(mContext, MQTTService.class));
                }else if("P".equals(APMSUtil.getLicenseFlag(mContext))){
                    mContext.stopService(new Intent(mContext, MQTTService.class));
                }else if ("A".equals(APMSUtil.getLicenseFlag(mContext))) {
                    DataKeyUtil.setDBKey(mContext, "license_yesterday", "");
                }
            }

            if (jsonData.has("sdkHalt")) {
                APMSUtil.setSDKLockFlag(mContext, jsonData.getString("sdkHalt"));
                if("Y".equals(APMSUtil.getSDKLockFlag(mContext))) {
                    mContext.stopService(new Intent(mContext, MQTTService.class));
                }
            }

            if (jsonData.has("trackable")) {
                APMSUtil.setAppTrackFlag(mContext, jsonData.getString("trackable"));
            }

            String stime = jsonData.getString("etqStart");
            String etime = jsonData.getString("etqEnd");

            //DB 작업
            DataKeyUtil.setDBKey(mContext, "etq_start", stime);
            DataKeyUtil.setDBKey(mContext, "etq_end", etime);
            DataKeyUtil.setDBKey(mContext, "api_log_flag", jsonData.getString("collectApiLogFlag"));
            DataKeyUtil.setDBKey(mContext, "private_log_flag", jsonData.getString("collectPrivateLogFlag"));

            //로그인된 사용자 아이디 저장
            String custId   = APMSUtil.getCustId(mContext);
            if(!StringUtil.isEmpty(custId)) {
                DataKeyUtil.setDBKey(mContext, "logined_cust_id", APMSUtil.getCustId(mContext));
            }

            final String mflag   = jsonData.getString("msgFlag");
            final String nflag   = jsonData.getString("notiFlag");
            final String mkflag  = jsonData.getString("mktFlag");

            //저장된 값이 없으면 서버 값으로 저장
            if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "msg_flag"))) {
                DataKeyUtil.setDBKey(mContext, "msg_flag", mflag);
            }
            if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "noti_flag"))) {
                DataKeyUtil.setDBKey(mContext, "noti_flag", nflag);
            }
            if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "mkt_flag"))) {
                DataKeyUtil.setDBKey(mContext, "mkt_flag", mkflag);
            }

            // If any stored flag differs from the server's, SetConfig is sent the stored flags
            // together with the etq times.
            if(!DataKeyUtil.getDBKey(mContext, "msg_flag").equals(mflag) ||
                    !DataKeyUtil.getDBKey(mContext, "noti_flag").equals(nflag) ||
                    !DataKeyUtil.getDBKey(mContext, "mkt_flag").equals(mkflag)
                    ) {
                // For example, with msg_flag stored as "N" and the server sending "Y", SetConfig
                // is called with "N" and the stored noti_flag and mkt_flag, so the server is
                // brought in line with the device.
                SetConfig tokenConfig   = new SetConfig(mContext);
                tokenConfig.request(DataKeyUtil.getDBKey(mContext, "msg_flag"), DataKeyUtil.getDBKey(mContext, "noti_flag"),
                        DataKeyUtil.getDBKey(mContext, "mkt_flag"), stime, etime, null);
            }

            //로그인 처리 후 메시지 읽음처리 호출
            //저장된 데이터를 불러와서 파라미터 만들기
            final JSONArray readArray = APMSUtil.arrayFromPrefs(mContext, "read_list");

            // On "000" the saved read list is cleared. On "104", entries that are not JSON objects
            // are converted in place with getReadParam and the whole array is sent once more, and
            // the list is cleared only if that second call returns "000". Any other header leaves
            // the list saved for the next certification.
            if(readArray.length() > 0) {
                //서버로 읽음처리 메시지 전송
                ReadMsg mReadMsg	= new ReadMsg(mContext);

                mReadMsg.request(readArray, new APIManager.APICallback() {
                    @Override
                    public void response(String header, JSONObject jo) {
                        if ("000".equals(header)) {
                            new Prefs(mContext).putString("read_list", "");
                        }

                        if("104".equals(header)) {
                            //JSONObject가 아닌 항목을 읽음 파라미터로 변환
                            for(int i = 0; i < readArray.length(); i++) {
                                try {

                                    // readArray.put(i, …) replaces the entry at the same index, so
                                    // already-converted objects and their order are kept.
                                    if(!(readArray.get(i) instanceof JSONObject)) {
                                        readArray.put(i, APMSUtil.getReadParam(readArray.getString(i)));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            //변환된 데이터로 read 재요청
                            ReadMsg mMsg    = new ReadMsg(mContext);

                            mMsg.request(readArray, new APIManager.APICallback() {
                                @Override
                                public void response(String header, JSONObject jsonData) {
                                    if ("000".equals(header)) {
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

            //로그인 처리 후 메시지 클릭 처리 호출
            final JSONArray clickArray = APMSUtil.arrayFromPrefs(mContext, "click_list");

            // The click list is cleared only on "000". Otherwise it stays saved and is sent again
            // after the next certification.
            if(clickArray.length() > 0) {
                //서버로 클릭처리 메시지 전송
                ClickMsg mClickMsg  = new ClickMsg(mContext);
                mClickMsg.request(clickArray, new APIManager.APICallback() {
                    @Override
                    public void response(String header, JSONObject jsonData) {
                        if ("000".equals(header)) {
                            new Prefs(mContext).putString("click_list", "");
                        }
                    }
                });
            }else{
                CLog.i("clickArray is null");
            }

            //mqtt 실행
            if ("Y".equals(APMSUtil.getMQTTFlag(mContext))) {
                // privateFlag is required only when the MQTT flag is "Y". If it is missing there,
                // the method returns false before the log collection step.
                String flag = jsonData.getString("privateFlag");
                DataKeyUtil.setDBKey(mContext, "private_flag", flag);

                String protocol = "";
                String protocolTemp = "";

                if ("Y".equals(flag)) {
                    protocol = jsonData.getString("privateProtocol");

                    try {
                        URI uri = new URI(APMSUtil.getMQTTServerUrl(mContext));
                        // "T" maps to scheme "tcp" and "S" to "ssl"; any other value leaves
                        // protocolTemp empty, which never equals a scheme. A mismatch with the
                        // MQTT server URL's scheme stops the service. A URL without a scheme gives
                        // a null scheme, and its NullPointerException is caught below. An
                        // unparsable URL throws URISyntaxException, which the outer catch turns
                        // into a false result.
                        if (protocol.equals("T")) {
                            protocolTemp = protocol.toLowerCase() + "cp";
                        } else if (protocol.equals("S")) {
                            protocolTemp = protocol.toLowerCase() + "sl";
                        }
                        if (uri.getScheme().equals(protocolTemp)) {
                            DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);

                        } else {
                            DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
                            mContext.stopService(new Intent(mContext, MQTTService.class));

                        }

                    } catch (NullPointerException npe) {
                        DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);

                    }

                    // The restart broadcast is sent in every "Y" case, whether or not the service
                    // was stopped just above.
                    Intent i	= new Intent(mContext, RestartReceiver.class);
                    mContext.sendBroadcast(i);

                } else {
                    // A privateFlag other than "Y" stops the MQTT service without touching
                    // private_protocol.
                    mContext.stopService(new Intent(mContext, MQTTService.class));

                }

            }
            //api, private 로그 수집 긍정 체크한다.
            boolean isAllNF    = !("N".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag")) &&
                    "N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag")));

            // isAllNF is false only when both log flags are "N". For example, api "Y" with private
            // "N" still runs setCollectLog.
            if(isAllNF) {

                setCollectLog();

            }

            // onCert ignores this result; it only reflects whether every step above ran without an
            // exception.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 로그 수집 기본 수행 메소드
     */
    private void setCollectLog() {

        //전날 날짜
        boolean isAfter = false;
        // beforeDate is the last logged day from the key store. If isDateAfter throws, for example
        // on an unparsable stored date, no new day is assumed.
        String beforeDate  = DataKeyUtil.getDBKey(mContext, "yesterday");
        String today    = DateUtil.getNowDateMo();

        try {
            //저장된 날짜가 오늘 이전인지 확인
            isAfter = DateUtil.isDateAfter(beforeDate, today);

        }catch(Exception e) {
            isAfter = false;
        }

        // a new day opens one send of the stored day's logs; CollectLog closes it on "000"
        if(isAfter) {
            DataKeyUtil.setDBKey(mContext, "oneday_log", "Y");

        }

        // Any value other than "N", including an empty key, allows an upload.
        boolean isDB	= !"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"));

        if(isDB) {
            // With no stored day yet, today is used and saved, so the first upload covers today.
            if(beforeDate.equals("")) {
                beforeDate = DateUtil.getNowDateMo();
                DataKeyUtil.setDBKey(mContext, "yesterday", beforeDate);
            }
            new CollectLog(mContext).request(beforeDate, null);
        }

    }


    /**
     * A HandlerThread that starts itself in its constructor and handles messages on its own
     * looper. handleMessage forwards each returned message back to itself unless it is marked
     * EXIT_AND_ERRORLOG, in which case the looper is quit.
     */
    private class DeviceCertHandler extends HandlerThread implements Handler.Callback {

        private Handler mHandler;
        private static final int CHECK_TOKEN        = 0x01;
        private static final int NEXT_CERT          = 0x03;

        private final static int EXIT_AND_ERRORLOG  = 0x05;
        private final APIManager.APICallback API_CALL_BACK;

        public DeviceCertHandler(String name, APIManager.APICallback apiCallback) {
            super(name);
            API_CALL_BACK   = apiCallback;
            start();
        }

        @Override
        public boolean handleMessage(Message message) {

            // Each case replaces this message. The default case marks it as the exit message, so
            // an unknown what value, including a 0 coming from onToken, ends the looper.
            Message msg = new Message();

            switch (message.what) {
                case CHECK_TOKEN:
                    msg = onToken((JSONObject) message.obj, CHECK_TOKEN);
                    break;
                case NEXT_CERT:
                    msg = onCert((JSONObject) message.obj);
                    break;
                default:
                    if (msg != null && msg.obj != null) {
                        CLog.e(msg.obj.toString());
                    }
                    msg.what = EXIT_AND_ERRORLOG;
                    break;
            }

            // A message whose what is anything other than EXIT_AND_ERRORLOG is posted again and
            // handled on the next turn.
            if (msg.what != EXIT_AND_ERRORLOG && msg != null) {
                mHandler.sendMessage(msg);

            } else {
                deposeLooper();

            }

            return false;
        }

        /**
         * The flag becomes the message's what, so it selects the case that handleMessage runs.
         */
        public void reqToken(JSONObject jsonData, int flag) {
            Message msg = mHandler.obtainMessage(flag);

            msg.obj = jsonData;
            msg.sendToTarget();
        }

        public void reqCert(JSONObject jsonData) {
            Message msg = mHandler.obtainMessage(NEXT_CERT);

            msg.obj = jsonData;
            msg.sendToTarget();
        }

        /**
         * Returns EXIT_AND_ERRORLOG in every path, so the looper is quit right after the API call
         * is issued; the response arrives through the APIManager callback.
         */
        private Message onCert(final JSONObject jsonData) {

            Message msg = new Message();
            msg.what    = EXIT_AND_ERRORLOG;

            //사용자 아이디 저장된 아이디와 비교해서 아이디가 바뀔때 DB데이터 전부 삭제한다.
            String custId   = APMSUtil.getCustId(mContext);
            // A customer id different from the one saved after the last successful certification
            // wipes the local database. For example, logging in as "b" after "a" clears data that
            // was stored for "a".
            if(!custId.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))) {
                CLog.i("DeviceCert:new user");
                mDB.deleteAll();
            }

            //uuid가 없으면 생성
            boolean isNExistsUUID	= PhoneState.createDeviceToken(mContext);
            CLog.i("Device Cert request get UUID : " + (isNExistsUUID ? "Created" : "Exists"));

            //푸시토큰이 없을 경우 fcm 가져오기
            if(StringUtil.isEmpty(APMSUtil.getGCMToken(mContext))) {
                CLog.i("DeviceCert:no push token");
                String token    = GetFCMInstanceID.getToken();

                if(!StringUtil.isEmpty(token)) {
                    APMSUtil.setGCMToken(mContext, token);

                } else {
                    DataKeyUtil.setDBKey(mContext, "registration_id", "noToken");

                }

            }

            try {
                //서버 제인증 시작
                apiManager.call("deviceCert.m", getParam(jsonData), new APIManager.APICallback() {
                    @Override
                    public void response(String header, JSONObject jsonData) {

                        // Only "000" marks the device as certified and applies the response. The
                        // caller's callback receives every header.
                        if ("000".equals(header)) {
                            //디바이스 인증 완료 상태 값 저장
                            APMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                            requiredResultProc(jsonData);
                        }

                        //콜백이 있다면 콜백 수행
                        if(API_CALL_BACK != null) {
                            API_CALL_BACK.response(header, jsonData);
                        }
                    }
                });

            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = EXIT_AND_ERRORLOG;

            } catch (Throwable t) {

            }

            return msg;
        }

        /**
         * Polls the stored push token at most CHECK_MAX_COUNT times, sleeping between attempts,
         * and stops early once a real token appears.
         */
        private Message onToken(final JSONObject jsonData, final int flag) {
            Message msg = new Message();
            int checkCnt    = 0;

            //푸시토큰 최대 30초까지 기다리기
            while(checkCnt < CHECK_MAX_COUNT) {
                if (StringUtil.isEmpty(APMSUtil.getGCMToken(mContext))
                        || "noToken".equals(APMSUtil.getGCMToken(mContext))) {
                    msg =  delay(msg);

                }else{
                    break;

                }
                checkCnt++;
            }

            return msg;
        }

        /**
         * An interrupt marks the message as EXIT_AND_ERRORLOG with the exception text, so
         * handleMessage quits the looper when onToken returns.
         */
        private Message delay(Message msg) {
            try {
                CLog.d("Token null");
                Thread.sleep(2000);

            } catch (InterruptedException e) {
                msg.obj = e.getMessage();
                msg.what = EXIT_AND_ERRORLOG;

            }
            return msg;
        }

        /**
         * Builds location criteria with the given accuracy and high power use, requiring speed but
         * not altitude or bearing, with cost allowed.
         */
        public Criteria getCriteria(int nAccuracy) {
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
         * Must be called after the constructor has started the thread. getLooper waits until the
         * thread's looper exists, and reqCert or reqToken would fail with mHandler still null.
         */
        public void initLooper() {
            mHandler	= new Handler(getLooper(), this);
        }

        /**
         * Quitting the looper ends the thread. Messages still queued are discarded and are not
         * handled.
         */
        private void deposeLooper() {
            mHandler.removeCallbacks(this);
            mHandler.getLooper().quit();
        }

    }

}
