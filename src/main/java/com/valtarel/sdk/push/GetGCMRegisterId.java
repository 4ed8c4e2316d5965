package com.valtarel.sdk.push;

import android.content.Context;
import android.os.AsyncTask;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GetGCMRegisterId implements IAPMSConsts 
{
	/**
	 * google play service를 사용가능한 버전인지 체크하는 메소드
	 * @param con 안드로이드 context
	 * @return 사용 가능여부 표시 (true 면 사용가능, false 면 사용 불가능)
	 */
	public static boolean checkPlayServices(Context con) 
	{
        try
        {
        	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(con.getApplicationContext());
        	
        	CLog.e("GooglePlayServices -> " + resultCode);
        	
            if (resultCode == ConnectionResult.SUCCESS) 
            {
            	return true;
            } 
            else 
            {
                // Recoverable errors, such as outdated Play services, are only logged. No
                // resolution dialog is shown, and both branches return false.
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
                {
                	CLog.e("GooglePlayServices Error -> " + GooglePlayServicesUtil.getErrorString(resultCode));
                } 
                else 
                {
                    CLog.i("This device is not supported.");
                }
                return false;
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	return false;
        }

    }
	
	/**
	 * 디바이스의 구글 클라우드 메시징 아이디를 받아오는 메소드<br>
	 * @param con : 안드로이드 context
	 * @param senderId : (파라미터로 전달할 구글 프로젝트 id)(GCM Project number -> RegId)
	 */
	public static void registerInBackground(final Context con, final String senderId) {
		// register() blocks on the network, so it runs in doInBackground. AsyncTask.execute must
		// be called from the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(con
							.getApplicationContext());
					String regId = gcm.register(new String[]{senderId});
					msg = "Device registered, registration ID = " + regId;
					// The token is stored only on success. On IOException nothing is stored and no
					// retry follows. Other exception types are not caught here.
					APMSUtil.setGCMToken(con, regId);
				} catch (IOException ex) {
					msg = "Error : " + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Runs on the main thread and only logs the outcome.
				CLog.i(msg);
			}
		}.execute(null, null, null);
	}
}
