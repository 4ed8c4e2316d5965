package com.valtarel.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;

/**
 * 푸시 클릭시 후처리 Receiver
 * 01.(All) DB에 메세지 ID 저장
 * 02.(All) App의 Noti Receiver로 Broadcast 전달
 */
public class ClickPushReceiver extends BroadcastReceiver implements IAPMSConsts {

	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.e("ClickPushReceiver!!!");

		// 메세지 데이터 생성
		PushMsg pushMsg = new PushMsg(intent.getExtras());

		//	DB에 데이터 저장
		DataKeyUtil.setDBKey(context, "push_msg_id", pushMsg.msgId);

		// 설정된 App의 Noti Receiver로 Broadcast 전달
		String strNotiReceiver = ProPertiesFileUtil.getString(context, "noti_receiver");

		// The broadcast stays inside this app's package and carries every extra of the click
		// intent, so the app's receiver gets the whole message.
		context.sendBroadcast(new Intent(strNotiReceiver).setPackage(context.getPackageName()).putExtras(intent.getExtras()));
	}
}
