/*
 * Keeps a persistent MQTT subscription open for push messages, whether run as a scheduled job or
 * as a started service, and rebroadcasts each received payload within the app's own package. Every
 * entry point passes an action string to onStartCommand. That method reads the connection status
 * kept in a private preferences file and chooses between start, stop and reconnect. connect works
 * on a background thread: it waits for an app user id, builds the Paho client and, for ssl URIs, a
 * socket factory from stored key material. Failures lead to scheduleReconnect, which doubles a
 * stored retry count and sets a wake-up alarm that later re-enters onStartCommand with
 * MQTT.RECONNECT.
 */
package com.valtarel.sdk.push.mqtt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.api.request.GetSignKey;
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.FileUtil;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONObject;

/**
 * Registered as its own Paho callback, so connectionLost and messageArrived run on the client's
 * threads, outside the lock that the synchronized methods share.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MQTTJobService extends JobService implements IAPMSConsts, MqttCallback {

    /**
     * PREF_APP_FIRST is true once a subscribe call has returned for the current client, and it is
     * reset to false whenever connect creates a new client object.
     */
    public static final String 	PREF_APP_FIRST				= "mqtt_first";
    /**
     * A stored value of 1 means no failure since the last successful connect or since first run;
     * the SSL key paths use that value to choose a delayed key refresh over an immediate one.
     */
    public static final String 	PREF_RETRY 					= "retryInterval";		// 다음 접속 까지의 시간( 분 * 2의 제곱승 )
    /**
     * Holds one of the STATUS_ values below, and every start, stop and reconnect decision reads it
     * back from the preferences file.
     */
    public static final String 	PREF_MQTT_STATUS			= "pref_mqtt_status";	// MQTT 현재 상태
    /**
     * Written by getKeepAlive; this class does not read it back.
     */
    public static final String 	PREF_KEEPALIVE_INTERVAL     = "keepalive_interval";	// 접속초기의 keepalive interval


    /**
     * Action of the broadcast that carries each message payload under KEY_MSG; the session-timeout
     * action is broadcast with no extras when a reconnect delay reaches 30 minutes.
     */
    public static final String 	INTENT_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";
    public static final String 	INTENT_RECEIVED_SESSION_TIME_OUT = "com.valtarel.sdk.push.mqtt.MqttSessionTimeOut";
    public static final String 	KEY_MSG = "org.mosquitto.android.mqtt.MSG";

    /**
     * Used both as the foreground notification id and as the id of the short-lived notification
     * posted and cancelled in start.
     */
    public static final int 	ID_FOREGROUND = 291714;

    /**
     * Of these levels, only MQTT_QOS_2 is used in this class, for the topic subscription.
     */
    public static final int 	MQTT_QOS_0 = 0; // QOS Level 0 ( 체결되지않음 )
    public static final int 	MQTT_QOS_1 = 1; // QOS Level 1 ( 최소한 한번의 체결 )
    public static final int 	MQTT_QOS_2 = 2; // QOS Level 2 ( 정확히 한번의 체결 )

    private static final String TAG = "MQTT";

    public static final String 	PING_SENDER	= "MQTT.pingSender.";

    public static final String 	PING_WAKELOCK= "MQTT.client.";

    private static final String PREF_FILE_NAME = "mqttconnectioninfo.pref";

    /**
     * These values are persisted under PREF_MQTT_STATUS, so they outlive the service object, and
     * onCreate resets them to STATUS_NOT_CONNECTED. With a client already present,
     * STATUS_RECONNECTING is the status under which MQTT.RECONNECT leads to reconnectIfNecessary.
     */
    private static final int 	STATUS_NOT_CONNECTED = 0;
    private static final int 	STATUS_CONNECTING = 1;
    private static final int 	STATUS_CONNECTED = 2;
    private static final int 	STATUS_RECONNECTING = 3;

    private static final boolean MQTT_CLEAN_SESSION 			= false;       // 		: False (브로커가 시작 할 때 까지 메시지 지정된 QoS 준비 영구적 저장)
    private static final long INITIAL_RETRY_INTERVAL 			= 1000 * 60;   //		: 1 min
    private static final long INITIAL_MAX_INTERVAL 				= 1000 * 60 * 60 * 24; // 	: 24 hours
    private static final long RETRY_SESSION_TIME_INTERVAL 		= 1000 * 60 * 30;      // : 단말과 Broker간의 접속(Mqtt Session)이 끊기는 시간

    private SharedPreferences m_Prefs = null;
    /*
        Sets up the MqttConnectOptions
     */
    private MqttConnectOptions m_Opts = null;
    /* Mqtt Manager                  	*/
    private MqttAsyncClient m_Client = null;
    /* System Service ( For Network ) 	*/
    private ConnectivityManager m_ConnectivityManager = null;
    /* Connect Server URL               */
    private URI m_ServerFullUri = null;
    /* WifiLock(Client Wakeup)          */
    private WifiManager.WifiLock m_WifiLock = null;
    /* SQLiteDatabase                  	*/
    private APMSDB m_DB = null;
    /* File Utils                       */
    private FileUtil m_Futil = null;

    /**
     * Set when an SSL key refresh is delayed; the response in getSSLSignKey cancels and clears it.
     */
    private Timer m_Timer = null;

    /**
     * Filled from the app user id in connect and used as both the MQTT client id and the user
     * name.
     */
    private String m_strClientID = "";
    /**
     * The application key; it serves as the subscribed topic, the connect password and the
     * argument to GetSignKey.
     */
    private String m_strTopic = "";
    private String m_strServerProtocol ="";
    private String m_strServerIp ="";
    /**
     * Last action passed to onStartCommand; stop reads it to decide whether MQTT.STOP may skip the
     * disconnect, and the disconnect listeners clear it.
     */
    private String m_strAction = "";

    /**
     * Left at -1 by URI.getPort when the URL has no explicit port, and onStartCommand rejects that
     * value.
     */
    private int m_nServerPort= 0;

    /**
     * The same object as this; it is handed to AlarmPingSender from inside the Runnable in
     * connect, where this would refer to the Runnable.
     */
    private MQTTJobService mService = null;

    /**
     * Turns the job's MQTT_BUNDLE extra into an Intent action, with MQTT.START as the default when
     * the extra is absent or empty, and runs it through the same dispatcher used for service
     * starts. Returning true tells JobScheduler that the work continues after this method returns,
     * because the connection is opened on a background thread.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        String action = bundle.getString("MQTT_BUNDLE");
        action = (StringUtil.isEmpty(action) ? "MQTT.START" : action);

        Intent intent = new Intent(getApplicationContext(),MQTTJobService.class);
        intent.setAction(action);
        onStartCommand(intent);

        return true;
    }

    /**
     * Disconnects when the system stops the job. The finally block restarts through
     * ServiceProvider with MQTT.FORCE_START when the MQTT flag and the private flag are both Y,
     * and it runs even when stop throws. Both exits return false, so JobScheduler does not
     * reschedule this job itself.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if("Y".equals(APMSUtil.getMQTTFlag(getApplicationContext())) && "Y".equals(APMSUtil.getPrivateFlag(getApplicationContext())))
                ServiceProvider.startService(getApplicationContext(), "MQTT.FORCE_START");
        }
        return false;
    }

    /**
     * onStartCommand turns MQTT.CHANGERECONNECT into a start only when no client exists yet or the
     * stored status is STATUS_NOT_CONNECTED.
     */
    public static void actionNetworkChangeRestart(Context ctx) {
        ServiceProvider.startService(ctx, "MQTT.CHANGERECONNECT");
    }

    @Override
    public void onDestroy() {
        CLog.e(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        m_Prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        m_Futil =  new FileUtil();

        m_Opts = new MqttConnectOptions();
        // With clean session off, the broker keeps subscriptions for this client ID.
        // needsSubscribe relies on this to subscribe only once per client.
        m_Opts.setCleanSession(MQTT_CLEAN_SESSION);  // clean session default = true
        m_DB = APMSDB.getInstance(getApplicationContext());

        mService = this;

        m_ConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // 새 서비스에는 아직 진행 중인 접속이 없음. 이전 프로세스가 남긴 상태 초기화.
        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
    }

    /**
     * Dispatches one action. The method shares its lock with start, stop, connect and
     * reconnectIfNecessary, but connect holds that lock only while it launches its thread. The
     * settings flags are checked first, and either flag set to N stops the client whatever the
     * action.
     */
    public synchronized void onStartCommand(Intent intent) {
        CLog.d(TAG, "onStartCommand:" + intent);

        try {
            if ("N".equals(APMSUtil.getMQTTFlag(getApplicationContext())) || "N".equals(APMSUtil.getPrivateFlag(getApplicationContext()))){
                stop();
                return;
            }

            // 접속 URL 셋팅
            this.m_ServerFullUri =  new URI(APMSUtil.getMQTTServerUrl(getApplicationContext()));
            // 설정 파일에 프로토콜, 아이피, 포트를 설정 유동적으로 URI를 가지게함.
            this.m_strServerProtocol = this.m_ServerFullUri.getScheme();
            this.m_strServerIp = this.m_ServerFullUri.getHost();
            // The URL must therefore carry scheme, host and explicit port together; a URL that
            // lacks any of them parses without error but fails the check below.
            this.m_nServerPort = this.m_ServerFullUri.getPort();
            // Application Key를 Topic 명으로 사용
            this.m_strTopic = APMSUtil.getApplicationKey(getApplicationContext());
        } catch (URISyntaxException e) {
            CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
            return;
        }

        if( this.m_strServerProtocol == null || this.m_strServerIp == null || this.m_nServerPort == -1 ) {
            CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
            return;
        }

        try {
            // A null intent makes this call throw, and the catch below treats that case as a
            // restart and starts directly.
            this.m_strAction = intent.getAction();
            if (this.m_strAction == null) {
                CLog.i(TAG, "Starting service with no action Probably from a crash");
                this.m_strAction = "";
            } else {
                // 최초 접속. (appUserId 대기 중인 접속 스레드가 있으면(CONNECTING) 다시 시작하지 않음.)
                if (this.m_Client == null && !this.m_strAction.equals("MQTT.STOP")) {
                    // While connect's thread waits for an app user id, the status is
                    // STATUS_CONNECTING and m_Client is still null, so repeated actions here do
                    // not launch a second connect thread.
                    if (getCheckConnection() != STATUS_CONNECTING) {
                        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                        start();
                    }
                // 강제 Session 연결.
                } else if ( this.m_strAction.equals("MQTT.FORCE_START") ) {
                    // FORCE_START connects only when a client exists but is not connected, because
                    // the case of a null client was already handled above.
                    if (!isConnected()) {
                        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                        start();
                    }
                // Session 종료.
                } else if ( this.m_strAction.equals("MQTT.STOP") ) {
                    stop();
                // 그 외 요청 처리.
                } else {
                    // Example: after a failed connect with the client already created,
                    // scheduleReconnect stores STATUS_RECONNECTING. The alarm's MQTT.RECONNECT
                    // then reaches reconnectIfNecessary if a network is up, while an MQTT.START
                    // arriving at that moment does nothing.
                    final int state = getCheckConnection();
                    // 접속이 안되는 경우에만 받아온 SDK동작 상태 값이 조건을 맞출시 시작함.
                    if(state == STATUS_NOT_CONNECTED) {
                        if (this.m_strAction.equals("MQTT.START") || this.m_strAction.equals("MQTT.CHANGERECONNECT"))
                            start();
                    } else {
                        if(state == STATUS_RECONNECTING && this.m_strAction.equals("MQTT.RECONNECT")) {
                            // Without a network this action does nothing, and no new alarm is set.
                            if(isNetworkAvailable())
                                reconnectIfNecessary();
                        }
                    }
                }
            }
        } catch(NullPointerException e) {
            CLog.e(TAG, "NullPointerException");
            // Only a null intent leads to a restart here; a NullPointerException from any other
            // step is logged and dropped.
            if(intent == null) {
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                start();
            }
        }
    }

    /* 접속 상태 체크 */
    private int getCheckConnection() {
        // An unknown stored value is returned unchanged and produces no log line.
        int status = m_Prefs.getInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED );
        switch (status) {
            case STATUS_NOT_CONNECTED:
                CLog.i(TAG, "not connected");
                break;
            case STATUS_CONNECTING:
                CLog.d(TAG, "already request connecting");
                break;
            case STATUS_CONNECTED:
                CLog.d(TAG, "already connected");
                break;
            case STATUS_RECONNECTING:
                CLog.d(TAG, "already recconnecting");
                break;
        }
        return status;
    }

    public void onStart(Intent intent, int startId) {
        CLog.d(TAG, "onStart:" + startId);
        // startService (e.g. the MQTT.RECONNECT alarm) arrives here through Service.onStartCommand.
        onStartCommand(intent);
    }

    /**
     * Start up the MQTT service.
     */
    private synchronized void start() {
        CLog.i(TAG, "MQTT Service Start");

        // Below API 18 the service goes to the foreground with an empty notification. A second
        // notification with the same id is then shown for one second and cancelled. The sleep
        // keeps the calling thread, and with it the service lock, busy for that second.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationCompat.Builder foregroundBuilder = new NotificationCompat.Builder(this);
            startForeground(ID_FOREGROUND, foregroundBuilder.build());

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            Notification myNotification = new Notification(0, "hello" , System.currentTimeMillis());
            notificationManager.notify(ID_FOREGROUND, myNotification);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            notificationManager.cancel(ID_FOREGROUND);
        }

        // Do a connect
        connect();
    }

    /**
     * Stop MQTT client
     */
    private synchronized void stop() {
        CLog.i(TAG, "MQTT Service Stop");
        // 재접속 스케줄러 취소. (접속이 없어 disconnect 하지 않는 경우에도 중지 유지)
        cancelReconnect();
        /*
        	MQTT.STOP 요청인 경우 접속 중이 아니면 상태 값만 초기화하고 종료하지 않고,
         	그 외의 경우에는 상태 값을 초기화함.
         */
        if("MQTT.STOP".equals(this.m_strAction)) {
            // For MQTT.STOP, a stored status of not connected or reconnecting returns before any
            // disconnect, so a client object left by a failed attempt stays as it is. The
            // connecting and connected statuses fall through to the disconnect.
            final int status = getCheckConnection();

            if (status == STATUS_NOT_CONNECTED || status == STATUS_RECONNECTING) {
                CLog.i(TAG, "Attemtpign to stop connection that isn't running");
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                return;
            }
        } else {
            // 값을 변경
            m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
        }

        // The disconnect is started from a new thread, so the caller returns at once. Both
        // listeners clear m_Client and m_strAction and call stopSelf, so the next start builds a
        // new client and resets PREF_APP_FIRST.
        if (m_Client != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CLog.e(TAG, "MQTT Disconnect()!!!");
                        m_Client.disconnect(null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                CLog.d(TAG, "MQTT Disconnect Succsess");
                                try {
                                    m_Client.close();
                                    // In this class, log code 6 is written only here, after a
                                    // successful disconnect; the other codes used are 1 on
                                    // connect, 2 on connection loss, and 3 and 8 in
                                    // scheduleReconnect.
                                    m_Futil.getConnectLogUtil(getApplicationContext(), 6, "");
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    m_Client = null;
                                    m_strAction = "";

                                    // 재접속 스케줄러 취소.
                                    cancelReconnect();
                                    stopSelf();
                                }

                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                CLog.d(TAG, "MQTT Disconnect Failure " + exception.toString());
                                m_Client = null;
                                m_strAction = "";

                                // 재접속 스케줄러 취소.
                                cancelReconnect();
                                stopSelf();
                            }
                        });
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /*
        Connect to the server
     */
    private synchronized void connect() {
        // The whole attempt runs on a new thread, so the lock is released as soon as the thread
        // starts, and the results arrive through the listeners below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CLog.i(TAG,"Connecting with URL: " + m_ServerFullUri.toString() + ", topic = " + m_strTopic);

                    // In this class, private log flags are written as 0 before an attempt, 1 on
                    // success, 2 on failure and 3 on connection loss.
                    insertPrivateLogs("0");

                    //접속 시도 중 상태로 값 변경. (UI 갱신은 참여하지 않음.)
                    m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTING).commit();

                    // appUserId가 설정될 때까지 대기.
                    while(StringUtil.isEmpty(APMSUtil.getAppUserId(getApplicationContext()))) {
                        // Polls every five seconds with no limit, and the status stays
                        // STATUS_CONNECTING meanwhile; any exception from the sleep, an interrupt
                        // included, is swallowed and does not end the wait.
                        CLog.i(TAG, "appUserId is null, sleep(5000)");
                        try {Thread.sleep(5000);} catch (Exception e) {}
                    }

                    m_strClientID = APMSUtil.getAppUserId(getApplicationContext());
                    CLog.d(TAG, "clientId = " + m_strClientID);

                    // Persistence 등록 경로 지정.
                    MqttDefaultFilePersistence mdfp = new MqttDefaultFilePersistence(getFilesDir().toString());
                    // The client is created once per service object and reused across reconnects.
                    // Its in-flight messages persist under the app's files directory, and its
                    // pings go through an AlarmPingSender bound to this service.
                    if (m_Client == null) {
                        // Create connection spec
                        m_Client = new MqttAsyncClient(m_ServerFullUri.toString(), m_strClientID, mdfp, new AlarmPingSender(mService));
                        // 새 클라이언트(다른 client id 일 수 있음)는 첫 접속에서 다시 Subscribe.
                        m_Prefs.edit().putBoolean(PREF_APP_FIRST, false).commit();
                    }

                    // Example: a server keep-alive of 300 and a random offset of 42 give 342
                    // seconds. The value is fixed for this attempt only, because each connect call
                    // computes a new one.
                    int keepAlive = getKeepAlive();

                    m_Opts.setKeepAliveInterval(keepAlive);
                    // The connect attempt times out after 30 seconds.
                    m_Opts.setConnectionTimeout(30);
                    m_Opts.setUserName(m_strClientID);
                    m_Opts.setPassword(m_strTopic.toCharArray());

                    // For ssl URIs the socket factory is rebuilt on every attempt from the key and
                    // passphrase stored under ssl_sign_key and ssl_sign_pass. If that fails, the
                    // attempt ends with the status still STATUS_CONNECTING, and only the response
                    // in getSSLSignKey moves on to scheduleReconnect.
                    if("ssl".equals(m_strServerProtocol)) {
                        try {
                            String ssl = DataKeyUtil.getDBKey(getApplicationContext(), "ssl_sign_key");
                            String pass = DataKeyUtil.getDBKey(getApplicationContext(), "ssl_sign_pass");
                            m_Opts.setSocketFactory(SelfSignedSocketFactory.getSSLSocketFactory(new ByteArrayInputStream(ssl.getBytes()), pass));
                        } catch (Exception e1) {
                            // randomRange(0, 300) times 1000 gives a delay of 0 to 300000 ms. A
                            // stored retry count of 1 takes this delayed path, and any higher
                            // count fetches the key at once.
                            e1.printStackTrace();
                            // 처음 접속 (SSL Connection 인증서 생성)
                            if(m_Prefs.getLong(PREF_RETRY, 1) == 1) {
                                // 0~5분 까지 random 타이머
                                final int time =  randomRange(0, 300) * 1000;
                                CLog.i("Timer = " + time + "ms");
                                m_Timer = new Timer();
                                m_Timer.schedule(new UpdateTimeTask(), time);

                            // 재접속
                            } else {
                                getSSLSignKey();
                            }
                            return;
                        }
                    }
                    // The callback is set before connecting, so a loss or a message in this
                    // session reaches this service.
                    m_Client.setCallback(MQTTJobService.this);
                    CLog.d(TAG, "try connect to broker");

                    // This is the direct connection attempt
                    m_Client.connect(m_Opts, null, new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            try {
                                CLog.d(TAG, "succsess connect, topic = " + m_strTopic);

                                // A success resets the backoff, so the next failure waits about
                                // one minute again.
                                m_Prefs.edit().putLong(PREF_RETRY, 1).commit();
                                try {
                                    insertPrivateLogs("1");
                                    m_Futil.getConnectLogUtil(getApplicationContext(), 1, m_strClientID, String.valueOf(keepAlive));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // CONNECTED is written after logging and before subscribe, so a
                                // subscribe that throws leaves the status connected.
                                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTED).commit();

                                // Subscribes until it has once gone out for this client. Later
                                // sessions of the same client id rely on the broker-kept
                                // subscription.
                                if(needsSubscribe()) {
                                    CLog.i(TAG, "Subscrube Call");
                                    // If this call throws, PREF_APP_FIRST stays false and the
                                    // catch below only logs, so the next successful connect
                                    // subscribes again.
                                    m_Client.subscribe(m_strTopic, MQTTJobService.MQTT_QOS_2);
                                    m_Prefs.edit().putBoolean(PREF_APP_FIRST, true).commit();
                                }
                            } catch (MqttException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            // Something went wrong e.g. connection timeout or firewall problems
                            CLog.e(TAG, "Failure connect!! " + exception.toString());
                            // A handshake failure is recognized by the substring SSLHandshake in
                            // the exception text. It refreshes the key through the same delayed or
                            // immediate path as a socket factory failure, and the status stays
                            // STATUS_CONNECTING until getSSLSignKey gets its answer.
                            final String ex = exception.toString();
                            // SSL 접속 실패 시 SSL Key를 다시 요청하여 재접속 시도
                            if(ex.indexOf("SSLHandshake") != -1) {
                                // 처음 접속 (SSL Connection 인증서 생성)
                                if(m_Prefs.getLong(PREF_RETRY, 1) == 1) {
                                    // 0~5분 까지 random 타이머
                                    final int time =  randomRange(0, 300) * 1000;
                                    CLog.e("Timer = " + time + "ms");
                                    m_Timer = new Timer();
                                    m_Timer.schedule(new UpdateTimeTask(), time);

                                    // 재접속
                                } else {
                                    getSSLSignKey();
                                }
                            } else {
                                // Any other failure marks the connection down, records flag 2 and
                                // sets the next alarm.
                                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                                insertPrivateLogs("2");
                                scheduleReconnect();
                            }
                        }
                    });
                } catch (MqttSecurityException e) {
                    // Exceptions thrown directly by client creation or by connect skip the status
                    // reset, but scheduleReconnect overwrites the status with STATUS_RECONNECTING
                    // in any case.
                    CLog.e(TAG, "MqttSecurityException: "+ (e.getMessage() != null ? e.getMessage() : "NULL"));
                    insertPrivateLogs("2");
                    scheduleReconnect();
                } catch (MqttException e) {
                    CLog.e(TAG, "MqttException: "+ (e.getMessage() != null ? e.getMessage() : "NULL"));
                    insertPrivateLogs("2");
                    scheduleReconnect();
                }
            }
        }).start();
    }

    /**
     * @description 처음 접속인지 아닌지 판단하여
     * 처음접속이면 Subscrube Function => true
     * 아닌경우 Subscrube Function Stop => false
     *
     * @return
     */
    private boolean needsSubscribe() {
        // The caller sets the flag once subscribe returns, so a failed subscribe is retried on
        // later connects.
        return !m_Prefs.getBoolean(PREF_APP_FIRST, false);
    }

    /*
        ssl인증 key를 다시 받아오는 함수.
     */
    private void getSSLSignKey() {
        // The callback does not look at the response code or JSON. Whatever the server answers, it
        // marks the status down, records flag 2, schedules a reconnect and drops any pending
        // delayed-refresh timer.
        new GetSignKey(getApplicationContext()).request(m_strTopic, new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                insertPrivateLogs("2");
                scheduleReconnect();

                if(m_Timer != null) {
                    m_Timer.cancel();
                    m_Timer = null;
                }
            }
        });
    }

    /*
       try method for timer
    */
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer's own thread after the random 0 to 300 second delay set in connect.
         */
        public void run() {
            CLog.i("UpdateTimeTask!!!");
            getSSLSignKey();
        }
    }


    /*
       Keep Alive Time 계산
    */
    private int getKeepAlive() {
        // Random Time for Server No Connection Concurrency!!!
        final int startTime = randomRange(0, 60);
        // The server keep-alive setting is parsed as a whole number of seconds, the unit that
        // MqttConnectOptions expects, and the random offset of 0 to 60 is added to it.
        final int metaKeepAlive = Integer.valueOf(APMSUtil.getMQTTServerKeepAlive(getApplicationContext()));
        final int keepAlive = startTime + metaKeepAlive;
        // The same value also goes to the connection log after a successful connect.
        m_Prefs.edit().putInt(PREF_KEEPALIVE_INTERVAL, keepAlive).commit();
        CLog.i(TAG , "Keep Alive Time -> "+ keepAlive + "s");
        return keepAlive;
    }

    /*
       작은 수 ~ 큰 수 까지의 값중 랜덤 값 구하기
    */
    private int randomRange(int start, int end) {
        // Math.random lies in [0, 1), so the product truncates to a value from 0 through end minus
        // start, and both ends can be returned: randomRange(0, 60) yields 0 to 60.
        return (int) (Math.random() * (end - start + 1)) + start;
    }


    /*
        Schedule the reconnect.
    */
    @SuppressLint("NewApi")
    public void scheduleReconnect() {

        CLog.i(TAG, "scheduleReconnect");

        // The delay is one minute times the stored count plus up to one minute of jitter, and the
        // count doubles on each call. Example: counts 1, 2 and 4 give about 1, 2 and 4 minutes
        // plus jitter, and a successful connect resets the count to 1.
        final int startTime = randomRange(0, 60000);
        final long now = System.currentTimeMillis();
        long intervalCount = m_Prefs.getLong(PREF_RETRY, 1);
        long interval = (INITIAL_RETRY_INTERVAL * intervalCount) + startTime;

        CLog.i(TAG,"State Time -> "+ startTime + "ms, Interval -> "+ interval +"ms, Interval Count -> " + intervalCount);
        CLog.i(TAG, "Reconnect Start Time : " + DateUtil.getMillisecondsToDate(now + interval));
        // First reached at count 32, because 32 minutes is over the 30 minute limit while count 16
        // with the largest jitter is 17 minutes. The timeout broadcast uses the interval from
        // before the cap below.
        if (RETRY_SESSION_TIME_INTERVAL <= interval) {
            broadcastReceiverEvent(INTENT_RECEIVED_SESSION_TIME_OUT);
            try {
                m_Futil.getConnectLogUtil(getApplicationContext(), 8, interval, intervalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // At count 2048 the delay of 2048 minutes passes 24 hours, so the count restarts at 1 with
        // a delay of one to two minutes, and the next stored count becomes 2. Count 1024, about 17
        // hours, is still used as it is.
        if(INITIAL_MAX_INTERVAL <= interval){
            intervalCount = 1;
            interval = (INITIAL_RETRY_INTERVAL * intervalCount) + startTime;
        }

        CLog.i(TAG, "Rescheduling connection in " + interval + "ms");
        try {
            m_Futil.getConnectLogUtil(getApplicationContext(), 3, interval, intervalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 다음 재접속 간격 갱신
        m_Prefs.edit().putLong(PREF_RETRY, intervalCount * 2).commit();

        // Recorded as reconnecting, so that the alarm's MQTT.RECONNECT is the action that
        // reconnects an existing client.
        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();

        // Schedule the reconnect
        Intent i = new Intent();
        i.setClass(this, MQTTJobService.class);
        i.setAction("MQTT.RECONNECT");
        // Request code 0 and an intent that differs only by class and action make this the same
        // PendingIntent that cancelReconnect builds, so a new alarm replaces any earlier pending
        // reconnect.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Above API 22 the alarm may also fire while the device is idle in Doze; both variants use
        // wall-clock time and wake the device.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CLog.d("setAndAllowWhileIdle Alarm");
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now + interval, pi);
        } else {
            CLog.d("set Alarm");
            alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
        }
    }


    /**
     * Remove the scheduled reconnect.
     */
    public void cancelReconnect() {
        CLog.i(TAG, "cancelReconnect");

        // Cancel reconnect
        Intent i = new Intent();
        i.setClass(this, MQTTJobService.class);
        i.setAction("MQTT.RECONNECT");
        // This PendingIntent is equal to the one built in scheduleReconnect, so AlarmManager
        // cancels that alarm; when no alarm is pending, the call has no effect.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    private synchronized void reconnectIfNecessary() {

        int status = getCheckConnection();

        CLog.i(TAG, "reconnectIfNecessary status -> "+ status + ", m_Client -> " + m_Client );

        // Connects only from STATUS_RECONNECTING, so a connect already in progress or a live
        // session is left alone.
        if (status == STATUS_RECONNECTING && (m_Client == null || !isConnected())) {
            connect();
        }
    }

    /**
     * @description Query's the NetworkInfo via ConnectivityManager
     * to return the current connected state
     * @return boolean true if we are connected false otherwise
     */
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as unavailable.
        NetworkInfo info = m_ConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Verifies the client State with our local connected state
     * @return true if its a match we are connected false if we aren't connected
     */
    private boolean isConnected() {
        // The mismatch log appears whenever a client exists but is disconnected; a null client
        // simply reports false.
        if (m_Client != null && !m_Client.isConnected()) {
            CLog.i(TAG, "Mismatch between what we think is connected and what is connected");
        }

        if (m_Client != null) {
            return m_Client.isConnected();
        }

        return false;
    }

    /**
     * Paho calls this when an established session drops. With a network, the status goes to not
     * connected and then to reconnecting, so reconnectIfNecessary reconnects at once with the
     * existing client. Without a network, stop cancels the alarm and disconnects instead.
     */
    public void connectionLost(Throwable cause) {
        CLog.i(TAG, "connectionLost() -> " + cause.toString());

        try {
            if (isNetworkAvailable()) {
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
            } else {
                stop();
            }

            insertPrivateLogs("3");
            try {
                m_Futil.getConnectLogUtil(this, 2, cause.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After stop the network check here is false, so only the path with the network up
            // reconnects.
            if (isNetworkAvailable() && getCheckConnection() == STATUS_NOT_CONNECTED) {
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();
                reconnectIfNecessary();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Logs row is built every time, but it is stored only when the private log flag is Y.
     */
    public void insertPrivateLogs(String flag) {
        Logs logs = new Logs();
        logs.date  = DateUtil.getNowDateMo();
        logs.time = DateUtil.getNowTime();
        logs.logFlag = "P";
        logs.privateLog = flag;
        if("Y".equals(APMSUtil.getPrivateLogFlag(getApplicationContext())))
            m_DB.insertLog(logs);
    }

    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * The payload bytes are decoded with the platform's default charset.
     */
    public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {

        // Pass a message received from the MQTT server on the
        // receivedmessage intent
        String message = new String(mqttMessage.getPayload());
        CLog.d(TAG, "messageArrived:message = " + message);
        // Create intent for UI
        broadcastReceivedMessage(message);
    }

    private void broadcastReceivedMessage(String message) {
        CLog.d(TAG, "broadcastReceivedMessage:message = " + message);
        // Pass a message received from the MQTT server on the receivedmessage intent
        Intent broadcastIntent = new Intent(INTENT_RECEIVED_MSG);
        // The package and category limit delivery to receivers in this app's own package.
        broadcastIntent.addCategory(getApplication().getPackageName());
        broadcastIntent.setPackage(getApplication().getPackageName());
        broadcastIntent.putExtra(KEY_MSG, message);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the same kind of package-restricted broadcast without extras; scheduleReconnect uses
     * it for the session-timeout event.
     */
    private void broadcastReceiverEvent(String event) {
        Intent broadcastIntent = new Intent(event);
        broadcastIntent.addCategory(getApplication().getPackageName());
        broadcastIntent.setPackage(getApplication().getPackageName());
        sendBroadcast(broadcastIntent);
    }
}
