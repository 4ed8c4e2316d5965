/*
 * Periodically uploads queued Visit, Cart and Purchase records through an alarm that re-arms
 * itself. "SENDER.START" registers the inner AlarmReceiver for "APMS_ALARM" and sets a one-shot
 * wake-up alarm sender_time seconds ahead. Each firing runs senderData, which sends a request for
 * every non-empty table and then sets the next alarm. "SENDER.STOP", or any command while
 * immediately_sender is "Y", sends SessionEnd when app tracking is on, and only that request's
 * callback cancels the alarm and stops the service.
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

/**
 * 1. Visit
 * 2. Cart
 * 3. Order
 * 
 */
public class DataSenderService extends Service implements IAPMSConsts 
{
	private Context mCon = null;
	private APMSDB mDB = null;
	
	private WakefulBroadcastReceiver mAlarmReceiver = null;

	private final static String ACTION_TAG = "APMS_ALARM";
	private PendingIntent mPendingIntent = null;

	/**
	 * True only between alarmStart and alarmStop, so the receiver is unregistered at most once per
	 * registration.
	 */
	private volatile boolean mbHasStarted = false;
	
	public static void actionStart(Context ctx) 
	{
		Intent i = new Intent(ctx, DataSenderService.class);
		i.setAction("SENDER.START");
		ctx.startService(i);
	}
	
	public static void actionStop(Context ctx) 
	{
		Intent i = new Intent(ctx, DataSenderService.class);
		i.setAction("SENDER.STOP");
		ctx.startService(i);
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		mCon = this;
		mDB = APMSDB.getInstance(getApplicationContext());
		mAlarmReceiver = new AlarmReceiver();
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId)
	{
		CLog.d("onStartCommand:"
				+ flags + "," + startId + "," + intent);
		
		try {
			// Checked before the action, so while immediately_sender is "Y" even a "SENDER.START"
			// command leads to stop().
			if ("Y".equals(DataKeyUtil.getDBKey(getApplicationContext(), "immediately_sender"))) {
				stop();
			} else {
				String action = intent.getAction();
				
				if (action != null) {
					if (action.equals("SENDER.START"))
					{
						start();
					}
					else if (action.equals("SENDER.STOP"))
					{
						stop();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
	}
	
	@Override
	public void onDestroy()
	{
        try
        {
            stop();
            alarmStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
		super.onDestroy();
	}

    /**
     * start method
     */
    private synchronized void start()
    {
        alarmStart();
    }

    /**
     * stop method
     */
    private synchronized void stop()
    {
        try {
        	if ("Y".equals(APMSUtil.getAppTrackFlag(mCon))) {
	        	// The alarm is cancelled and the service stopped only from the SessionEnd
	        	// callback, so both wait for the request to answer. With the app-track flag off,
	        	// this method sends nothing and leaves the alarm set.
	        	new SessionEnd(mCon).request(new APIManager.APICallback() {
	        		@Override
	        		public void response(String code, JSONObject json) {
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

        // Each table with at least one row triggers its own request; empty strings are passed as
        // arguments and the callbacks ignore the result.
        int nCount = mDB.selectRowTotalCnt("TBL_VISIT");
        if (nCount > 0) {
        	new Visit(mCon).request("", new APIManager.APICallback() {
				@Override
				public void response(final String code, JSONObject json) {
				}
			});
        }

        nCount = mDB.selectRowTotalCnt("TBL_CART");
        if (nCount > 0) {
        	new Cart(mCon).request("", "", new APIManager.APICallback() {
				@Override
				public void response(final String code, JSONObject json) {
				}
			});
        }

        nCount = mDB.selectRowTotalCnt("TBL_PURCHASE");
        if (nCount > 0) {
        	new Purchase(mCon).request("", "", "", new APIManager.APICallback() {
				@Override
				public void response(final String code, JSONObject json) {
				}
			});
        }
        
        // Re-arming here makes sending repeat, since the alarm is one-shot. sender_time is read as
        // whole seconds, so "30" gives 30000 ms.
        int nTime = Integer.valueOf(DataKeyUtil.getDBKey(mCon, "sender_time"));
		alarmSchedule(nTime * 1000);
	}

	/**
	 * Non-static so it can call the enclosing service's senderData. It is registered at runtime,
	 * so alarms reach it only while that registration stands.
	 */
	class AlarmReceiver extends WakefulBroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CLog.i("APMS Receive!!!");

			senderData();
		}
	}

	public void alarmStart()
	{
		CLog.d( "Register alarmreceiver to APMS Alarm "+ACTION_TAG);
		
		int nTime = Integer.valueOf(DataKeyUtil.getDBKey(mCon, "sender_time"));

		mCon.registerReceiver(mAlarmReceiver, new IntentFilter(ACTION_TAG));
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call;
		// alarmSchedule needs it set before use.
		mPendingIntent = PendingIntent.getBroadcast(mCon, 0, new Intent(ACTION_TAG), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmSchedule(nTime * 1000);
		mbHasStarted = true;
	}

	public void alarmStop() 
	{
		AlarmManager am = (AlarmManager)mCon.getSystemService(ALARM_SERVICE);
		
		if (mPendingIntent != null) am.cancel(mPendingIntent);
		
		CLog.d( "Unregister alarmreceiver to APMS Alarm "+ACTION_TAG);
	
		if (mbHasStarted) {
			mbHasStarted = false;
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. The flag and the empty catch let alarmStop run repeatedly, as from
				// stop's callback and onDestroy.
				mCon.unregisterReceiver(mAlarmReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}
	
	public void alarmSchedule(long offsetInMilliseconds) 
	{
		long nextAlarmInMilliseconds = System.currentTimeMillis() + offsetInMilliseconds;

		CLog.d( "Schedule next alarm at " + nextAlarmInMilliseconds );

		AlarmManager am = (AlarmManager)mCon.getSystemService(ALARM_SERVICE);

		// RTC_WAKEUP fires once at a wall-clock time and can wake the device. Reusing the same
		// PendingIntent replaces any pending alarm, so with sender_time 60 the alarm is set for
		// now plus 60000 ms.
		am.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, mPendingIntent);
	}
}
