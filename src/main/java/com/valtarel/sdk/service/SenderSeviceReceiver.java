/*
 * Forwards ACTION_SENDER_START and ACTION_SENDER_STOP broadcasts to DataSenderService, but only
 * when immediately_sender is N; any other value, null included, leaves the broadcast ignored.
 */
package com.valtarel.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;

public class SenderSeviceReceiver extends BroadcastReceiver implements IAPMSConsts {
	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.d("onReceive() "+ intent);
		String dbFlag = DataKeyUtil.getDBKey(context, "immediately_sender");
		if ("N".equals(dbFlag)) {
			final String intentAction = intent.getAction();
			if (intentAction != null) {
				if (intentAction.equals(ACTION_SENDER_START)) {
					// The application context is passed so the service request does not hold onto
					// the receiver's short-lived context.
					DataSenderService.actionStart(context.getApplicationContext());
				} else if (intentAction.equals(ACTION_SENDER_STOP)) {
					DataSenderService.actionStop(context.getApplicationContext());
				}
			}
		}
	}
}
