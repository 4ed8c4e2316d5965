/*
 * Static helpers that start, stop, and restart MQTTService with an explicit intent carrying the
 * action string. The constructor only puts a new MQTTScheduler into a static field shared by every
 * instance.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.CLog;

public class ServiceProvider implements IAPMSConsts {

	private static final boolean IS_JOBSERVICE_ON = false;

	private static MQTTScheduler mScheduler;

	public ServiceProvider(Context context) {
		mScheduler = new MQTTScheduler(context);
	}

	public static void startService(Context context, String strAction) {
		Intent intent = new Intent(context, MQTTService.class);
		intent.setAction(strAction);

		try{
			// From API 26, starting a service from the background can throw IllegalStateException.
			// Here it is caught and logged, so the caller continues.
			context.startService(intent);
		}catch(IllegalStateException e){
			CLog.e(e.getMessage());
		}
	}

	public static void stopService(Context context, String strAction) {
		Intent intent = new Intent(context, MQTTService.class);
		// With a null action the intent keeps no action, and stopService still finds the service
		// by its component.
		if(strAction != null){
			intent.setAction(strAction);
		}
		context.stopService(intent);
	}

	public static void actionNetworkChangeRestart( Context context){
		MQTTService.actionNetworkChangeRestart( context.getApplicationContext());
	}
}
