/*
 * Keeps a persistent MQTT connection to the push broker inside an Android background service and
 * rebroadcasts each received payload to receivers in the host app's own package. Callers drive it
 * only through start intents: the static helpers send START, STOP or CHANGERECONNECT, alarms send
 * RECONNECT, and onStartCommand routes each action by the connection status stored in shared
 * preferences. connect runs on a worker thread, waits for an app user id, builds the Paho async
 * client and options, and on failure hands over to scheduleReconnect, which sets a doubling,
 * jittered alarm that comes back as a RECONNECT intent. SSL setup or handshake failures instead
 * request a new sign key, at once or after a random delay, and that response schedules the
 * reconnect. The status, retry multiplier and subscribe flag live in preferences so they outlive
 * the process, while the client, locks and timer are fields shared by the service thread, worker
 * threads and Paho callbacks.
 */
package com.valtarel.sdk.push.mqtt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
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

public class MQTTService extends Service implements IAPMSConsts, MqttCallback {

    /**
     * Action of the broadcast that carries each received payload, under the KEY_MSG extra, to
     * receivers in this app's package.
     */
    public static final String INTENT_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";
    /**
     * Broadcast with no extras, sent when a computed reconnect delay reaches thirty minutes or
     * more.
     */
    public static final String INTENT_RECEIVED_SESSION_TIME_OUT = "com.valtarel.sdk.push.mqtt.MqttSessionTimeOut";
    public static final String KEY_MSG = "org.mosquitto.android.mqtt.MSG";
    /**
     * Preference flag that is true once the subscribe call has returned for the current client;
     * needsSubscribe reads it and building a new client resets it to false.
     */
    public static final String PREF_APP_FIRST = "mqtt_first";
    /**
     * Preference holding the reconnect multiplier n, used as n minutes; it starts at 1, doubles
     * with each scheduled retry and is set back to 1 on a successful connect.
     */
    public static final String PREF_RETRY = "retryInterval";
    /**
     * Preference holding one of the STATUS_ constants; it is the state that onStartCommand, stop
     * and reconnectIfNecessary route on.
     */
    public static final String PREF_MQTT_STATUS = "pref_mqtt_status";
    /**
     * Keep-alive in seconds chosen by getKeepAlive, written on each connect attempt.
     */
    public static final String PREF_KEEPALIVE_INTERVAL = "keepalive_interval";

    /**
     * Notification id shared by startForeground and the short-lived notification posted on devices
     * below Android 4.3.
     */
    public static final int ID_FOREGROUND = 291714;
    public static final int MQTT_QOS_0 = 0; // QoS Level 0 ( Delivery Once no confirmation )
    public static final int MQTT_QOS_1 = 1; // QoS Level 1 ( Delivery at least Once with confirmation )
    public static final int MQTT_QOS_2 = 2; // QoS Level 2 ( Delivery only once with confirmation with handshake )

    private static final String TAG = "MQTT";
    public static final String PING_SENDER = TAG + ".pingSender.";
    public static final String PING_WAKELOCK = TAG + ".client.";
    /**
     * Private preferences file for the status, retry and subscribe values, so they persist when
     * the process restarts.
     */
    private static final String PREF_FILE_NAME = "mqttconnectioninfo.pref";

    // 상태일 때의 경우
    private static final int STATUS_NOT_CONNECTED = 0;
    /**
     * Stored by connect before it waits for a user id; while it is stored, onStartCommand does not
     * start a second connect for a service without a client.
     */
    private static final int STATUS_CONNECTING = 1;
    /**
     * Stored only after the broker has accepted a connect.
     */
    private static final int STATUS_CONNECTED = 2;
    /**
     * Stored by scheduleReconnect and connectionLost; only in this state does a RECONNECT intent
     * lead to connect.
     */
    private static final int STATUS_RECONNECTING = 3;

    /**
     * With clean session off, the broker keeps the subscription and queued QoS 1 and 2 messages
     * for a client id between connections, which is why the subscribe call is made only once per
     * client.
     */
    private static final boolean MQTT_CLEAN_SESSION = false;
    /**
     * Base reconnect step of one minute; the delay is this times the stored multiplier plus up to
     * 60 s of jitter.
     */
    private static final long INITIAL_RETRY_INTERVAL = 1000 * 60;
    /**
     * Ceiling of 24 hours: a delay at or above it sends the multiplier back to 1.
     */
    private static final long INITIAL_MAX_INTERVAL = 1000 * 60 * 60 * 24;
    /**
     * Delay of 30 minutes at or above which the session time-out broadcast and log are sent.
     */
    private static final long RETRY_SESSION_TIME_INTERVAL = 1000 * 60 * 30;

