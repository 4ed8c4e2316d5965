/*
 * Forwards "SENDER.START" and "SENDER.STOP" broadcasts to the matching DataSenderService starter,
 * using the application context.
 */
package com.valtarel.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;

public class SenderSeviceReceiver extends BroadcastReceiver implements IAPMSConsts
{	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		CLog.d("onReceive() " + intent);

		// Forwarding happens only when immediately_sender is exactly "N". An unset or different
		// value, or a missing action, drops the broadcast.
		if ("N".equals(DataKeyUtil.getDBKey(context, "immediately_sender"))) {
			String action = intent.getAction();
			
			if (action != null) {
				if (action.equals("SENDER.START"))
				{
					DataSenderService.actionStart(context.getApplicationContext());
				}
				else if (action.equals("SENDER.STOP"))
				{
					DataSenderService.actionStop(context.getApplicationContext());
				}
			}
		}
	}
}
