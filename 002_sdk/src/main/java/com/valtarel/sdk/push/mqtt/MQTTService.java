/*
 * Android service that keeps one Paho MQTT connection to the broker set in the app settings,
 * subscribes to the application key as its topic, and sends each arriving payload out as a local
 * broadcast. Callers send START, STOP or CHANGERECONNECT actions through startService, and
 * onStartCommand routes them by the connection status kept in SharedPreferences. connect works on
 * its own thread: it waits for an app user id, takes wake and Wi-Fi locks, and connects
 * asynchronously. A failure goes to scheduleReconnect, which sets an alarm that later sends the
 * RECONNECT action back here with a doubling delay. Status, retry count, keepalive and the
 * subscribe flag all share one preferences file, so each path that changes the connection also
 * writes the status there.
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
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.FileUtil;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;

import java.net.URI;
import java.net.URISyntaxException;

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

/**
 * Also the Paho callback: connect registers this instance, so connectionLost and messageArrived
 * arrive here on the client's threads.
 */
public class MQTTService extends Service implements IAPMSConsts,MqttCallback{
	
	private final static String TAG = "MQTT";
	
	/**
	 * Broadcast action sent for every received message; the payload string travels under KEY_MSG.
	 */
	public final static String INTENT_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";
	public final static String KEY_MSG = "org.mosquitto.android.mqtt.MSG";
	/**
	 * True once a subscribe has been sent for the current client; it is cleared whenever a new
	 * client object is built.
	 */
	public final static String PREF_APP_FIRST = "mqtt_first";
	/**
	 * Holds the retry delay in minutes, not milliseconds; scheduleReconnect doubles it and a
	 * successful connect resets it to 1.
	 */
	public final static String PREF_RETRY = "retryInterval";
	public final static String PREF_MQTT_STATUS = "pref_mqtt_status";
	public final static String PREF_KEEPALIVE_INTERVAL = "keepalive_interval";
	
	private final static String PREF_FILE_NAME = "mqttconnectioninfo.pref";
	public final static String PING_SENDER = "MQTT.pingSender.";
	public final static String PING_WAKELOCK = "MQTT.client.";
	
	public static final int ID_FOREGROUND = 291714;
	
	/**
	 * Values stored under PREF_MQTT_STATUS and read back through getCheckConnection; onCreate
	 * resets the value to not connected.
	 */
	private static final int STATUS_NOT_CONNECTED = 0;
	private static final int STATUS_CONNECTING = 1;
	private static final int STATUS_CONNECTED = 2;
	private static final int STATUS_RECONNECTING = 3;
	
	public static final int MQTT_QOS_0 = 0;
	public static final int MQTT_QOS_1 = 1;
	public static final int MQTT_QOS_2 = 2;
	/**
	 * With clean session off, the broker keeps the session for this client id across reconnects,
	 * which is why subscribe is only sent when needsSubscribe says so.
	 */
	private final static boolean MQTT_CLEAN_SESSION = false;
	
	/**
	 * 60000 ms, stored as a count of 1 minute.
	 */
	private static final long INITIAL_RETRY_INTERVAL = 60000;
	/**
	 * One day, 86,400,000 ms, the cap on a single reconnect delay.
	 */
	private final static long INITIAL_MAX_INTERVAL = 24 * 60 * 60 * 1000;
	
	private SharedPreferences m_Prefs = null;
	
	private MqttConnectOptions m_Opts = null;
	private MqttAsyncClient m_Client = null;
	
	private ConnectivityManager m_ConnectivityManager = null;
	private URI m_ServerFullUri = null;
	
	private WifiManager.WifiLock m_WifiLock = null; // 와이파이 락 ( CPU 동작, WIFI 동작 유지 )
	private PowerManager.WakeLock m_Cpulock = null; // CPU 락 로 ( CPU만 동작 유지 )
	
	private APMSDB m_DB = null; 
	private FileUtil m_Futil = null;
	
	
	private String m_strClientID = "";
	private String m_strTopic = "";
	
	private String m_strServerProtocol = "";
	private String m_strServerIp = "";
	private String m_strAction = "";
	private int m_nServerPort = 0;
	
