/*
 * Runs on the IntentService worker thread to fetch a GCM token for the configured project id and
 * record it. An empty token is saved as NO_TOKEN. A non-empty token is saved and then sent on
 * through a DeviceCert request. Any exception is logged, and the intent ends without saving
 * anything.
 */
package com.valtarel.sdk.push;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.request.DeviceCert;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.StringUtil;
import com.google.android.gms.iid.InstanceID;

/**
 * GCM Token 수신
 */
public class RegistrationIntentService extends IntentService implements IAPMSConsts {

	private static final String TAG = "RegistrationIntentService";

	/**
	 * Constructor
	 */
	public RegistrationIntentService() {
		super(TAG);
		CLog.i(TAG);
	}
	public RegistrationIntentService(String name) {
		super(name);
		CLog.i(TAG+" with name");
	}

	/**
	 * onHandleIntent()
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		try {
			String strIDSender = null;
			String token = null;

			//Set SenderId
			strIDSender = APMSUtil.getGCMProjectId(getApplicationContext());
			InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
			// The "GCM" scope and null options ask for a token for that sender id, and this call
			// blocks, which suits the worker thread.
			token = instanceID.getToken(strIDSender, "GCM", null);

			CLog.i("onTokenRefresh Token = " + token);

			// DeviceCert runs only for a real token, so the NO_TOKEN marker is never sent.
			if (StringUtil.isEmpty(token)) {
				APMSUtil.setGCMToken(getApplicationContext(), NO_TOKEN);
			} else {
				APMSUtil.setGCMToken(getApplicationContext(), token);
				DeviceCert dc = new DeviceCert(getApplicationContext());
				dc.request(null, null);
			}

		} catch (Exception e) {
			CLog.e("Failed to get toekn refresh"+e.toString());
		}
	}

}
