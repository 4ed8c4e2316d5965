/*
 * Handles connectivity-change broadcasts by reading the network info extra, recording the
 * connected state in the console and file logs, and, only when connected, sending an
 * "MQTT.CHANGERECONNECT" broadcast addressed to RestartReceiver.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.FileUtil;

/**
 * 연결변경 receiver 이다. 네트워크가 연결되면 MQTT 재연결 broadcast를 보낸다.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver implements IAPMSConsts {
	private static final String TAG = "MQTT";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.i( TAG, "onReceive" );

		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		// A missing extra counts as disconnected, so no reconnect broadcast follows.
		boolean connected = networkInfo != null && networkInfo.isConnected();
		CLog.e( TAG, "Connectivity changed: connected = " + connected);

		// 연결 상태 로그 기록
		FileUtil aUtil = new FileUtil();
		// Any failure writing the file log is caught and printed, so the reconnect step below
		// still runs.
		try {
			aUtil.getConnectLogUtil( context,4,connected );
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (connected) {
			// The intent names RestartReceiver as its component, so that receiver is its target; a
			// disconnect sends nothing.
			Intent serviceIntent = new Intent(context, RestartReceiver.class);
			serviceIntent.setAction("MQTT.CHANGERECONNECT");
			context.sendBroadcast(serviceIntent);
		}
	}
}