	/**
	 * Same object as this, handed to AlarmPingSender when the client is built.
	 */
	private MQTTService mService = null;
	
	/**
	 * All three helpers only send an action to onStartCommand; none of them connects directly.
	 */
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, MQTTService.class);
		i.setAction("MQTT.START");
		ctx.startService(i);
	}
	
	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, MQTTService.class);
		i.setAction("MQTT.STOP");
		ctx.startService(i);
	}
	
	public static void actionNetworkChangeRestart(Context ctx) {
		Intent i = new Intent(ctx, MQTTService.class);
		i.setAction("MQTT.CHANGERECONNECT");
		ctx.startService(i);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		CLog.e("onBind()");
		return null;
	}
	
	@Override
	public void onDestroy() {
		CLog.e(TAG, "onDestroy()");
		
		try{
			stop();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		m_Prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		m_Futil = new FileUtil();
		m_Opts = new MqttConnectOptions();
		m_Opts.setCleanSession(MQTT_CLEAN_SESSION);
		m_DB = APMSDB.getInstance(getApplicationContext());
		
		mService = this;
		
		m_ConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// 새 서비스에는 아직 진행 중인 연결이 없다
		m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
	}
	
	@SuppressLint({ "Override", "InlinedApi" })
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		
		CLog.d(TAG, "onStartCommand:" + flags + "," +startId + "," +intent);
		
		try {
			// If MQTT use or the private flag is turned off, the connection is torn down and
			// nothing else happens.
			if("N".equals(APMSUtil.getMQTTFlag(getApplicationContext())) || 
					"N".equals(APMSUtil.getPrivateFlag(getApplicationContext()))){
				// APMS 연동 해제 처리
				stop();
				return START_STICKY;
			}
			
			m_ServerFullUri = new URI(APMSUtil.getMQTTServerUrl(getApplicationContext()));
			m_strServerProtocol = m_ServerFullUri.getScheme();
			m_strServerIp = m_ServerFullUri.getHost();
			m_nServerPort = m_ServerFullUri.getPort();
			m_strTopic = APMSUtil.getApplicationKey(getApplicationContext());
			
			if(m_strServerProtocol == null || m_strServerIp == null || m_nServerPort == -1){
				CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
				return START_STICKY;
			}
			
		} catch (URISyntaxException e) {
			CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
			return START_STICKY;
		}
		
		try {
			// On a sticky restart the intent is null, so getAction throws here and the catch below
			// restarts the connection.
			m_strAction = intent.getAction();
			if(m_strAction == null)
			{
				CLog.i(TAG, "Starting service with no action Probably from a crash");
				m_strAction = "";
			}else{
				// Without a client, any action other than STOP, including RECONNECT, starts a new
				// connection unless a connect thread is still waiting.
				if(m_Client == null && !m_strAction.equals("MQTT.STOP")){
					// a connect thread still waiting for the app user id (CONNECTING) is not started twice
					if (getCheckConnection() != STATUS_CONNECTING) {
						m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
						start();
					}
				}else if (m_strAction.equals("MQTT.FORCE_START") ){
					// FORCE_START connects again only when the existing client reports it is not
					// connected.
					if ( !isConnected() ) { 
						m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
						start();
					}
				} else if (m_strAction.equals("MQTT.STOP") ) {
					stop();
				} else {
					// With a client present, START and CHANGERECONNECT act only when the status is
					// not connected, and RECONNECT only while reconnecting with a network up.
					int state = getCheckConnection();
					
					// Runs if the action doesn't need to do anything in particular
					if ( state == STATUS_NOT_CONNECTED) {
						if( m_strAction.equals("MQTT.START") || m_strAction.equals("MQTT.CHANGERECONNECT") )
							start();
					}else if ( state == STATUS_RECONNECTING ) {
						if ( m_strAction.equals("MQTT.RECONNECT")  && isNetworkAvailable() ) {
							reconnectIfNecessary();
						}
					}
				}
			}
		} catch (NullPointerException e) {
			CLog.e(TAG, "NullPointerException");
            if(intent == null) {
				// we died and got restarted by a sticky flag
				m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
				start();
            }
		}
		
		return START_STICKY;
	}
	
	/**
	 * Logs the stored status and returns it unchanged; a value outside the four constants is
	 * returned without a log line.
	 */
	private int getCheckConnection() {
		
		int status = m_Prefs.getInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED);
		switch (status) {
		case STATUS_NOT_CONNECTED :
			CLog.i(TAG, "not connected");
			break;
		case STATUS_CONNECTING :
			CLog.d(TAG, "already request connecting");
			break;
		case STATUS_CONNECTED :
			CLog.d(TAG, "already connected");
			break;
		case STATUS_RECONNECTING :
			CLog.d(TAG, "already recconnecting");
			break;
		}
		
		return status;
	}
	
	
	/**
	 * onStartCommand is overridden without calling super, so the framework does not pass starts
	 * here; it only logs.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		CLog.d(TAG, "onStart:" + startId);
	}
	
	private synchronized void start() {
		CLog.i(TAG, "MQTT Service Start");
		
		// Below API 18 the service goes to the foreground with an empty notification, then posts
		// and, one second later, cancels a notification under the same id; the sleep happens while
		// this object's lock is held.
		int ver = Build.VERSION.SDK_INT;
		if ( ver < Build.VERSION_CODES.JELLY_BEAN_MR2 ) {  
		       NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		       startForeground(ID_FOREGROUND, builder.build());
		       NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		       Notification notification = new Notification(0, "hello", System.currentTimeMillis());
		       nm.notify(ID_FOREGROUND, notification);
		       
		       try {
				Thread.sleep( 1000 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		       
		       nm.cancel(ID_FOREGROUND );
		} 
		
		connect();
	}
	
	/**
	 * When the current action is STOP and nothing is connected or pending, it only records not
	 * connected and returns; any other caller forces that status and goes on to disconnect.
	 */
	private synchronized void stop() {
		CLog.i(TAG, "MQTT Service Stop");
		cancelReconnect(); // a scheduled reconnect must not undo the stop
		
		if ("MQTT.STOP".equals(m_strAction) ) {
			int state = getCheckConnection();
			if (state == STATUS_NOT_CONNECTED || state == STATUS_RECONNECTING ) {
				CLog.i(TAG, "Attemtpign to stop connection that isn't running");
				m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
				return;
			}
		} else {
			m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
		}
		
		// Disconnect runs on a new thread; both outcomes clear the client and the action, cancel
		// any alarm and stop the service, so the next start builds a fresh client.
		if (m_Client != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						CLog.e(TAG,"MQTT Disconnect()!!!");
						m_Client.disconnect(null, new IMqttActionListener() {
							
							@Override
							public void onSuccess(IMqttToken asyncActionToken) {
								CLog.d(TAG,"MQTT Disconnect Succsess");
								try {
									m_Client.close();
									// Code 6 is the connect-log entry written for a finished
									// disconnect.
									m_Futil.getConnectLogUtil(getApplicationContext(), 6, "");
								} catch (MqttException e) {
									e.printStackTrace();
								}catch(Exception ex){
									ex.printStackTrace();
								} finally {
									m_Client = null;
									m_strAction = "";
									cancelReconnect();
									stopSelf();// 서비스 불가
								}
							}
							
							@Override
							public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
								CLog.d(TAG,"MQTT Disconnect Failure " + exception.toString());
								m_Client = null;
								m_strAction = "";
								cancelReconnect();
								
								stopSelf();// 서비스 불가
							}
						});
					} catch (MqttException ex) {
				            ex.printStackTrace();
				    } catch (Exception e) {					
						e.printStackTrace();
					} finally {
						cancelWakeUpSetting();
					}
				}
			}).start();
			
		}
	}
	
	/**
	 * Locks are acquired only while the screen is off; with the screen on, the new lock objects
	 * are made but not held, and release then skips them.
	 */
	private synchronized void sleepWakeUpSetting() {
		CLog.i(TAG, "sleepWakeUpSetting()");
		// locks another connect thread still holds are kept, not replaced (their release would be lost)
		if ((m_Cpulock != null && m_Cpulock.isHeld()) || (m_WifiLock != null && m_WifiLock.isHeld())) return;
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		m_WifiLock = wifiManager.createWifiLock("wifilock");
		m_WifiLock.setReferenceCounted(true);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		m_Cpulock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
		if (!pm.isScreenOn()) {
			m_Cpulock.acquire(); 
			m_WifiLock.acquire();
		}
	}
	
	/**
	 * A null field makes isHeld throw, and the catch treats that as already released, so calling
	 * this twice in a row does nothing the second time.
	 */
	private void cancelWakeUpSetting() {
		CLog.i(TAG, "cancelWakeUpSetting()");
		
		try {
			if (m_WifiLock.isHeld() && m_WifiLock != null) {
				m_WifiLock.release(); // CPU 상태 원복
				m_WifiLock = null;
			}
		}catch(NullPointerException e) {
			m_WifiLock = null;
		}
		
		try {
			if (m_Cpulock.isHeld() && m_Cpulock != null) {
				m_Cpulock.release(); // CPU 상태 원복
				m_Cpulock = null;
			}	
		}catch(NullPointerException e) {
			m_Cpulock = null;
		}
	}
	
	/**
	 * The whole attempt runs on a new thread because the wait for a user id below can last without
	 * limit; the status is set to connecting first so onStartCommand does not start a second
	 * attempt meanwhile.
	 */
	private synchronized void connect() {
		new Thread(new Runnable() {
			public void run() {
				try {
					CLog.i(TAG, "Connecting with URL: " + m_ServerFullUri.toString() +", topic = " + m_strTopic);
					
					insertPrivateLogs("0");
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTING).commit();
					
					// Wait until an app user id is available to use as the client id
					while(true){
						// Polls every five seconds with no upper limit; an interrupted sleep just
						// goes on to the next poll.
						if(!StringUtil.isEmpty(APMSUtil.getAppUserId(getApplicationContext())))
							break;
						
						CLog.i(TAG,"appUserId is null, sleep(5000)");
						try {
							Thread.sleep(5000);
						} catch(Exception e) {
							
						}
					}
					
					m_strClientID = APMSUtil.getAppUserId(getApplicationContext());
					CLog.d(TAG,"clientId = " + m_strClientID);
					
					sleepWakeUpSetting();
					
					// Paho keeps in-flight QoS 1 and 2 messages for this client id under the app's
					// files directory.
					MqttDefaultFilePersistence mdfp = new MqttDefaultFilePersistence(getFilesDir().toString());
				
					org.eclipse.paho.client.mqttv3.logging.CLog.setDebugMode(false);
					
					// An existing client is reused, so it keeps the client id it was built with,
					// even if the user id has changed since.
					if (m_Client == null) {
					     m_Client = new MqttAsyncClient(m_ServerFullUri.toString(), m_strClientID, mdfp, new AlarmPingSender(MQTTService.this.mService));
					     // a new client (maybe a new client id) subscribes again at its first connect
					     m_Prefs.edit().putBoolean(PREF_APP_FIRST, false).commit();
					}
					
				    //set some options
				    int keepAlive = getKeepAlive();
				    // Keepalive is in seconds, with server value plus jitter from getKeepAlive;
				    // the connect timeout is 30 seconds.
				    m_Opts.setKeepAliveInterval(keepAlive);	    
				    m_Opts.setConnectionTimeout(30);
				    m_Opts.setUserName(m_strClientID);
				    // The user name is the client id and the password is the topic, the
				    // application key.
				    m_Opts.setPassword(m_strTopic.toCharArray());
				    // Only the "ssl" scheme gets the socket factory from SelfSignedSocketFactory;
				    // other schemes use Paho's default.
				    if ("ssl".equals(m_strServerProtocol)){
				    	m_Opts.setSocketFactory(SelfSignedSocketFactory.selfSignedSocketFactory("TLS"));
				    }
					
				    // Callback automatically triggers as and when new message arrives on specified topic
				    m_Client.setCallback(MQTTService.this);
				    
				    CLog.d(TAG,"try connect to broker");
				    
				    m_Client.connect(m_Opts, null, new IMqttActionListener() {
				    	
						public void onSuccess(IMqttToken asyncActionToken) {
								try {
									CLog.d(TAG,"succsess connect, topic = " + m_strTopic);
									
									// Reset the interval
									m_Prefs.edit().putLong(PREF_RETRY, INITIAL_RETRY_INTERVAL / (1000* 60)).commit();
									try {
										insertPrivateLogs("1");
										m_Futil.getConnectLogUtil(getApplicationContext(), 1, m_strClientID	, String.valueOf(keepAlive));
									} catch (Exception e) {
										e.printStackTrace();
									}
									m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTED).commit();
									
									// last, so a failing subscribe leaves the status connected; the flag is set once it went out
									if (needsSubscribe()) {
										CLog.i(TAG,"Subscrube Call");							
										m_Client.subscribe(m_strTopic, MQTT_QOS_2);
										m_Prefs.edit().putBoolean(PREF_APP_FIRST, true).commit();
									}
								} catch (MqttException e) {
									e.printStackTrace();
								}catch(Exception ex){
									ex.printStackTrace();
								}finally {
									cancelWakeUpSetting();
								}
						}
						
						// Marks not connected, then scheduleReconnect moves the status to
						// reconnecting and sets the alarm.
						public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				            
							CLog.e(TAG, "Failure connect!! " + exception.toString());
							
							m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
							insertPrivateLogs("2");
							scheduleReconnect();
							
							cancelWakeUpSetting();
						}
					});
				    
				} catch (MqttSecurityException e) {
					CLog.e(TAG, "MqttSecurityException: "+ (e.getMessage() != null ? e.getMessage() : "NULL"));
					insertPrivateLogs("2");
					scheduleReconnect();
				} catch (MqttException e) {
					// reattempt to connect if problem occurs
					CLog.e(TAG, "MqttException: " + (e.getMessage() != null? e.getMessage() : "NULL"));
					insertPrivateLogs("2");
					scheduleReconnect();
				} finally {
					// Runs as soon as connect has been issued, so the locks usually go before the
					// broker answers, and the callbacks' later release finds the fields null.
					cancelWakeUpSetting();
				}
			}
		}).start();
	}
	
	/**
	 * A missing flag reads as false, so a fresh install subscribes on its first successful
	 * connect.
	 */
	private boolean needsSubscribe() {
		boolean isFirst = m_Prefs.getBoolean(PREF_APP_FIRST, false);
		return !isFirst;
	}

	/**
	 * Adds 0 to 60 seconds of jitter to the server value: with "300" and a draw of 17, keepalive
	 * is 317. Integer.valueOf throws NumberFormatException if the setting is not numeric.
	 */
	private int getKeepAlive() {
		int startTime = randomRange(0, 60);
		int mataKeepAlive = Integer.valueOf(APMSUtil.getMQTTServerKeepAlive(getApplicationContext()));
		
		int keepAlive = startTime + mataKeepAlive;
		m_Prefs.edit().putInt(PREF_KEEPALIVE_INTERVAL, keepAlive).commit();
		CLog.i(TAG, "Keep Alive Time -> " + keepAlive + "s");
		
		return keepAlive;
	}
	
	/**
	 * Both ends are inclusive: Math.random is in [0,1), so (0,60) gives 61 equal values from 0 to
	 * 60.
	 */
	private int randomRange(int min, int max) {
		return (int)(Math.random() * (max - min + 1)) + min;
	}
	
	@SuppressLint("NewApi")
	public void scheduleReconnect() {
		CLog.i(TAG, "scheduleReconnect");
		
		/*
		 * 즉, 재시도가 계속 지연 할 수록 재시도하는 시간간격이 길어지는 방식.
		 */
		int startTime = randomRange(0, 60000);
		long now = System.currentTimeMillis();
		long interval_Count = m_Prefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL / (1000 * 60)) ;
		
		long interval = (interval_Count * 60000) + startTime;
		CLog.i(TAG, "State Time -> " + startTime +"ms, Interval -> " + interval + "ms, Interval Count -> " + interval_Count);
		if (INITIAL_MAX_INTERVAL <= interval) {
			interval_Count = 1;
			interval = interval_Count * 60000 + startTime;
		}
		CLog.i(TAG, "Rescheduling connection in " + interval + "ms");
		
		try {
			m_Futil.getConnectLogUtil(getApplicationContext(), 3, interval, interval_Count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The doubled count is saved before the alarm is set, so the next failure waits twice as
		// long.
		m_Prefs.edit().putLong(PREF_RETRY, interval_Count * 2).commit();
		m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();
		
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MQTT.RECONNECT");
		// Same component, action and request code 0 as in cancelReconnect, so both resolve to the
		// same PendingIntent and cancel can match it.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		int ver = Build.VERSION.SDK_INT;
		// Above API 22 setAndAllowWhileIdle lets the alarm fire while the device is in Doze.
		if ( ver > Build.VERSION_CODES.LOLLIPOP_MR1 ) {
			CLog.d("setAndAllowWhileIdle Alarm");
			alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now + interval, pi);
		} else {
			CLog.d("set Alarm");
			alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
		}
	}
	
	
	/**
	 * Rebuilds an equal PendingIntent; AlarmManager.cancel drops any pending RECONNECT alarm and
	 * does nothing if there is none.
	 */
	public void cancelReconnect() {
		CLog.i(TAG, "cancelReconnect");
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MQTT.RECONNECT");
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}
	
	/**
	 * Connects only while the status says reconnecting and the client is not connected, so a
	 * RECONNECT that arrives after a success is ignored.
	 */
	private synchronized void reconnectIfNecessary() {
		int status = getCheckConnection();
		CLog.i(TAG, "reconnectIfNecessary status -> " + status + ", m_Client -> " + m_Client);
		
		if (status == STATUS_RECONNECTING && !isConnected()) {
			connect();
		}
		
	}
	
	private boolean isNetworkAvailable() {
		NetworkInfo info = m_ConnectivityManager.getActiveNetworkInfo();
		// There are no active networks
		return info != null && info.isConnected();
	}
	
	/**
	 * Goes by the client's own state, not the stored status; no client counts as not connected.
	 */
	private boolean isConnected() {
		
		if (m_Client != null && !m_Client.isConnected())
			CLog.i(TAG, "Mismatch between what we think is connected and what is connected");
		
		if ( m_Client != null ) {
			return m_Client.isConnected();
		} else {
			return false;
		}
	}
	
	
	/**
	 * With a network, the status becomes reconnecting and a new connect starts at once, with no
	 * alarm delay. Without one, stop() tears down the client and no reconnect is tried here.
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
			m_Futil.getConnectLogUtil(this, 2, cause.toString());
			if (isNetworkAvailable() && getCheckConnection() == STATUS_NOT_CONNECTED) {
				m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();
				reconnectIfNecessary();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flag "0" marks a connect attempt, "1" a success, "2" a failure and "3" a lost connection;
	 * the row is written only when the private-log setting is "Y".
	 */
	public void insertPrivateLogs(String flag){
		Logs logs = new Logs();
		logs.date = DateUtil.getNowDateMo();
		logs.time = DateUtil.getNowTime();
		logs.logFlag = "P";
		logs.privateLog = flag;
		
		if ("Y".equals(APMSUtil.getPrivateLogFlag(getApplicationContext()))){
			m_DB.insertLog(logs);
		}
	}
	

	/**
	 * No message is published in this class, so there is nothing to handle here.
	 */
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
		// The payload bytes are decoded with the platform default charset.
		String message = new String(mqttMessage.getPayload());
		
		CLog.d(TAG,"messageArrived:" + "message = " + message);
		
		broadcastReceivedMessage(message);
	}

	private void broadcastReceivedMessage(String message) {
		
		CLog.d(TAG,"broadcastReceivedMessage:" + "message = " + message);
		
		Intent broadcastIntent = new Intent(INTENT_RECEIVED_MSG);
			// The package name is added as a category, so a receiver's filter must name both this
			// action and that category to match.
			broadcastIntent.addCategory(getApplication().getPackageName());
			broadcastIntent.putExtra(KEY_MSG, message);
		sendBroadcast(broadcastIntent);
	}
}
