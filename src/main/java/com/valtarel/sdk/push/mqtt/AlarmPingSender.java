package com.valtarel.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.valtarel.sdk.common.util.CLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * Paho ping sender for MQTTService and MQTTJobService. An AlarmManager wake-up replaces Paho's
 * timer thread, so the keep-alive ping is also sent while the device sleeps.
 */
public class AlarmPingSender implements MqttPingSender {
	private static final String TAG = "MQTT";

	private ClientComms mComms;
	private Service mService;
	private BroadcastReceiver mAlarmReceiver;
	private PendingIntent mPendingIntent;
	private boolean mHasStarted = false;

	public AlarmPingSender(Service service) {
		mService = service;
	}

	@Override
	public void init(ClientComms comms) {
		mComms = comms;
		mAlarmReceiver = new AlarmReceiver();
	}

	// 연결에 성공하면 Paho 가 호출한다.
	@Override
	public void start() {
		String action = MQTTService.PING_SENDER + mComms.getClient().getClientId();
		CLog.d(TAG, "ping alarm start, action = " + action);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mService.registerReceiver(mAlarmReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			mService.registerReceiver(mAlarmReceiver, new IntentFilter(action));
		}

		Intent intent = new Intent(action);
		intent.setPackage(mService.getPackageName());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		mPendingIntent = PendingIntent.getBroadcast(mService, 0, intent, flags);

		schedule(mComms.getKeepAlive());
		mHasStarted = true;
	}

	// Paho calls stop() on every shutdown, also after a connect that never started the sender.
	@Override
	public void stop() {
		CLog.d(TAG, "ping alarm stop, started = " + mHasStarted);

		if (mHasStarted) {
			AlarmManager alarmManager = (AlarmManager) mService.getSystemService(Service.ALARM_SERVICE);
			alarmManager.cancel(mPendingIntent);

			mHasStarted = false;
			try {
				mService.unregisterReceiver(mAlarmReceiver);
			} catch (IllegalArgumentException e) {
				// When the service was destroyed first (stopService), Android has already dropped
				// its receivers. An exception here would break Paho's shutdownConnection.
				CLog.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void schedule(long delayInMilliseconds) {
		long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
		CLog.d(TAG, "next ping alarm in " + delayInMilliseconds + "ms");

		AlarmManager alarmManager = (AlarmManager) mService.getSystemService(Service.ALARM_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, mPendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, mPendingIntent);
		}
	}

	/**
	 * On the alarm, the CPU is held until the ping completes. Paho's checkForActivity schedules the
	 * next alarm itself through schedule().
	 */
	class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.d(TAG, "ping alarm");

			PowerManager pm = (PowerManager) mService.getSystemService(Service.POWER_SERVICE);
			final PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					MQTTService.PING_WAKELOCK + mComms.getClient().getClientId());
			wakelock.acquire();

			// The listener is set on the ping token before it is sent, so its completion is not
			// missed.
			MqttToken token = mComms.checkForActivity(new IMqttActionListener() {

				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					CLog.d(TAG, "ping success");
					wakelock.release();
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					CLog.d(TAG, "ping failure " + exception);
					wakelock.release();
				}
			});

			// 보낼 Ping 이 없으면(최근 통신이 있었거나 연결이 없으면) 바로 놓는다.
			if (token == null) {
				wakelock.release();
			}
		}
	}
}
