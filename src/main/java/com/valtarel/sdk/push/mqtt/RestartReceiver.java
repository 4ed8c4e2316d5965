/*
 * Dispatches broadcasts that drive the MQTT service. Each broadcast is first written to the
 * connect log. After that it is acted on only when both the MQTT flag and the private flag are
 * "Y". A null action, boot completed, or package restarted starts the service. The known MQTT
 * actions and user-present map to a network-change restart, a stop, or a forced start, and unknown
 * actions are ignored.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.FileUtil;

public class RestartReceiver extends BroadcastReceiver implements IAPMSConsts {
	private static final String TAG = "MQTT";

	public synchronized void onReceive(Context context, Intent intent) {

		CLog.d(TAG, "onReceive() " + intent);


		FileUtil fu = new FileUtil();
		try {
			// A null action is logged as the text "null" so the log call never gets a null value.
			fu.getConnectLogUtil(context, 5, (intent.getAction()!= null)?intent.getAction():"null");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			CLog.i(TAG, "MQTT_FLAG -> "+APMSUtil.getMQTTFlag(context)+", PRIVATE_FLAG -> "+APMSUtil.getPrivateFlag(context));
			if( "Y".equals(APMSUtil.getMQTTFlag(context)) && "Y".equals(APMSUtil.getPrivateFlag(context)) ) {
				String strAction = intent.getAction();
				if( strAction == null ){
					// Above N_MR1, meaning API 26 and later, the start goes through
					// ServiceProvider. Older versions call MQTTService.actionStart directly.
					if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ) {
						ServiceProvider.startService(context, "MQTT.START");
					}else{
						MQTTService.actionStart(context.getApplicationContext());
					}
				}
				else if( strAction.equals(Intent.ACTION_BOOT_COMPLETED) || strAction.equals("android.intent.action.ACTION_PACKAGE_RESTARTED")) {
					if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ) {
						ServiceProvider.startService(context, "MQTT.START");
					}else{
						MQTTService.actionStart(context.getApplicationContext());
					}
				}else{
					if (strAction.equals("MQTT.CHANGERECONNECT")) {
						ServiceProvider.actionNetworkChangeRestart(context.getApplicationContext());
					}else if(strAction.equals("MQTT.STOP")){
						ServiceProvider.stopService(context.getApplicationContext(),null);
					}else if(strAction.equals(Intent.ACTION_USER_PRESENT)){
						ServiceProvider.startService(context, "MQTT.FORCE_START");
					}else if(strAction.equals("MQTT.FORCE_START")){
						ServiceProvider.startService(context, "MQTT.FORCE_START");
					}
				}
			}
		}catch(Exception e){
			// Any failure is only logged, so a bad flag read or start call ends the broadcast
			// quietly.
			CLog.e(e.getMessage());
		}
	}
}
