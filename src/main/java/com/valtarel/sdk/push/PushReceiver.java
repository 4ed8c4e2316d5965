package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtarel.sdk.APMS;
import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.QueueManager;
import com.valtarel.sdk.bean.Msg;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.push.mqtt.RestartReceiver;
import com.valtarel.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 
 * [클래스 요약] PUSH Receiver Class
 *
 * 
 */
public class PushReceiver extends BroadcastReceiver implements IAPMSConsts {

	/** 기본 지연 시간 */
	private static final int DEFAULT_SHOWING_TIME = 30000; //PUSH 화면 기본 진연 시간

    private static final int START_TASK_TO_FRONT = 2;

    /** 사용 시 적용할 문자열 */
    private static final String USE = "Y";

    public static final int NOTIFICATION_ID = 2438256;
	private static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;
	private static final String NOTIFICATION_GROUP = "com.valtarel.sdk.notification_type";

	private static int sNotificationId = 2;

	/** HANDLER : 화면 켜짐(Wake Lock) 해제 처리 */
	private final Handler mFinishHandler = new Handler();
	private PowerManager pm;
	private PowerManager.WakeLock wl;

	private boolean mbPushImage = false;
	private Bitmap mPushImage;

	/**
	 * 
	 *  BroadcastReceiver 에서 PUSH Message Receive 시작점
	 * 
	 * @param context : android Context
	 * @param intent : android Intent
	 */
	@Override
	public synchronized void onReceive(Context context, Intent intent) {

		CLog.i("onReceive() -> " + intent.toString());

		//수신한 intent 가 GCM id 수신 이벤트가 아닌지 여부 체크
		if (!"com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			//MQTT 자체 서버에서 발송되는 Intent 임으로 별도 처리
			try {
				String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
				JSONObject msgObj = new JSONObject(message);
				CLog.d("msgObj : " + msgObj.toString());

				if (msgObj.has("i"))
					intent.putExtra("i",msgObj.getString("i"));
				if (msgObj.has("notiTitle"))
					intent.putExtra("notiTitle", msgObj.getString("notiTitle"));
				if (msgObj.has("t"))
					intent.putExtra("t", msgObj.getString("t"));
				if (msgObj.has("notiMsg"))
					intent.putExtra("notiMsg", msgObj.getString("notiMsg"));
				if (msgObj.has("message"))
					intent.putExtra("message", msgObj.getString("message"));
				if (msgObj.has("sound"))
					intent.putExtra("sound", msgObj.getString("sound"));
				if (msgObj.has("notiImg"))
					intent.putExtra("notiImg", msgObj.getString("notiImg"));
				if (msgObj.has("popupFlag"))
					intent.putExtra("popupFlag", msgObj.getString("popupFlag"));
				if (msgObj.has("d"))
					intent.putExtra("d", msgObj.getString("d"));
			}
			catch (Exception e) {
				CLog.e(e.getMessage());
			}

			/*
			 * private Server 에서 발송되는 경우에는 그대로 아래 로직 수행
			 * FCM 을 사용할 경우에는 수신 이벤트 메시지 구분하도록 함
			 */
			if(intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
				CLog.i("onReceive:receive from private server");
			}
			else if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
				CLog.i("onReceive:receive from FCM");
				if(intent.hasExtra("message_id")) {
					GetFCMInstanceID.upStreamMsg(context, intent.getStringExtra("message_id"), intent);
				}
			}
			else
				CLog.i("onReceive: else");

			onPushMessage(context, intent);
		}
	}
	
	
	/**
	 * 
	 * PUSH Message 를 받았을 때 실행되는 함수
	 * 
	 * @param context : android Context
	 * @param intent : android Intent
	 */
	private synchronized void onPushMessage(Context context, Intent intent) {
		

		//자동 푸시 수신 거부 정보
		String firstTime = DataKeyUtil.getDBKey(context, "etq_start");
		String secondTime = DataKeyUtil.getDBKey(context, "etq_end");
		
		boolean isPushTime = true;
		if (!StringUtil.isEmpty(firstTime) && !StringUtil.isEmpty(secondTime)) {
			isPushTime = isCheckTime(firstTime, secondTime);
		}
		
		CLog.i("Auto Push Cancel : "+isPushTime);
		
		//현재시간이 자동 푸시 수신 거부 기간이 아닐경우에만 실행
		if (isPushTime) {
			//Image 가 포함된 Notification 인지 여부 체크
			if (isImagePush(intent.getExtras())) {
				try {
					//Notification 이미지 처리를 위한 QUEUE 와 ImageLoader 를 생성함
					QueueManager queueManager = QueueManager.getInstance();
					RequestQueue queue = queueManager.getRequestQueue();
					ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());

					//Notification 에 등록된 Imge 정보를 읽어옴
					imageLoader.get(intent.getStringExtra("notiImg"), new ImageLoader.ImageListener() {

						/**
						 * 
						 * ImageLoader Listener
						 */
						public void onResponse(ImageLoader.ImageContainer response,
											   boolean isImmediate) {

							//전달받은 정보가 없다면 에러로 처리함
							if (response == null) {
								CLog.e("response is null");
								return;
							}

							//전달받은 BITMAP 정보가 없다면 에러로 처리함
							if (response.getBitmap() == null) {
								CLog.e("bitmap is null");
								return;
							}

							//Notification 으로 보여질 BITMAP 을 정상으로 가져왔다면 정상 세팅
							mbPushImage = true;
							mPushImage = response.getBitmap();
							CLog.i("imageWidth:" + mPushImage.getWidth());

							//정상으로 처리하여 정상 Notification 화면으로 이동
							onMessage(context, intent);
						}

						/**
						 * 
						 * ImageLoader Error Listener
						 */
						public void onErrorResponse(VolleyError error) {

							CLog.e("onErrorResponse:" + error.getMessage());

							//에러가 발생하였기 때문에 정상으로 실행
							mbPushImage = false;
							onMessage(context, intent);

						}

					});

				} catch (Exception e) {
					e.printStackTrace();
					onMessage(context, intent);
				}
			} else {
				onMessage(context, intent);
			}
		}
	}

	
	/**
	 * 
	 *  PUSH MSG 를 받았을 때 실행되는 함수
	 * 
	 * @param context : android Context
	 * @param intent : android Intent
	 */
	private synchronized void onMessage(Context context, Intent intent) {

		/**
		 * MQTT 에서 수신한 데이터 Bundle 형태로 전환
		 */
		Bundle extras = intent.getExtras();

		/**
		 * APMS CLASS INITIALIZE
		 */
		APMS.getInstance(context);
		
		/**
		 * APMS CLASS 를 이용해 PUSH 정보를 PushMsg 객체 형태로 전환
		 */
		PushMsg pushMsg = new PushMsg(extras);
		CLog.i("onMessage pushMsg : " + pushMsg);

		/**
		 * PushMessage 가 정상인지 판단
		 */
		if ( !StringUtil.isEmpty(pushMsg.msgId) && !StringUtil.isEmpty(pushMsg.notiTitle) && !StringUtil.isEmpty(pushMsg.notiMsg) && !StringUtil.isEmpty(pushMsg.msgType) ) {
			
			/**
			 * APMS 에서 관리하고 있는 DB INSTANCE
			 */
			APMSDB db = APMSDB.getInstance(context);

			/**
			 * 현재 사용중인 DB 내용에 동일한 MSG ID 가 존재하는지 확인
			 */
			Msg existMsg = db.selectMsgWhereMsgId(pushMsg.msgId);
			if (existMsg != null && existMsg.msgId.equals(pushMsg.msgId)) {
				CLog.i("already exist msg");
				return;
			}
			
			/**
			 * Push Message 를 APMS DB 에 보관 처리하기 위한 작업
			 * 
			 * DB 데이터 설정 및 메시지 Insert 처리를 시도함
			 */
			Msg newMsg = new Msg();
			newMsg.readYn = "N";
			newMsg.delYn = "N";
			newMsg.msgGrpCd = "999999";
			newMsg.expireDate = "0";
			newMsg.msgId = pushMsg.msgId;
			db.insertMsg(newMsg);
			
			/**
			 * 실제 단말에 PUSH 메시지 수신 결과값을 Broadcast 형태로 RECEIVE 함
			 */
			context.sendBroadcast(
					new Intent("com.valtarel.sdk.push")
							.setPackage(context.getPackageName())
							.putExtras(extras)
			);
			
			/**
			 * 실제 단말에 Notification 을 통해 사용자에게 PUSH 메시지 수신 완료를 보여줄 조건을 판별함
			 * 
			 * PUSH 알림 메시지를 수신받을 수 있는 설정이 켜져있는 경우에 실행
			 */
			CLog.i("NOTI FLAG : "+DataKeyUtil.getDBKey(context, "noti_flag"));
			if (USE.equals(DataKeyUtil.getDBKey(context, "noti_flag")) || USE.equals(DataKeyUtil.getDBKey(context, "mkt_flag"))) {

				/**
				 * 화면 켜짐 기능을 사용할 경우에만 실행함
				 */
				if (USE.equals(ProPertiesFileUtil.getString(context, "screen_wakeup_flag"))) {

					pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");

					if(!pm.isScreenOn()) {
						wl.acquire();
						mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
					}
				}

				CLog.i("version code :"+Build.VERSION.SDK_INT);

				/**
				 * Notification 메시지를 보여주도록 실행
				 */
				showNotification(context, extras);
				
				/**
				 * 실제 단말에 Popup 을 통해 사용자에게 PUSH 메시지 수신 완료를 보여줄 조건을 판별함
				 * 
				 * PUSH Popup 메시지를 수신받을 수 있는 설정이 켜져있고, 서버 영역에서 해당 메시지를 팝업 형태로 보여줘야 하는 경우에 실행
				 */
				CLog.i("ALERT FLAG : "+DataKeyUtil.getDBKey(context, "alert_flag"));
				CLog.i("NOT POPUP FLAG : "+pushMsg.popupFlag);
				if (USE.equals(pushMsg.popupFlag) && USE.equals(DataKeyUtil.getDBKey(context, "alert_flag"))) {
					showPopup(context, extras);
				}
			}


		} else {
			/*
			 * PushMessage 데이터 값이 하나라도 없으면 에러로 처리하며 서버에서 받은 데이터를 다시 분석해야 함
			 * 
			 */
			CLog.i("msgId or notiTitle or notiMsg or msgType is null");
			//PUSH 수신시 PushMessage 를 정상로 처리하지 못할 경우에는 MQTT Reconnection Flow 실행하도록 함 (다음 메시지 정상 수신을 위해)
			Intent i = new Intent(context, RestartReceiver.class);
			i.setAction("MQTT.FORCE_START");
			context.sendBroadcast(i);
		}
	}
	

	/**
	 * 
	 * PUSH Message 를 Notification 형태로 보여주는 기능 실행
	 * 
	 * @param context : android Context
	 * @param extras : android Intent 에 포함된 Bundle 형태 데이터
	 */
	private synchronized void showNotification(Context context, Bundle extras) {

		CLog.i("showNotification");
		CLog.i("Push Image State ->" + mbPushImage);

		//현재 발송된 Notification 이 이미지 정보를 보여주는 Notification 인지 여부 확인
		if (mbPushImage) {
			//이미지 형태로 Notification 을 보여주는 기능 수행
			showNotificationImageStyle(context, extras);
		} else {
			//Text 형태로 Notification 을 보여주는 기능 수행
			showNotificationTextStyle(context, extras);
		}
	}

	/**
	 * 
	 * 이미지가 미포함된 형태의 Notification 을 보여주는 함수
	 * 
	 * @param context : android Context
	 * @param extras : android Intent 에 포함된 Bundle 형태 데이터
	 */
	@SuppressLint("InlinedApi")
	private synchronized void showNotificationTextStyle(Context context, Bundle extras) {
		CLog.i("showNotificationTextStyle");

		PushMsg pushMsg = new PushMsg(extras);

		int notificationId = getNewNotificationId();

	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    String strNotiChannel = DataKeyUtil.getDBKey(context, "noti_channel_id");
	    if(StringUtil.isEmpty(strNotiChannel)) {
	        strNotiChannel = "0";
        }

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        strNotiChannel = createNotiChannel(context, notificationManager, strNotiChannel);
        }

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, strNotiChannel);
		builder.setNumber(APMSDB.getInstance(context).selectNewMsgCnt());
		builder.setContentIntent(makePendingIntent(context, extras, notificationId));
		builder.setAutoCancel(true);
		builder.setContentText(pushMsg.notiMsg);
		builder.setContentTitle(pushMsg.notiTitle);
		builder.setTicker(pushMsg.notiMsg);
		builder.setLights(1, 1000, 2000);
		builder.setPriority(Notification.PRIORITY_MAX);

		//Notification 에서 표현되는 아이콘 이미지를 설정하는 부분
		int iconId = 0;
		int largeIconId = 0;

		/*
		 *  Version Code 21, Android 5.0, Lollipop 부터 아이콘 가이드 정책 반영
		 *  시스템 아이콘과 큰 이미지 표시를 따로 처리함 
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iconId = APMSUtil.getIconId(context);
			largeIconId = APMSUtil.getLargeIconId(context);
			
			//SmallIcon backgournd color 설정
			builder.setColor(Color.parseColor(APMSUtil.getNotiBackColor(context)));
		} else {
			iconId = APMSUtil.getLargeIconId(context);
		}
		
		CLog.i("small icon :"+iconId);
		if (iconId > 0) {
			builder.setSmallIcon(iconId);
		}

		CLog.i("large icon :"+largeIconId);
		if (largeIconId > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
		}
		
		/**
		 * 무음모드의 경우에는 Notification 수신 화면을 띄워주지만 진동 / 사운드 알림을 주지 않는다.
		 */
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		int ringerMode = am.getRingerMode();  
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			
			//APP Configuration 에서 정의된 RING 이 설정되어 있는지 확인
			if (USE.equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {

				try {
					//단말에 APMS RING 설정이 되어있는지 확인하고 없으면 기본 RING 으로 처리
					int notiSound = APMSUtil.getNotiSound(context);
					if (notiSound > 0) {
						Uri soundUri = Uri.parse("android.resource://" 
								+ context.getPackageName() + "/" + notiSound);
						builder.setSound(soundUri);
					} else {
						throw new Exception("DEFAULT_SOUND");
					}
				} catch (Exception e) {
					Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					builder.setSound(uri);
				}
			}
		}
		
		/**
		 * 진동 알림을 사용하는 경우에 적용
		 */
		if (USE.equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {

			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		
		
		CLog.i("BIG_TEXT MODE : "+ProPertiesFileUtil.getString(context, "big_text_mode"));
		//BIG TEXT 메시지를 보여줄 것인지 여부이고 APP Configuration 에서 설정된 값에 따라 조정
		if (USE.equals(ProPertiesFileUtil.getString(context, "big_text_mode"))) {

			builder.setStyle(
					new NotificationCompat.BigTextStyle(builder).setBigContentTitle(pushMsg.notiTitle).bigText(pushMsg.notiMsg)
			);
		}
		
		/**
		 * 안드로이드 7.0 이상을 사용할 경우에는 Notification Group 기능을 적용
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			if (USE.equals(ProPertiesFileUtil.getString(context, "noti_group_flag"))) {
			    
				builder.setGroup(NOTIFICATION_GROUP);
				notificationManager.notify(notificationId, builder.build());
				CLog.i("Add a notification");

                // Update the notification summary.
                updateNotificationSummary(context, notificationManager);

			} else {

				notificationManager.notify(NOTIFICATION_ID, builder.build());
			}

		} else {

			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
	}

	/**
	 * 
	 * 이미지가 포함된 형태의 Notification 을 보여주는 함수
	 * 
	 * @param context : android Context
	 * @param extras : android Intent 에 포함된 Bundle 형태 데이터
	 */
	@SuppressLint("NewApi")
	private synchronized void showNotificationImageStyle(Context context, Bundle extras) {

		CLog.i("showNotificationImageStyle");

		PushMsg pushMsg = new PushMsg(extras);

		int notificationId = getNewNotificationId();

		String msg = "";
		if (StringUtil.isEmpty(APMSUtil.getBigNotiContextMsg(context))) {
			msg = pushMsg.notiMsg;
		} else {
			msg = APMSUtil.getBigNotiContextMsg(context);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = null;
		//generate notification channel
        String strNotiChannel = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if(StringUtil.isEmpty(strNotiChannel)) {
            strNotiChannel = "0";
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            strNotiChannel = createNotiChannel(context, notificationManager, strNotiChannel);
            builder = new Notification.Builder(context, strNotiChannel);
        }
        else {
            builder = new Notification.Builder(context);
        }

		builder.setNumber(APMSDB.getInstance(context).selectNewMsgCnt());
		builder.setContentIntent(makePendingIntent(context, extras, notificationId));
		builder.setAutoCancel(true);
		builder.setContentText(msg);
		builder.setContentTitle(pushMsg.notiTitle);
		builder.setTicker(pushMsg.notiMsg);
		builder.setLights(Color.GREEN, 1000, 2000);
		builder.setPriority(Notification.PRIORITY_MAX);

		//Notification 에서 표현되는 아이콘 이미지를 설정하는 부분
		int iconId = 0;
		int largeIconId = 0;
		
		/*
		 *  Version Code 21, Android 5.0, Lollipop 부터 아이콘 가이드 정책 반영
		 *  시스템 아이콘과 큰 이미지 표시를 따로 처리함 
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iconId = APMSUtil.getIconId(context);
			largeIconId = APMSUtil.getLargeIconId(context);
			
			//SmallIcon backgournd color 설정
			builder.setColor(Color.parseColor(APMSUtil.getNotiBackColor(context)));
		} else {
			iconId = APMSUtil.getLargeIconId(context);
		}

		CLog.i("small icon :"+iconId);		
		if (iconId > 0) {
			builder.setSmallIcon(iconId);
		}

		CLog.i("large icon :"+largeIconId);		
		if (largeIconId > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
		}

		/**
		 * 무음모드의 경우에는 Notification 수신 화면을 띄워주지만 진동 / 사운드 알림을 주지 않는다.
		 */
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		
		int ringerMode = am.getRingerMode();  
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			
			//APP Configuration 에서 정의된 RING 이 설정되어 있는지 확인
			if (USE.equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {

				try {
					//단말에 APMS RING 설정이 되어있는지 확인하고 없으면 기본 RING 으로 처리
					int notiSound = APMSUtil.getNotiSound(context);
					if (notiSound > 0) {
						Uri soundUri = Uri.parse("android.resource://" 
								+ context.getPackageName() + "/" + notiSound);
						builder.setSound(soundUri);
					} else {
						throw new Exception("DEFAULT_SOUND");
					}
				} catch (Exception e) {
					Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					builder.setSound(uri);
				}
			}
		}
		
		/**
		 * 진동 알림을 사용하는 경우에 적용
		 */
		if (USE.equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {

			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		
		//이미지가 없는 경우에도 로그만 남기고 그대로 진행한다.
		if (mPushImage == null) {
			CLog.e("mPushImage is null");
		}
		builder.setStyle(
				new Notification.BigPictureStyle(builder)
								.bigPicture(mPushImage)
								.setBigContentTitle(pushMsg.notiTitle)
								.setSummaryText(pushMsg.notiMsg)
		);



		/**
		 * 안드로이드 7.0 이상을 사용할 경우에는 Notification Group 기능을 적용
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			if (USE.equals(ProPertiesFileUtil.getString(context, "noti_group_flag"))) {

				builder.setGroup(NOTIFICATION_GROUP);
				notificationManager.notify(notificationId, builder.build());
				CLog.i("Add a notification");

				// Update the notification summary.
				updateNotificationSummary(context, notificationManager);
			} else {

				notificationManager.notify(NOTIFICATION_ID, builder.build());
			}
        } else {

		    notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
		
	}

	@TargetApi(Build.VERSION_CODES.O)
    private String createNotiChannel(Context context, NotificationManager notificationManager, String strNotiChannel) {

	    NotificationChannel notiChannel = notificationManager.getNotificationChannel(strNotiChannel);

	    String strNotiBadge = ProPertiesFileUtil.getString(context, "default_noti_badge");
	    if(StringUtil.isEmpty(strNotiBadge)) {
	        strNotiBadge = "N";
        }

	    boolean boolNotiBadge = "Y".equals(strNotiBadge);

        //check if a channel exists
        if(notiChannel == null) {
            notiChannel = new NotificationChannel(strNotiChannel, APMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
            notiChannel.setShowBadge(boolNotiBadge);
        }

        //delete old channel.
        if(notificationManager.getNotificationChannel(String.valueOf(NOTIFICATION_ID)) != null) {
            CLog.d("deleteNotificationChannel : " + NOTIFICATION_ID);
            notificationManager.deleteNotificationChannel(String.valueOf(NOTIFICATION_ID));
        }

        CLog.d("notiChannel.canShowBadge() : " + notiChannel.canShowBadge());
        if((!notiChannel.canShowBadge() && boolNotiBadge) || (notiChannel.canShowBadge() && !boolNotiBadge)) {
            CLog.d("showNotificationTextStyle checkChannel");
            int nNotiChannel = 0;
            try {
                nNotiChannel = Integer.parseInt(strNotiChannel);
            } catch (NumberFormatException e) {
                CLog.e(e.getMessage());
            }
            checkChannel(notificationManager, boolNotiBadge, strNotiChannel, (++nNotiChannel) + "", APMSUtil.getApplicationName(context));
            strNotiChannel = nNotiChannel + "";
            DataKeyUtil.setDBKey(context, "noti_channel_id", strNotiChannel);
        }
        else {
            CLog.d("showNotificationTextStyle createNotificationChannel");
            notificationManager.createNotificationChannel(notiChannel);
        }
        
        return strNotiChannel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void checkChannel(NotificationManager notificationManager, boolean isShow, String oldChId, String newChId, String chName) {

        try {
            if (oldChId != null && notificationManager.getNotificationChannel(oldChId) != null) {
                notificationManager.deleteNotificationChannel(oldChId);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            if (newChId != null && chName != null) {
                NotificationChannel notiChannel = new NotificationChannel(newChId, chName, NotificationManager.IMPORTANCE_HIGH);
                if (isShow) {
                    notiChannel.setShowBadge(true);
                    CLog.d("setShowBadge true");
                } else {
                    notiChannel.setShowBadge(false);
                    CLog.d("setShowBadge false");
                }
                notificationManager.createNotificationChannel(notiChannel);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Notification 선택 시 전달될 PendingIntent 를 생성하는 함수
	 * 
	 * @param context : android Context
	 * @param extras : android Intent 에 포함된 Bundle 형태 데이터
	 * @param requestCode : Notification Group 사용 시 적용할 요청 코드
	 * @return PendingIntent
	 */
	private PendingIntent makePendingIntent(Context context, Bundle extras, int requestCode) {

		Intent innerIntent = null;
		String receiverClass = null;

		//APP Configuration 에 등록된 Notification Receiver 클래스를 읽어옴
		receiverClass = ProPertiesFileUtil.getString(context, "noti_receiver_class");
		if (receiverClass != null) {
			try {
				Class<?> cls = Class.forName(receiverClass);
				innerIntent = new Intent(context, cls).putExtras(extras);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		//클래스를 찾지 못한 경우에는 Action 이름으로 Intent 를 생성함
		if (innerIntent == null) {
			CLog.d("makePendingIntent innerIntent is null");
			receiverClass = ProPertiesFileUtil.getString(context, "noti_receiver");
			receiverClass = receiverClass != null ? receiverClass : "com.apmsdemo.push.PushNotiReceiver";
			CLog.d("makePendingIntent receiverClass : " + receiverClass);
			innerIntent = new Intent(receiverClass).setPackage(context.getPackageName()).putExtras(extras);
		}

		/**
		 * 안드로이드 7.0 이상에서 Notification Group 기능을 사용할 경우에는 Notification 마다 별도 요청 코드를 사용
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			if (USE.equals(ProPertiesFileUtil.getString(context, "noti_group_flag"))) {
				return PendingIntent.getBroadcast(context, requestCode, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			return PendingIntent.getBroadcast(context, 0, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return PendingIntent.getBroadcast(context, 0, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Push Message 를 수신받았을 때, 화면에 POPUP 형태로 보여주는 함수
	 * 
	 * @param context : android Context
	 * @param extras : android Intent 에 포함된 Bundle 형태 데이터
	 */
	private synchronized void showPopup(Context context, Bundle extras) {
		
		try {
			/**
			 * Intent 로 전달되는 정보를 PushMessage 객체로 재구성함.
			 */
			PushMsg pushMsg = new PushMsg(extras);
			if(APMSUtil.getNotiOrPopup(context) && pushMsg.msgType.equals("T")) {
				Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			/**
			 * APP Configuration 에 등록된 회원님만의 PUSH 팝업 화면 Activity
			 * 이름을 읽어옴
			 */
			String pushPopupActivityName = ProPertiesFileUtil.getString(context, "push_popup_activity");
	
			/**
			 * 회원이 설정해 놓은 Activity 가 있다면 이미 설정되어 있던 Activity 로 실행하고
			 * 그렇지 않으면 APMS Library 에서 기본으로 제공하는 Activity 를 
			 * 보여줄 수 있도록 한다.
			 */
			if ( !StringUtil.isEmpty(pushPopupActivityName)) {
				
				//회원님만의 Activity 가 존재한다
				Class<?> pushPopupActivity;
	
				try {
					pushPopupActivity = Class.forName(pushPopupActivityName);
				} catch (ClassNotFoundException e) {
					CLog.e(e.getMessage());
					pushPopupActivity = PushPopupActivity.class;
				}
			
				CLog.i("pushPopupActivity :"+pushPopupActivityName);
				
				//메시지 표시 화면으로 사용할 Activity 를 호출
				Intent pushIntent  = new Intent(context, pushPopupActivity);
				pushIntent.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION
				);
				pushIntent.putExtras(extras);
	
				if (APMSUtil.getPopupActivity(context)) {
					if(isOtherApp(context)){
						context.startActivity(pushIntent);
					}
				} else {
					context.startActivity(pushIntent);
				}
				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("DefaultLocale")
	private boolean isOtherApp(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    String topActivity = "";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			ActivityManager.RunningAppProcessInfo currentInfo = null;
			Field field = null;
			try {
				field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo app : appList) {
				if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Integer state = null;
					try {
						state = field.getInt(app);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					if (state != null && state == START_TASK_TO_FRONT) {
						currentInfo = app;
						break;
					}
				}
			}
			if (currentInfo != null) {
				topActivity = currentInfo.processName;
			}
		}else{
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
			topActivity = taskInfo.get(0).topActivity.getPackageName();
		}
		CLog.e("TOP Activity : "+topActivity);

		if("Y".equals(ProPertiesFileUtil.getString(context, "push_popup_showing_flag"))){
			if(topActivity.toLowerCase().indexOf("launcher") != -1 ||
					topActivity.toLowerCase().indexOf("locker") != -1 ||
					topActivity.equals("com.google.android.googlequicksearchbox") ||
					topActivity.equals("com.cashslide") ||
					topActivity.equals("com.kakao.home") ||
					topActivity.equals(context.getPackageName())){
				return true;
			}
		} else{
			if(topActivity.equals(context.getPackageName())){
				return true;
			}
		}

		return false;
	}

	private boolean isImagePush(Bundle extras) {
		boolean ret = false;
		
		try {

			//새 스타일 Notification 을 지원하는 경우에만 Image Push Notification 사용 함
			if (!PhoneState.isNotificationNewStyle()) {
				throw new Exception("wrong os version");
			}
			
			//이미지 형태의 notification 인지 여부 판별
			String notiImg = extras.getString("notiImg");
			CLog.i("notiImg:"+notiImg);
			if (notiImg == null || "".equals(notiImg) || notiImg.indexOf("http") == -1) {
				throw new Exception("no image type");
			}
			
			ret = true;
			
		} catch (Exception e) {
			CLog.e("isImagePush:"+e.getMessage());
		}
		
		return ret;
	}
	/**
	 * 
	 * 현재 시간이 작업 제외 시간 사이에 있는지 체크하고 있으면 Push 처리 중단
	 * 
	 * @param start : 작업 제외 시작 시간
	 * @param end : 작업 제외 종료 시간
	 * @return : true = 작업 제외 시간이 아닐 경우, false = 작업 제외 시간일 경우
	 */
	private boolean isCheckTime(String start,String end) {

		int nStart = Integer.valueOf(start);
		int nEnd = Integer.valueOf(end);
		int nCurrent = Integer.valueOf(DateUtil.getNowTimekm());
		
		CLog.e(nStart + ", " + nEnd + ", " + nCurrent);
		
		boolean bTime = false;
		
		//시작시간이 종료시간보다 적을 경우
		if( nStart < nEnd ){
			
			if( nStart <= nCurrent && nEnd >= nCurrent ){
				bTime = true;
			}
		}else{
			//제외 시간이 자정을 넘기는 경우에는 종료시간과 시작시간 사이만 작업 진행
			bTime = !(nEnd <= nCurrent && nStart >= nCurrent);
		}

		//적용 시간에 있을 경우 작업 진행
		return !bTime;
	}

	/**
	 * Update the notification summary.
	 *
	 * @param context Application {@link Context}.
	 * @param manager Notification manager to show a notification.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected void updateNotificationSummary(Context context, NotificationManager manager) {
		StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
		int numberOfNotifications = activeNotifications.length;

		for (StatusBarNotification notification : activeNotifications) {
			if (notification.getId() == NOTIFICATION_GROUP_SUMMARY_ID) {
				numberOfNotifications--;
				break;
			}
		}
	    
		if (numberOfNotifications > 1) {

            String strNotiChannel = DataKeyUtil.getDBKey(context, "noti_channel_id");
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, StringUtil.isEmpty(strNotiChannel) ? "0" : strNotiChannel)
                            .setStyle(new NotificationCompat.BigTextStyle())
                            .setGroup(NOTIFICATION_GROUP)
                            .setGroupSummary(true)
                            .setAutoCancel(true);

			//Notification SystemBar 에서 표현되는 아이콘 이미지를 설정하는 부분
			int iconId = APMSUtil.getIconId(context);
			if (iconId > 0) {
				builder.setSmallIcon(iconId);
			}

			manager.notify(NOTIFICATION_GROUP_SUMMARY_ID, builder.build());
		} else {
			manager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
		}
	}

	public int getNewNotificationId() {
		int notificationId = sNotificationId++;
		if (notificationId == NOTIFICATION_GROUP_SUMMARY_ID) {
			notificationId = sNotificationId++;
		}
		return notificationId;
	}

	public static int getNotificationId() {
		return sNotificationId;
	}

	/**
	 * 
	 * 화면이 켜져있지 않은 상태로 PUSH 수신 메시지 확인시 화면을 깨운뒤 되돌리는 작업 수행
	 */
	private final Runnable finishRunnable = new Runnable() {

		/**
		 * Wake Lock을 끄는 기능만 수행함.
		 */
		@Override
		public void run() {

			if (wl != null) {

				if (wl.isHeld()) {

					wl.release();
				}
			}
		}
	};
}
