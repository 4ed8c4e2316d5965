/*
 * Runs a started service that, while active, wakes on an RTC_WAKEUP alarm and sends pending visit,
 * cart and purchase records counted in APMSDB through the API request classes. actionStart and
 * actionStop send intents that onStartCommand turns into start() or stop(). start() registers
 * AlarmReceiver and schedules the first alarm. stop() sends a SessionEnd request and only cancels
 * the alarm and stops the service in its callback. Each alarm calls senderData, which schedules
 * the next alarm sender_time seconds later, so the cycle lasts only while each pass reaches its
 * end. When immediately_sender is Y, every start command is treated as stop.
 */
package com.valtarel.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.api.request.Cart;
import com.valtarel.sdk.api.request.Purchase;
import com.valtarel.sdk.api.request.SessionEnd;
import com.valtarel.sdk.api.request.Visit;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;

import org.json.JSONObject;

public class DataSenderService extends Service implements IAPMSConsts {
	
	/**
	 * The same action string is used for the receiver's IntentFilter and the PendingIntent's
	 * Intent, so the alarm broadcast reaches AlarmReceiver.
	 */
	private final static String ACTION_TAG = "APMS_ALARM";
	
	private Context mCon = null;
	private APMSDB mDB = null;
	
	private WakefulBroadcastReceiver mAlarmReceiver = null;
	private PendingIntent mPendingIntent = null;
	/**
	 * Set once the receiver is registered, so alarmStop unregisters it at most once per start.
	 */
	private volatile boolean mbHasStarted = false;
	
	/**
	 * Service Start 요청. 
	 * 외부에서 서비스를 시작할때 이 함수를 호출하면 Intetn 생성하지 않아도 된다.
	 * @param _con
	 */
	public static void actionStart(Context _con) {
		// startService can throw IllegalStateException, as when the app may not start services
		// from the background. The error is logged and the request is dropped.
		final Intent intent = new Intent(_con, DataSenderService.class);
		intent.setAction(ACTION_SENDER_START);
		try {
			_con.startService(intent);
		} catch (IllegalStateException e) {
			CLog.e(e.getMessage());
		}
	}
	/**
	 * Service Stop 요청.
	 * 외부에서 서비스를 종료할때 이 함수를 호출하면 Intent 생성하지 않아도 된다.
	 * 
	 * @param _con
	 */
	public static void actionStop(Context _con) {
		final Intent intent = new Intent(_con, DataSenderService.class);
		// Stopping also goes through startService, so the service may be created only to handle
		// the stop action.
		intent.setAction(ACTION_SENDER_STOP);
		try {
			_con.startService(intent);
		} catch (IllegalStateException e) {
			CLog.e(e.getMessage());
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mCon = this;
		// A single AlarmReceiver object is kept so that alarmStop can unregister the exact
		// instance alarmStart registered.
		mDB = APMSDB.getInstance(getApplicationContext());
		
		mAlarmReceiver = new AlarmReceiver();
	}
	
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		CLog.d("onStartCommand:" + flags +","+ startId +","+ intent);
		try {
			// A Y value overrides the intent's action, so even a start request ends up in stop().
			final String dbFlag = DataKeyUtil.getDBKey(getApplicationContext(), "immediately_sender");
			if ("Y".equals(dbFlag)) {
				stop();
			} else {
				final String action = intent.getAction();
				if (action != null) {
					if (action.equals(ACTION_SENDER_START)) {
						start();
					} else if (action.equals(ACTION_SENDER_STOP)) {
						stop();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception above is printed, and START_STICKY is still returned so the system may
		// recreate the service after killing it.
		return START_STICKY;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId){
	}
	
	@Override
	public void onDestroy() {
		try {
			// Calls alarmStop directly, because the alarmStop inside stop() runs only when the
			// SessionEnd response arrives.
			stop();
			alarmStop();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	private synchronized void start(){
		alarmStart();
	}
	
	private synchronized void stop(){
		try {
			final String trackFlag = APMSUtil.getAppTrackFlag(mCon);
			// Only a track flag of Y sends SessionEnd; otherwise this call leaves the alarm set
			// and the service running.
			if ("Y".equals(trackFlag)) {
				new SessionEnd(mCon).request(new APIManager.APICallback() {
					@Override
					public void response(String _code, JSONObject _result) {
						// Runs on every response, whatever _code holds, so the alarm is cancelled
						// and the service stopped after the session-end reply.
						alarmStop();
						stopSelf();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void senderData() {
		CLog.i("DB Data Count Check!!!");
		int total = 0;
		
		/** visit **/
		total = mDB.selectRowTotalCnt("TBL_VISIT");
		// Each table is checked in turn, and a request is sent only when it has rows; the
		// callbacks ignore the result.
		if (total > 0) {
			new Visit(mCon).request("", new APIManager.APICallback() {
				@Override
				public void response(String _code, JSONObject _result) {
				}
			});
		}
		
		/** cart **/
		total = mDB.selectRowTotalCnt("TBL_CART");
		if (total > 0) {
			new Cart(mCon).request("", "", new APIManager.APICallback() {
				@Override
				public void response(String _code, JSONObject _result) {
				}
			});
		}
		
		/** purchase **/
		total = mDB.selectRowTotalCnt("TBL_PURCHASE");
		if (total > 0) {
			new Purchase(mCon).request("", "", "", new APIManager.APICallback() {
				@Override
				public void response(String _code, JSONObject _result) {
				}
			});
		}
		
		// sender_time is read in seconds and must be a decimal integer string; for example "60"
		// schedules the next pass 60000 ms later.
		int time = Integer.valueOf(DataKeyUtil.getDBKey(mCon, "sender_time"));
		alarmSchedule(time * 1000);
	}
	
	public void alarmStart() {
		CLog.d("Register alarmreceiver to APMS Alarm " + ACTION_TAG);
		int time = Integer.valueOf(DataKeyUtil.getDBKey(mCon, "sender_time"));
		// The receiver is registered before the first alarm is set, so the broadcast has a
		// listener when it fires.
		mCon.registerReceiver(mAlarmReceiver, new IntentFilter(ACTION_TAG));
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
		// new set() replaces any pending alarm instead of adding one.
		mPendingIntent = PendingIntent.getBroadcast(mCon, 0, new Intent(ACTION_TAG), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmSchedule(time * 1000);
		mbHasStarted = true;
	}
	
	public void alarmStop() {
		AlarmManager am = (AlarmManager) mCon.getSystemService(Context.ALARM_SERVICE);
		// mPendingIntent is null if alarmStart never ran, so the cancel is skipped.
		if (mPendingIntent != null) am.cancel(mPendingIntent);
		CLog.d("Unregister alarmreceiver to APMS Alarm " + ACTION_TAG);
		if (mbHasStarted) {
			mbHasStarted = false;
			try {
				// IllegalArgumentException, thrown when the receiver is not registered, is
				// swallowed.
				mCon.unregisterReceiver(mAlarmReceiver);
			} catch (IllegalArgumentException e) {}
		}
	}
	
	public void alarmSchedule(long offset) {
		// The offset is added to wall-clock time, so 60000 puts the alarm about one minute from
		// now, and RTC_WAKEUP lets it wake the device.
		long timeToRefresh = System.currentTimeMillis() + offset;
		CLog.d("Schedule next alarm at " + timeToRefresh);
		AlarmManager am = (AlarmManager) mCon.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, timeToRefresh, mPendingIntent);
	}
	
	class AlarmReceiver extends WakefulBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.i("APMS Receive!!!");
			// senderData runs inside onReceive and shares the service's lock with start() and
			// stop().
			senderData();
		}
	}
}