    private SharedPreferences m_Prefs = null;
    private MqttConnectOptions m_Opts = null;
    /**
     * Single Paho client shared by the worker threads and callbacks; null means none has been
     * built, and stop's disconnect callbacks set it back to null.
     */
    private MqttAsyncClient m_Client = null;
    private ConnectivityManager m_ConnectivityManager = null;
    /**
     * Broker URI parsed from the app configuration on every start command; its scheme decides
     * between plain and SSL sockets.
     */
    private URI m_ServerFullUri = null;
    /**
     * Wifi and CPU locks are held only while the screen is off during a connect attempt; created
     * lazily and dropped after release.
     */
    private WifiManager.WifiLock m_WifiLock = null;
    private PowerManager.WakeLock m_Cpulock = null;
    private APMSDB m_DB = null;
    private FileUtil m_Futil = null;
    /**
     * Timer for a delayed sign key request; the key response cancels and clears it.
     */
    private Timer m_Timer = null;

    /**
     * The app user id, used as both the MQTT client id and the user name.
     */
    private String m_strClientID = "";
    /**
     * The application key, used as the subscribe topic, the connect password and the sign key
     * request argument.
     */
    private String m_strTopic = "";
    private String m_strServerProtocol = "";
    private String m_strServerIp = "";
    /**
     * Action of the latest intent; stop compares it with STOP to decide whether an idle service
     * only needs its status reset.
     */
    private String m_strAction = "";

    private int m_nServerPort = 0;

    /**
     * Handed to AlarmPingSender when the client is built.
     */
    private MQTTService mService = null;
    private Context mContext = this;

