/*
 * Keeps the device's Firebase token and sends push data back upstream. onTokenRefresh stores the
 * current token under "registration_id" through DataKeyUtil. getToken reads the token on demand.
 * upStreamMsg rebuilds a PushMsg from the intent extras, packs its fields into JSON with short
 * keys, and sends that JSON to the project's sender address through FirebaseMessaging.
 */
package com.valtarel.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFCMInstanceID extends FirebaseInstanceIdService implements IAPMSConsts{

    /**
	 * 갱신된 Token을 DB에 저장
	 */
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();	
		DataKeyUtil.setDBKey(this,"registration_id",FirebaseInstanceId.getInstance().getToken());

		CLog.i("Device registered, registration ID = " + FirebaseInstanceId.getInstance().getToken());
	}

	public static String getToken(){
		// The result stays null if the token lookup throws, so callers must handle a null token.
		String strToken = null;
		try{
			strToken = FirebaseInstanceId.getInstance().getToken();
		}catch(Exception e){
			CLog.e(e.getMessage());
		}

		CLog.i("GetToken = "+strToken);
		return strToken;
	}

	public static void upStreamMsg(Context context, String msgid, Intent intent){
		CLog.e("upStreamMsg() message_id = " + msgid);

		// 데이터 셋팅 및 JSONObject 생성
		PushMsg pushMsg = new PushMsg(intent.getExtras());

		// JSONObject로 데이터 전송
		JSONObject jsonMsg = new JSONObject();
		// A JSONException here is only printed, and the message is still sent with the fields put
		// before the failure.
		try {
			jsonMsg.put("i",pushMsg.msgId);
			jsonMsg.put("notiTitle",pushMsg.notiTitle);
			jsonMsg.put("notiMsg",pushMsg.notiMsg);
			jsonMsg.put("notiImg",pushMsg.notiImg);
			jsonMsg.put("message", pushMsg.message);
			jsonMsg.put("sound",pushMsg.sound);
			jsonMsg.put("t",pushMsg.msgType);
			jsonMsg.put("d", pushMsg.data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		FirebaseMessaging fm = FirebaseMessaging.getInstance();
		// The target is the project id plus "@gcm.googleapis.com", the id is the msgid argument
		// rather than pushMsg.msgId, and the TTL of 10*60 is 600 seconds.
		fm.send(new RemoteMessage.Builder(APMSUtil.getGCMProjectId(context) + "@gcm.googleapis.com")
				.setMessageId(msgid)
				.setMessageType("upStream")
				.addData("data", jsonMsg.toString())
				.addData("res_date", DateUtil.getNowDate())
				.setTtl(10*60)
				.build());
	}

}
