/*
 * Handles connectivity broadcasts. It writes the new connected state to the connect log through
 * FileUtil, and when the network is up it sends an explicit ACTION_CHANGERECONNECT broadcast to
 * RestartReceiver.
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

public class ConnectionChangeReceiver extends BroadcastReceiver implements IAPMSConsts {
	private static final String TAG = "MQTT";

	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.i(TAG, "onReceive");
		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		// A missing network-info extra counts as disconnected.
		boolean connected = info != null && info.isConnected();
		CLog.e(TAG, "Connectivity changed: connected = " + connected);

		FileUtil fu = new FileUtil();
		// A logging failure is only printed, so the reconnect broadcast still goes out.
		try {
			fu.getConnectLogUtil(context, 4, connected);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (connected) {
			Intent i = new Intent(context, RestartReceiver.class);
			i.setAction(ACTION_CHANGERECONNECT);
			context.sendBroadcast(i);
		}
	}
}