    // 최초 액션 Static
    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, MQTTService.class);
        i.setAction("MQTT.START");
        try {
            ctx.startService(i);
        } catch (IllegalStateException e) {
            CLog.e(e.getMessage());
        }
    }

    // 중지 액션 Static
    public static void actionStop(Context ctx) {
        // Routed to stop(); if the service was not running, this intent creates it first and
        // onCreate resets the status before the stop runs.
        Intent i = new Intent(ctx, MQTTService.class);
        i.setAction("MQTT.STOP");
        try {
            ctx.startService(i);
        } catch (IllegalStateException e) {
            CLog.e(e.getMessage());
        }

    }

    // 재시작 액션 Static
    public static void actionNetworkChangeRestart(Context ctx) {
        // Starts a connect when no client exists, or when a client exists but the stored status is
        // not connected; otherwise it is ignored.
        Intent i = new Intent(ctx, MQTTService.class);
        i.setAction("MQTT.CHANGERECONNECT");
        try {
            ctx.startService(i);
        } catch (IllegalStateException e) {
            CLog.e(e.getMessage());
        }

    }

    /**
     * Binding is not supported, so clients get no binder and all control goes through start
     * intents.
     */
    public IBinder onBind(Intent intent) {
        CLog.e("onBind()");
        return null;
    }

    // 서비스가 죽었을 경우
    @Override
    public void onDestroy() {
        // stop's disconnect runs on its own thread, so onDestroy returns without waiting for it;
        // exceptions from stop are caught so super.onDestroy still runs.
        CLog.e("MQTT", "onDestroy()");
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // 생성
    @Override
    public void onCreate() {
        super.onCreate();
        m_Prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        m_Futil = new FileUtil();
        // One options object is reused for every connect; connect overwrites keep-alive, timeout,
        // credentials and, for SSL, the socket factory on each attempt.
        m_Opts = new MqttConnectOptions();
        m_Opts.setCleanSession(MQTT_CLEAN_SESSION);
        m_DB = APMSDB.getInstance(getApplicationContext());
        mService = this;
        m_ConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 새 서비스에는 아직 진행 중인 연결이 없다. 이전 프로세스가 남긴 상태를 지운다.
        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();

    }

    // 서비스 시작 요청이 들어올 때마다 실행
    @SuppressLint({"Override", "InlinedApi"})
    public synchronized int onStartCommand(final Intent intent, final int flags,
                                           final int startId) {
        // Synchronized on the service like start, stop and reconnectIfNecessary, so two intents
        // cannot be routed at once; the connect work itself runs on a separate thread.
        CLog.d(TAG, "onStartCommand:" + flags + "," + startId + "," + intent);

        try {
            // MQTT 또는 Private 플래그가 꺼져 있으면 서비스를 중지
            if ("N".equals(APMSUtil.getMQTTFlag(getApplicationContext())) || "N".equals(APMSUtil.getPrivateFlag(getApplicationContext()))) {
                stop();
                return START_STICKY;
            }

            // Parsed again on every intent, so a changed server URL is used the next time a client
            // is built; a URL that fails to parse skips all routing and is only logged.
            m_ServerFullUri = new URI(APMSUtil.getMQTTServerUrl(getApplicationContext()));
            m_strServerProtocol = m_ServerFullUri.getScheme();
            m_strServerIp = m_ServerFullUri.getHost();
            m_nServerPort = m_ServerFullUri.getPort();
            m_strTopic = APMSUtil.getApplicationKey(getApplicationContext());

            // getPort returns -1 when the URL carries no explicit port, so scheme, host and port
            // must all be present or nothing is started.
            if (m_strServerProtocol != null && m_strServerIp != null && m_nServerPort != -1) {
                try {
                    // A null intent throws here; the catch below treats that as a restart by the
                    // system.
                    m_strAction = intent.getAction();

                    // Service Excute
                    if (m_strAction == null) {
                        CLog.i(TAG, "Starting service with no action Probably from a crash");
                        m_strAction = "";
                    } else if (m_Client == null && !m_strAction.equals("MQTT.STOP")) {
                        // m_Client가 null 이면 최초 실행으로 보고 연결을 시작한다.
                        // 연결 스레드가 아직 appUserId를 기다리는 중(CONNECTING)이면 다시 시작하지 않는다.
                        if (getCheckConnection() != STATUS_CONNECTING) {
                            m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                            start();
                        }
                    } else if (m_strAction.equals("MQTT.FORCE_START")) {
                        // 강제 실행
                        if (!isConnected()) {
                            m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                            start();
                        }
                    } else if (m_strAction.equals("MQTT.STOP")) {
                        // 서비스를 중지
                        stop();

                    } else {
                        // 이반적인 상황 stop start 이외의 모든 상황
                        int state = getCheckConnection();

                        // Example: a CHANGERECONNECT with a client present and status not
                        // connected calls start; with status connecting or connected the same
                        // intent does nothing.
                        if (state == STATUS_NOT_CONNECTED) {
                            if (m_strAction.equals("MQTT.START") || m_strAction.equals("MQTT.CHANGERECONNECT")) {
                                // 네트워크 변경 또는 기타 업데이트는 시작 작업이 포함.
                                start();
                            }
                        } else if (state == STATUS_RECONNECTING) {
                            // RECONNECT intents come from the alarm set in scheduleReconnect and
                            // are honoured only while the status is still reconnecting, so one
                            // arriving after another path connected or stopped does nothing.
                            if (m_strAction.equals("MQTT.RECONNECT")) {
                                // 네트워크 가용성을 확인한 뒤 재연결한다.
                                if (isNetworkAvailable()) {
                                    reconnectIfNecessary();
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException from routing lands here, but only a null intent
                    // leads to a restart; others are just logged.
                    CLog.e(TAG, "NullPointerException");
                    // 시스템이 서비스를 재시작하면 intent가 null 로 들어온다.
                    if (intent == null) {
                        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                        start();
                    }
                }
            } else {
                CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
            }
        } catch (URISyntaxException e1) {
            CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
        }

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent, which the catch above turns into a start.
        return Service.START_STICKY;
    }

    private int getCheckConnection() {
        // The status lives in preferences, so it survives process death. It can be stale after a
        // crash, which is why onCreate and the start paths reset it to not connected first.
        int nStatus = m_Prefs.getInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED);
        // Only logs; whatever value is stored is returned unchanged, including one outside the
        // four constants.
        switch (nStatus) {
            case STATUS_NOT_CONNECTED: {
                CLog.i(TAG, "not connected");
                break;
            }
            case STATUS_CONNECTING: {
                CLog.d(TAG, "already request connecting");
                break;
            }
            case STATUS_CONNECTED: {
                CLog.d(TAG, "already connected");
                break;
            }
            case STATUS_RECONNECTING: {
                CLog.d(TAG, "already recconnecting");
                break;
            }
        }
        return nStatus;
    }

    public void onStart(Intent intent, int startId) {
        // 이전 프로토콜과 호환을 위해 있습니다.
        CLog.d(TAG, "onStart:" + startId);
    }

    // MQTT Service Start
    private synchronized void start() {
        CLog.i(TAG, "MQTT Service Start");

        // Below Android 4.3 the service enters the foreground with an empty notification, then a
        // notification with the same id is posted and cancelled after one second; the sleep runs
        // on the thread that called start, while holding the service lock.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            startForeground(ID_FOREGROUND, builder.build());

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification(0, "hello", System.currentTimeMillis());
            nm.notify(ID_FOREGROUND, notification);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            nm.cancel(ID_FOREGROUND);
        }

        // connect returns at once; the connection attempt proceeds on its own thread.
        connect();
    }

    // MQTT Service Stop
    private synchronized void stop() {
        CLog.i(TAG, "MQTT Service Stop");

        // 예약된 재연결이 있으면 취소한다 (연결이 없어 disconnect 가 없어도 중지가 유지되도록).
        cancelReconnect();

        // An explicit STOP on an idle or reconnecting service only marks it not connected. Any
        // other caller, such as onDestroy or a lost link without network, first forces the status
        // to not connected, then disconnects.
        if ("MQTT.STOP".equals(m_strAction)) {
            // Example: STOP while connecting or connected falls through to the disconnect; while
            // reconnecting it only marks not connected, the alarm having already been cancelled
            // above.
            int status = getCheckConnection();

            if (status == STATUS_NOT_CONNECTED || status == STATUS_RECONNECTING) {
                CLog.i(TAG, "Attemtpign to stop connection that isn't running");
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                return;
            }

        } else {
            m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
        }

        // With no client the method ends here, after the alarm cancel and status change.
        if (m_Client != null) {
            // The disconnect runs on its own thread so the synchronized stop returns at once; both
            // callbacks clear the client and action, cancel the alarm and call stopSelf, so the
            // next start builds a new client.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        CLog.e(TAG, "MQTT Disconnect()!!!");

                        m_Client.disconnect(null, new IMqttActionListener() {
                            public void onSuccess(IMqttToken asyncActionToken) {
                                CLog.d(TAG, "MQTT Disconnect Succsess");

                                try {
                                    m_Client.close();
                                    m_Futil.getConnectLogUtil(getApplicationContext(), 6, "");
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // In finally so the client is cleared and the service stopped
                                    // even when close throws.
                                    m_Client = null;
                                    m_strAction = "";

                                    cancelReconnect();
                                    stopSelf();
                                }
                            }

                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                CLog.d(TAG, "MQTT Disconnect Failure " + exception.toString());

                                m_Client = null;
                                m_strAction = "";

                                cancelReconnect();
                                stopSelf();
                            }
                        });
                    } catch (MqttException ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Locks are released as soon as the disconnect has been requested, without
                        // waiting for its callback.
                        cancelWakeUpSetting();
                    }
                }
            }).start();
        }
    }

    /**
     * Creates the locks on first use and acquires them only when the screen is off, skipping any
     * already held; cancelWakeUpSetting releases them and nulls the fields so the next call builds
     * fresh ones.
     */
    private synchronized void sleepWakeUpSetting() {
        CLog.i(TAG, "sleepWakeUpSetting()");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (m_WifiLock == null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            m_WifiLock = wifiManager.createWifiLock("wifilock");
            // Reference counted, so every acquire needs its own release. cancelWakeUpSetting
            // releases once and then drops the lock, so a lock still held is not acquired again.
            m_WifiLock.setReferenceCounted(true);
        }

        if (m_Cpulock == null) {
            // A partial wake lock keeps the CPU running with the screen off while a connect is
            // under way.
            m_Cpulock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
        }

        if (!pm.isScreenOn()) {                                  //스크린이 OFF 인 경우만 Lock을 잡는다.
            if (m_Cpulock != null && !m_Cpulock.isHeld()) {
                m_Cpulock.acquire();
            }

            if (m_WifiLock != null && !m_WifiLock.isHeld()) {
                m_WifiLock.acquire();
            }
        }

    }

    /**
     * Releases each lock only if held and then drops it, so repeated calls in one attempt are
     * no-ops; a lock never acquired because the screen was on stays in its field and is reused.
     */
    private void cancelWakeUpSetting() {
        CLog.i(TAG, "cancelWakeUpSetting()");

        try {
            if (m_WifiLock != null && m_WifiLock.isHeld()) {
                m_WifiLock.release();
                m_WifiLock = null;
            }
        } catch (NullPointerException e) {
            m_WifiLock = null;
        }

        try {
            if (m_Cpulock != null && m_Cpulock.isHeld()) {
                m_Cpulock.release();
                m_Cpulock = null;
            }
        } catch (NullPointerException e) {
            m_Cpulock = null;
        }

    }

    /**
     * Each call runs the whole sequence on a new thread: log, mark connecting, wait for a user id,
     * take locks, build the client if needed, set options, then start an asynchronous connect.
     * Results arrive in the listener on Paho's threads, which set the status and release the
     * locks.
     */
    private synchronized void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CLog.i(TAG, "Connecting with URL: " + m_ServerFullUri.toString() + ", topic = " + m_strTopic);
                    // MQTT Service 시작을 알림
                    insertPrivateLogs("0");

                    // Stored before the user id wait so onStartCommand does not start another
                    // connect while this thread sleeps.
                    m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTING).commit();

                    // Polls every 5 s with no limit until a user id appears; no locks are held
                    // during this wait because they are taken after it.
                    while (StringUtil.isEmpty(APMSUtil.getAppUserId(getApplicationContext()))) {
                        CLog.i(TAG, "appUserId is null, sleep(5000)");

                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {
                        }
                    }

                    m_strClientID = APMSUtil.getAppUserId(getApplicationContext());
                    CLog.d(TAG, "clientId = " + m_strClientID);

                    sleepWakeUpSetting();

                    // 앱 내부 파일 영역에 전송 데이터를 보관한다.
                    MqttDefaultFilePersistence mdfp = new MqttDefaultFilePersistence(getFilesDir().toString());

                    // Ping은 AlarmPingSender 로 보낸다.
                    if (m_Client == null) {
                        // Built once and reused by later connects, so a changed user id or URL
                        // only applies after stop has cleared m_Client.
                        m_Client = new MqttAsyncClient(m_ServerFullUri.toString(), m_strClientID, mdfp, new AlarmPingSender(mService));
                        // 새 클라이언트(다른 client id 일 수 있음)는 첫 접속에서 다시 Subscribe 한다.
                        m_Prefs.edit().putBoolean(PREF_APP_FIRST, false).commit();
                    }

                    ///////////////////////////////////////////////////////
                    // Keep Alive 랜덤 설정
                    ///////////////////////////////////////////////////////
                    final int keepAlive = getKeepAlive();
                    m_Opts.setKeepAliveInterval(keepAlive);
                    // A connect attempt times out after 30 s.
                    m_Opts.setConnectionTimeout(30);
                    m_Opts.setUserName(m_strClientID);
                    m_Opts.setPassword(m_strTopic.toCharArray());

                    // Mqtt SSL 설정
                    if ("ssl".equals(m_strServerProtocol)) {
                        try {
                            // Certificate data and password come from stored keys; a missing or
                            // bad key throws into the catch, which requests a new sign key and
                            // ends this attempt.
                            final String ssl = DataKeyUtil.getDBKey(getApplicationContext(), "ssl_sign_key");
                            final String pass = DataKeyUtil.getDBKey(getApplicationContext(), "ssl_sign_pass");

                            m_Opts.setSocketFactory(
                                    SelfSignedSocketFactory.getSSLSocketFactory(
                                            new ByteArrayInputStream(ssl.getBytes()), pass));

                        } catch (Exception ev) {
                            ev.printStackTrace();

                            //SSL 에러 인경우 첫 시도면 0 ~ 300초 뒤, 아니면 바로 Sign Key를 다시 요청한다.
                            if (m_Prefs.getLong(PREF_RETRY, 1) == 1) {
                                // randomRange(0, 300) gives 0 to 300 inclusive; a draw of 137
                                // delays the key request by 137 000 ms.
                                int startTime = randomRange(0, 300) * 1000;
                                CLog.i("Timer = " + startTime + "ms");

                                m_Timer = new Timer();
                                m_Timer.schedule(new UpdateTimeTask(), startTime);
                            } else {
                                getSSLSignKey();
                            }

                            // Returning skips the connect; the finally still releases the locks,
                            // and the status stays connecting until the sign key response
                            // schedules a reconnect.
                            return;
                        }
                    }

                    // Set before connect so connectionLost and messageArrived reach this service.
                    m_Client.setCallback(MQTTService.this);

                    // Try 브로커에 연결.
                    CLog.d(TAG, "try connect to broker");

                    // Asynchronous: connect returns at once and this thread's finally releases the
                    // locks, while the listener below runs later on a Paho thread.
                    m_Client.connect(m_Opts, null, new IMqttActionListener() {

                        public void onSuccess(IMqttToken asyncActionToken) {
                            try {

                                // 접속에 성공하면 재시도 간격을 초기화한다.
                                CLog.d(TAG, "succsess connect, topic = " + m_strTopic);

                                m_Prefs.edit().putLong(PREF_RETRY, 1).commit();

                                //연결 성공 로그 전송
                                try {
                                    insertPrivateLogs("1");

                                    m_Futil.getConnectLogUtil(getApplicationContext(), 1, m_strClientID, String.valueOf(keepAlive));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTED).commit();

                                // Clean session is off, so the broker keeps the subscription
                                // between connects of one client id. The subscribe call is
                                // therefore made until it has once gone out for this client, and
                                // last, so that a failing subscribe leaves the status connected.
                                if (needsSubscribe()) {
                                    CLog.i(TAG, "Subscrube Call");
                                    m_Client.subscribe(m_strTopic, MQTT_QOS_2);
                                    m_Prefs.edit().putBoolean(PREF_APP_FIRST, true).commit();
                                }

                            } catch (MqttException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cancelWakeUpSetting();
                            }
                        }

                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            CLog.e(TAG, "Failure connect!! " + exception.toString());
                            String errorLog = exception.toString();

                            if (errorLog.indexOf("SSLHandshake") != -1) {       //SSL 에러 인경우 Sign Key를 다시 요청한다.

                                // A multiplier of 1 means no reconnect has been scheduled since
                                // the last success, so the first handshake failure waits a random
                                // 0 to 300 s before requesting a key; later failures request it at
                                // once.
                                if (m_Prefs.getLong(PREF_RETRY, 1) == 1) {
                                    int startTime = randomRange(0, 300) * 1000;
                                    CLog.e("Timer = " + startTime + "ms");

                                    m_Timer = new Timer();
                                    m_Timer.schedule(new UpdateTimeTask(), startTime);
                                } else {
                                    getSSLSignKey();
                                }

                            } else {
                                // Any other failure marks not connected, logs and sets the
                                // reconnect alarm, which moves the status on to reconnecting.
                                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();

                                // MQTT 연결 중지 로그
                                insertPrivateLogs("2");

                                // 연결 실패, 로그 등록 및 타이머 다시 설정
                                scheduleReconnect();

                                // 웨이크 업 설정 취소
                                cancelWakeUpSetting();
                            }
                        }
                    });
                } catch (MqttSecurityException e) {
                    // Mqtt Connection Exeception 예외 처리
                    CLog.e(TAG, "MqttSecurityException: " + (e.getMessage() != null ? e.getMessage() : "NULL"));
                    // MQTT 연결 중지 로그
                    insertPrivateLogs("2");

                    // 연결 실패, 로그 등록 및 타이머 다시 설정
                    scheduleReconnect();

                } catch (MqttException e) {
                    // Synchronous errors from building the client or starting the connect land
                    // here; scheduleReconnect moves the status from connecting to reconnecting.
                    CLog.e(TAG, "MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"));
                    // MQTT 연결 중지 로그
                    insertPrivateLogs("2");

                    // 연결 실패, 로그 등록 및 타이머 다시 설정
                    scheduleReconnect();

                } finally {
                    cancelWakeUpSetting();
                }
            }
        }).start();

    }

    // 최초에만 Subscrubie 호출
    private boolean needsSubscribe() {
        // Returns true until the caller has subscribed: the caller writes the flag once subscribe
        // returns, so a subscribe that throws is tried again at the next connect.
        return !m_Prefs.getBoolean(PREF_APP_FIRST, false);
    }

    // Get Ssl Sign key
    private void getSSLSignKey() {
        // Whatever the response code, the callback treats the attempt as failed: it marks not
        // connected, logs, releases locks and schedules a reconnect, then cancels and clears the
        // timer that may have triggered this request.
        new GetSignKey(getApplicationContext()).request(m_strTopic, new APIManager.APICallback() {

            public void response(String code, JSONObject json) {
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();

                // MQTT 연결 중지 로그
                insertPrivateLogs("2");

                cancelWakeUpSetting();

                // 연결 실패, 로그 등록 및 타이머 다시 설정
                scheduleReconnect();

                if (m_Timer != null) {
                    m_Timer.cancel();
                    m_Timer = null;
                }
            }
        });
    }

    // Keep Alive
    private int getKeepAlive() {
        int startTime = randomRange(0, 60);                                             // 0 ~ 60 초 Keep Alive
        // Adds 0 to 60 s of jitter to the configured value; for example 240 configured and 17
        // drawn gives 257 s. A non-numeric configured value throws NumberFormatException.
        int metaKeepAlive = Integer.valueOf(APMSUtil.getMQTTServerKeepAlive(getApplicationContext()));
        int keepAlive = startTime + metaKeepAlive;

        m_Prefs.edit().putInt(PREF_KEEPALIVE_INTERVAL, keepAlive).commit();
        CLog.i(TAG, "Keep Alive Time -> " + keepAlive + "s");

        return keepAlive;
    }

    // 범위 안에서 난수를 추출한다.
    private int randomRange(int start, int end) {
        // Inclusive at both ends: Math.random is below 1, so the product floors to at most end -
        // start; for example (0, 300) yields 0 to 300.
        return (int) (Math.random() * (end - start + 1)) + start;
    }

    // 새로운 네트워크 시작 요청
    @SuppressLint("NewApi")
    public void scheduleReconnect() {
        // Delay is multiplier minutes plus 0 to 60 s of jitter, and the stored multiplier doubles
        // each time. Example: multipliers 1, 2, 4 give about 1, 2 and 4 minutes; 16 gives at most
        // 17 minutes, and 32 is the first to pass 30 minutes and send the time-out broadcast.
        CLog.i(TAG, "scheduleReconnect");

        int startTime = randomRange(0, 60000);                                                  // 0 ~ 60초 MileiSecond
        long now = System.currentTimeMillis();
        long intervalCount = m_Prefs.getLong(PREF_RETRY, 1);
        long interval = (INITIAL_RETRY_INTERVAL * intervalCount) + startTime;                  // 1분 * n + 랜덤

        CLog.i(TAG, "State Time -> " + startTime + "ms, Interval -> " + interval + "ms, Interval Count -> " + intervalCount);
        CLog.i(TAG, "Reconnect Start Time : " + DateUtil.getMillisecondsToDate(now + interval));

        if (RETRY_SESSION_TIME_INTERVAL <= interval) {                                                               // 30분 지나면 세션 끊기 정보
            broadcastReceiverEvent(INTENT_RECEIVED_SESSION_TIME_OUT);

            try {
                m_Futil.getConnectLogUtil(getApplicationContext(), 8, interval, intervalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // At multiplier 1024 the delay is about 17 hours, still below 24 hours; at 2048 it passes,
        // so the multiplier becomes 1 and the delay about one minute, after the time-out broadcast
        // above has already been sent.
        if (INITIAL_MAX_INTERVAL <= interval) {
            intervalCount = 1;                                                                                  // 24시간을 넘어가면 1로 초기화
            interval = (INITIAL_RETRY_INTERVAL * intervalCount) + startTime;
        }

        // 나중에 다시 연결을 설정합니다 (특정 간격 후).
        CLog.i(TAG, "Rescheduling connection in " + interval + "ms");

        // 이벤트 등록
        try {
            m_Futil.getConnectLogUtil(getApplicationContext(), 3, interval, intervalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 리커넥트 정보 갱신 최대 24 Hour 지나면 1로 초기화
        m_Prefs.edit().putLong(PREF_RETRY, intervalCount * 2).commit();
        // Reconnecting is the only status in which the alarm's RECONNECT intent is routed to
        // reconnectIfNecessary.
        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();

        Intent i = new Intent();
        i.setClass(this, MQTTService.class);
        i.setAction("MQTT.RECONNECT");
        // Same component, action and request code as in cancelReconnect, so AlarmManager matches
        // the two and cancelReconnect removes this alarm; a newer schedule replaces the earlier
        // one.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // From Android 6.0, setAndAllowWhileIdle lets the alarm fire while the device is in Doze.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CLog.d("setAndAllowWhileIdle Alarm");
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now + interval, pi);
        } else {
            CLog.d("set Alarm");
            alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
        }
    }

    // Reconnect 취소
    public void cancelReconnect() {
        CLog.i(TAG, "cancelReconnect");
        Intent i = new Intent();
        i.setClass(this, MQTTService.class);
        i.setAction("MQTT.RECONNECT");
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * Connects only when the stored status says reconnecting and Paho reports no live connection,
     * so a late RECONNECT after a successful connect does nothing.
     */
    private synchronized void reconnectIfNecessary() {

        int status = getCheckConnection();
        CLog.i(TAG, "reconnectIfNecessary status -> " + status + ", m_Client -> " + m_Client);

        if (status == STATUS_RECONNECTING && !isConnected()) {
            connect();
        }

    }

    // Reconnect시 네트워크 확인 (WiFi 또는 3G 둘중 하나라도 되면 네트워크 가능)
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, which is read as
        // unavailable.
        NetworkInfo info = m_ConnectivityManager.getActiveNetworkInfo();

        if (info == null) {
            return false;
        }

        return info.isConnected();
    }

    // 클라이언트의 실제 연결 상태 확인
    private boolean isConnected() {
        // The stored status can say connected while the client is not; this asks Paho directly,
        // and no client counts as not connected.
        if (m_Client != null && !m_Client.isConnected()) {
            CLog.i(TAG, "Mismatch between what we think is connected and what is connected");
        }

        if (m_Client != null) {
            return m_Client.isConnected();
        }

        return false;
    }

    // Mqtt Connection Lost
    public void connectionLost(Throwable cause) {
        // With network: mark not connected, log, then move to reconnecting and connect at once
        // through reconnectIfNecessary. Without network: stop disconnects, clears the client and
        // stops the service, which then waits for a later start intent.
        CLog.i(TAG, "connectionLost() -> " + cause.toString());

        try {
            // 네트워크가 있는 경우만 다시 시도
            if (isNetworkAvailable()) {
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
            } else {
                stop();
            }

            // MQTT 연결 중지 로그
            insertPrivateLogs("3");

            try {
                m_Futil.getConnectLogUtil(this, 2, cause.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 네트워크가 있는 경우만 다시 시도
            if (isNetworkAvailable()) {
                // The status check keeps this path from starting a connect when another path has
                // already moved the status on.
                if (getCheckConnection() == STATUS_NOT_CONNECTED) {
                    m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();

                    reconnectIfNecessary();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a log row tagged P with the given flag and stores it only when the private log
     * setting is Y; the call sites pass 0 when a connect begins, 1 on success, 2 on a failed
     * attempt and 3 on a lost link.
     */
    public void insertPrivateLogs(String flag) {
        Logs logs = new Logs();
        logs.date = DateUtil.getNowDateMo();
        logs.time = DateUtil.getNowTime();
        logs.logFlag = "P";
        logs.privateLog = flag;

        if ("Y".equals(APMSUtil.getPrivateLogFlag(getApplicationContext()))) {
            m_DB.insertLog(logs);
        }
    }

    /**
     * This service never publishes, so delivery confirmations need no handling.
     */
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    // Mqtt Server 로 부터, 전송된 메시지를 수신함
    public void messageArrived(String topic, final MqttMessage mqttMessage) throws Exception {
        // The payload is decoded with the platform default charset.
        String message = new String(mqttMessage.getPayload());
        CLog.d(TAG, "messageArrived:message = " + message);

        //Recevied Message Intent 호출
        broadcastReceivedMessage(message);
    }

    // Broadcast Intent로 메시지 처리
    private void broadcastReceivedMessage(String message) {
        CLog.d(TAG, "broadcastReceivedMessage:message = " + message);

        // Category and package are both set to the host package, so only receivers in this app
        // whose filter declares that category receive it.
        Intent broadcastIntent = new Intent(INTENT_RECEIVED_MSG);
        broadcastIntent.addCategory(getApplication().getPackageName());
        broadcastIntent.setPackage(getApplication().getPackageName());
        broadcastIntent.putExtra(KEY_MSG, message);

        sendBroadcast(broadcastIntent);
    }

    private void broadcastReceiverEvent(String event) {
        // Same targeting as broadcastReceivedMessage, with no extras.
        Intent broadcastIntent = new Intent(event);
        broadcastIntent.addCategory(getApplication().getPackageName());
        broadcastIntent.setPackage(getApplication().getPackageName());
        sendBroadcast(broadcastIntent);
    }

    // Mqtt 연결할때 ssl 에러시 Sign Key 재요청 타이머
    class UpdateTimeTask extends TimerTask {

        /**
         * Runs on the Timer's thread after the random delay and requests a new sign key, whose
         * response schedules the reconnect.
         */
        public void run() {
            CLog.i("UpdateTimeTask!!!");
            getSSLSignKey();
        }
    }
}
