/*
 * Reacts to broadcasts by first recording the intent's action through FileUtil, then mapping the
 * action onto an MQTTService control call, but only when both the MQTT flag and the private flag
 * read "Y". A missing action, boot completion and a package restart all start the service.
 * "MQTT.CHANGERECONNECT" restarts it for a network change, "MQTT.STOP" stops it, and a
 * user-present broadcast sends "MQTT.FORCE_START" straight to the service. Any other action is
 * ignored.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.FileUtil;

/**
 * MQTT Service를 관리하는 Receiver
 * 1. Boot가 되었을 경우
 * 2. Network가 변경되었을 경우
 */
public class RestartReceiver extends BroadcastReceiver implements IAPMSConsts
{
    private static final String TAG = "MQTT";
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent)
    {
        CLog.d(TAG, "onReceive() " + intent);
        
        FileUtil mFU = new FileUtil();
        try
        {
            // The action text, or the literal "null" when there is none, is passed so a record is
            // written even for action-less intents. A failure here is only printed and does not
            // block the dispatch below.
            mFU.getConnectLogUtil(context, 5, intent.getAction() != null ? intent.getAction() : "null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        CLog.i(TAG, "MQTT_FLAG -> " + APMSUtil.getMQTTFlag(context) + ", PRIVATE_FLAG -> " + APMSUtil.getPrivateFlag(context));
        // Both flags must equal "Y" exactly; a null or any other value skips every service call,
        // though the record above has already been written.
        if ("Y".equals(APMSUtil.getMQTTFlag(context)) && "Y".equals(APMSUtil.getPrivateFlag(context)))
        {
            String 	action = intent.getAction();
            
            if (action == null)
            {
                MQTTService.actionStart(context.getApplicationContext());
            }
            else
            {
                if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.intent.action.ACTION_PACKAGE_RESTARTED"))
                {
                    MQTTService.actionStart(context.getApplicationContext());
                }
                else if (action.equals("MQTT.CHANGERECONNECT"))
                {
                    MQTTService.actionNetworkChangeRestart(context.getApplicationContext());
                }
                else if (action.equals("MQTT.STOP"))
                {
                    MQTTService.actionStop(context.getApplicationContext());
                }
                else if (action.equals(Intent.ACTION_USER_PRESENT))
                {
                    Intent i = new Intent(context, MQTTService.class);
                    i.setAction("MQTT.FORCE_START");
                    context.startService(i);
                }
            }
        }
    }
}
