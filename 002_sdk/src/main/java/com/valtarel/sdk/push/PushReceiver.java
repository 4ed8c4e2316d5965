/*
 * Turns incoming push broadcasts into stored message records, local broadcasts, system
 * notifications and optional pop-up screens. onReceive accepts either a GCM intent or an MQTT
 * service broadcast whose JSON body it copies into intent extras, then hands both to
 * onPushMessage. That step checks the quiet-time window and, for image pushes, first downloads the
 * picture before calling onMessage. onMessage validates and de-duplicates the message, records it,
 * broadcasts it inside the app, and then shows a notification and maybe a pop-up according to
 * stored flags. The image result travels from the download callback to the notification code
 * through instance fields, so the download must finish before onMessage runs.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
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
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valtarel.sdk.APMS;
import com.valtarel.sdk.IAPMSConsts;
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
 * Each stored flag or property is compared against USE, so only the exact string "Y" turns a
 * feature on; any other value, including null, leaves it off unless a branch treats empty as on.
 */
public class PushReceiver extends BroadcastReceiver implements IAPMSConsts {
	private static final String USE = "Y";
	/**
	 * Every notification is posted under this single ID, so a new push replaces the one already
	 * shown instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 2438256;
	/**
	 * Process state that isOtherApp looks for, read by reflection from the hidden processState
	 * field, when picking the foreground process.
	 */
	private static final int START_TASK_TO_FRONT = 2;
	/**
	 * Created with no arguments, so it posts onto the looper of the thread that builds the
	 * receiver; it schedules the wake-lock release.
	 */
	private final Handler mFinishHandler = new Handler ();
	/**
	 * Milliseconds the screen wake lock is kept before finishRunnable releases it: 30000 ms, so 30
	 * seconds.
	 */
	private static final int DEFAULT_SHOWING_TIME = 30000;
	private PowerManager pm;
	/**
	 * Kept as a field so finishRunnable can release the same lock that onMessage acquired.
	 */
	private PowerManager.WakeLock wl;
	/**
	 * Set by the image download callback and read by showNotification to choose the big-picture
	 * layout; it stays at its last value between pushes handled by the same instance.
	 */
	private boolean mbPushImage = false;
	private Bitmap mPushImage;
	
	/**
	 * Routes by action string; any action other than the three checked here is only logged.
	 */
	public synchronized void onReceive(final Context context, final Intent intent) {
		CLog.i("onReceive() -> " + intent.toString());
		
		if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			CLog.i("onReceive:registration");
			// A registration intent carries either a registration_id, which is saved for later
			// use, or error/unregistered extras, which are only logged.
			if (intent.getStringExtra("registration_id") != null) {
				CLog.d("handleRegistration:key=" + intent.getStringExtra("registration_id"));
				DataKeyUtil.setDBKey(context, "registration_id", intent.getStringExtra("registration_id"));
			} else {
				CLog.i("handleRegistration:error=" + intent.getStringExtra("error"));
				CLog.i("handleRegistration:unregistered=" + intent.getStringExtra("unregistered"));
			}
			
		} else if(intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
	            String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
	            CLog.i("onReceive:receive from private server");

                try {
                    // The MQTT payload is JSON; a parse failure or a non-string value jumps to the
                    // catch below, which prints it and drops the message.
                    JSONObject msgObj = new JSONObject(message);
                    
                    // Each known key is copied into the intent as a string extra, so the MQTT path
                    // gives onPushMessage the same extras layout that a GCM intent already has.
                    if(msgObj.has("i")) {
                    	intent.putExtra("i", msgObj.getString("i"));
                    }
                    if(msgObj.has("notiTitle")) {
                    	intent.putExtra("notiTitle", msgObj.getString("notiTitle"));
                    }
                    if(msgObj.has("t")) { // type of message.
                    	intent.putExtra("t", msgObj.getString("t"));
                    }
                    if(msgObj.has("notiMsg")) {
                    	intent.putExtra("notiMsg", msgObj.getString("notiMsg"));
                    }
                    if(msgObj.has("message")) {
                    	intent.putExtra("message", msgObj.getString("message"));
                    }
                    if(msgObj.has("sound")) {
                    	intent.putExtra("sound", msgObj.getString("sound"));
                    }
                    if(msgObj.has("notiImg")) {
                    	intent.putExtra("notiImg", msgObj.getString("notiImg"));
                    }
                    if(msgObj.has("popupFlag")) {
                    	intent.putExtra("popupFlag", msgObj.getString("popupFlag"));
                    }
                    if(msgObj.has("d")) {
                    	intent.putExtra("d", msgObj.getString("d"));
                    }
                    
                    onPushMessage(context, intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            	// GCM intents already carry the message fields as extras and go straight to the
            	// shared handler.
            	CLog.i("onReceive:receive from GCM");
            	onPushMessage(context, intent);
            }
	}
	

	/**
	 * Applies the quiet-time filter, then either shows the message at once or first downloads its
	 * image and continues from the download callback.
	 */
	private synchronized void onPushMessage(final Context context, final Intent intent) {
		final String firstTime = DataKeyUtil.getDBKey(context, "etq_start");
		final String secondTime = DataKeyUtil.getDBKey(context, "etq_end");
		Boolean isPushTime = true;
		// The quiet window is applied only when both etq_start and etq_end are stored; otherwise
		// every push passes.
		if(!StringUtil.isEmpty(firstTime) && !StringUtil.isEmpty(secondTime)) {
			isPushTime = isCheckTime(firstTime, secondTime);
		}
		CLog.i("Auto Push Cancel : "+isPushTime);
		// When isCheckTime returns false the message is dropped completely: nothing is stored,
		// broadcast or shown.
		if(isPushTime) {
			// Only pushes with an http image URL on a device with the newer notification style
			// take the download path.
			if(isImagePush(intent.getExtras())) {
				try {
					// A new Volley queue and image loader are built for each image push; the
					// listener runs later, so onMessage is called from the callback rather than
					// here.
					RequestQueue queue = Volley.newRequestQueue(context);
					ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());
					imageLoader.get(intent.getStringExtra("notiImg"), new ImageLoader.ImageListener() {
								@Override
								public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
									if(response == null) {
										CLog.e("response is null");
										return;
									}
				
									if(response.getBitmap() == null) {
										CLog.e("bitmap is null");
										return;
									}
				
									// Stored on the instance so showNotification, reached through
									// onMessage, can pick the big-picture style and use this
									// bitmap.
									mbPushImage = true;
									mPushImage = response.getBitmap();
									CLog.i("imageWidth:" + mPushImage.getWidth());
									
									// A null response or null bitmap returns above without calling
									// onMessage, so that push is neither stored nor shown.
									onMessage(context, intent);
								}
				
								@Override
								public void onErrorResponse(VolleyError error) {
									CLog.e("onErrorResponse:"+error.getMessage());
									// A failed download still delivers the message, falling back
									// to the plain text notification.
									mbPushImage = false;
									onMessage(context, intent);
								}
							});
				} catch(Exception e) {
					e.printStackTrace();
					// If building the request throws, the message is still handled without an
					// image.
					onMessage(context, intent);
				}
			} else {
				onMessage(context, intent);	
			}
		}
	}

	/**
	 * Validates, de-duplicates and stores the message, notifies the app, then applies the user's
	 * notification, wake and pop-up settings.
	 */
	private synchronized void onMessage(final Context context, final Intent intent) {
		Bundle extras = intent.getExtras();
		// make sure the SDK instance exists before reading its settings
		APMS.getInstance(context);

		// PushMsg reads its fields from the extras, so GCM and MQTT messages are handled the same
		// way here.
		PushMsg pushMsg = new PushMsg(extras);
		CLog.i(pushMsg +"");
		// Id, title, body and type are all required; if any is empty the message is dropped and
		// the MQTT service is asked to restart through RestartReceiver.
		if(StringUtil.isEmpty(pushMsg.msgId) || StringUtil.isEmpty(pushMsg.notiTitle)
				|| StringUtil.isEmpty(pushMsg.notiMsg) || StringUtil.isEmpty(pushMsg.msgType)) {
			CLog.i("msgId or notiTitle or notiMsg or msgType is null");

			Intent i = new Intent(context, RestartReceiver.class);
			i.setAction("MQTT.FORCE_START");
			context.sendBroadcast(i);
			return;
		}
		
		APMSDB db = APMSDB.getInstance(context);
		// The message id is the de-duplication key; a push whose id is already in the database is
		// ignored, which drops repeats of the same message.
		Msg existMsg = db.selectMsgWhereMsgId(pushMsg.msgId);
		if(existMsg != null && existMsg.msgId.equals(pushMsg.msgId)) {
			CLog.i("already exist msg");
			return;
		}

		// The record is stored as unread and not deleted, with fixed group code and expiry values.
		Msg newMsg = new Msg();
		newMsg.readYn = "N";
		newMsg.delYn = "N";
		newMsg.msgGrpCd = "999999";
		newMsg.expireDate = "0";
		newMsg.msgId = pushMsg.msgId;
		// The insert happens before the app broadcast, so listeners that query the database
		// already find the new record.
		db.insertMsg(newMsg);

		// Sent with the app's own package set, so only components of this app receive the message
		// extras.
		context.sendBroadcast(new Intent("com.valtarel.sdk.push").setPackage(context.getPackageName()).putExtras(extras));

		CLog.i("NOTI FLAG : " + DataKeyUtil.getDBKey(context, "noti_flag"));
		// Either noti_flag or mkt_flag set to "Y" is enough to show the notification; with both
		// unset, the message is stored and broadcast but not shown.
		if(USE.equals(DataKeyUtil.getDBKey(context, "noti_flag"))
				|| USE.equals(DataKeyUtil.getDBKey(context, "mkt_flag"))) {
			// Screen wake-up is controlled by a properties file setting, not by the stored user
			// flags.
			if(USE.equals(ProPertiesFileUtil.getString(context, "screen_wakeup_flag"))) {
				pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");

				// The lock is taken only when the screen is off, and the handler releases it after
				// DEFAULT_SHOWING_TIME.
				if(!pm.isScreenOn()) {
					wl.acquire();
					mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
				}
			}

			CLog.i("version code :" + Build.VERSION.SDK_INT);
			showNotification(context, extras);
			CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));
			CLog.i("NOT POPUP FLAG : " + pushMsg.popupFlag);
			// A pop-up needs both the message's own popupFlag and the stored alert_flag to be "Y".
			if(USE.equals(pushMsg.popupFlag) && USE.equals(DataKeyUtil.getDBKey(context, "alert_flag"))) {
				showPopup(context, extras);
			}
		}
	}

	private synchronized void showNotification(Context context, Bundle extras) {
		CLog.i("showNotification");

        CLog.i("Push Image State ->"+mbPushImage);
        // Relies on the flag set by the image download; a text-only push keeps whatever value an
        // earlier image push left on this instance.
        if(mbPushImage) {
            showNotificationImageStyle(context, extras);
        } else {
            showNotificationTextStyle(context, extras);
        }		
	}

	/**
	 * Builds the plain notification: title and body from the message, a badge count of unread
	 * messages, sound and vibration from stored flags, posted under the shared ID.
	 */
	@SuppressLint("InlinedApi") 
	private synchronized void showNotificationTextStyle(Context context, Bundle extras) {
		CLog.i("showNotificationTextStyle");

		PushMsg pushMsg = new PushMsg(extras);

        int iconId = APMSUtil.getIconId(context);
        int largeIconId = APMSUtil.getLargeIconId(context);

		NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context);
		// The number shown is the count of new messages in the database, which includes the record
		// just inserted by onMessage.
		builder.setNumber(APMSDB.getInstance(context).selectNewMsgCnt());
		// Tapping sends a broadcast rather than opening an activity; see makePendingIntent.
		builder.setContentIntent(makePendingIntent(context, extras));
		builder.setAutoCancel(true);
		builder.setContentText(pushMsg.notiMsg);
		builder.setContentTitle(pushMsg.notiTitle);
		builder.setTicker(pushMsg.notiMsg);
		builder.setLights(1, 1000, 2000); 

		// TODO apms - 롤리팝부터 중요한 알림인지 아닌지 정해준다.
		builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// TODO apms - 중요 알림
		builder.setPriority(NotificationCompat.PRIORITY_MAX);

        CLog.i("small icon :"+iconId);
        if(iconId > 0) builder.setSmallIcon(iconId);
        CLog.i("large icon :"+largeIconId);
        if(largeIconId > 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
            
			
        // Sound is added only in normal ringer mode, so silent and vibrate modes never get a sound
        // from this code.
        int noti_mode = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        if(noti_mode == AudioManager.RINGER_MODE_NORMAL) {
            // An empty ring_flag counts as on, so sound plays by default until the user stores a
            // value other than "Y".
            if(USE.equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
                try {
                    // A positive resource id selects the app's own sound; zero or a negative value
                    // throws on purpose so the catch falls back to the default notification sound.
                    int notiSound = APMSUtil.getNotiSound(context);
                    if(notiSound > 0) {
                        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
                        builder.setSound(soundUri);
                    } else {
                        throw new Exception("DEFAULT_SOUND");
                    }
                }catch (Exception e) {
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(uri);
                }
            }
        }
        
		// Vibration uses the same rule as sound: "Y" or an unset flag turns it on.
		if(USE.equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag")) ) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);                    
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Same steps as the text notification, plus a big-picture style that shows the downloaded
	 * bitmap and an optional override for the collapsed body text.
	 */
	@SuppressLint("NewApi") 
    private synchronized void showNotificationImageStyle(Context context, Bundle extras) {
			CLog.i("showNotificationImageStyle");
			
	        PushMsg pushMsg = new PushMsg(extras);
	        int iconId = APMSUtil.getIconId(context);
	        int largeIconId = APMSUtil.getLargeIconId(context);

	        // If a big-notification context message is configured it replaces the body text in the
	        // collapsed view; the expanded summary still shows notiMsg.
	        String msg = "";
	        if(StringUtil.isEmpty(APMSUtil.getBigNotiContextMsg(context))) {
	            msg = pushMsg.notiMsg;
	        } else {
	            msg = APMSUtil.getBigNotiContextMsg(context);
	        }    
			
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        builder.setNumber(APMSDB.getInstance(context).selectNewMsgCnt());
	        builder.setContentIntent(makePendingIntent(context, extras));   
	        builder.setAutoCancel(true);            
	        builder.setContentText(msg);
	        builder.setContentTitle(pushMsg.notiTitle);
	        builder.setTicker(pushMsg.notiMsg);
	        builder.setLights(Color.GREEN, 1000, 2000); 
	
	        // TODO apms - 롤리팝부터 중요한 알림인지 아닌지 정해준다.
	        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
	        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	        // TODO apms - 중요 알림
	        builder.setPriority(NotificationCompat.PRIORITY_MAX);
	            
	        CLog.i("small icon :"+iconId);
	        if(iconId > 0) builder.setSmallIcon(iconId);
	        CLog.i("large icon :"+largeIconId);
	        if(largeIconId > 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
            
			int noti_mode = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	        if(noti_mode == AudioManager.RINGER_MODE_NORMAL) {
		        if(USE.equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
		            try {
		                int notiSound = APMSUtil.getNotiSound(context);
		                if(notiSound > 0) {
		                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
		                    builder.setSound(soundUri);
		                } else {
		                    throw new Exception("DEFAULT_SOUND");
		                }
		            }catch (Exception e) {
		                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		                builder.setSound(uri);
		            }
		        }
	        }
	            
	        if(USE.equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag")) ) {
	                builder.setDefaults(Notification.DEFAULT_VIBRATE);                    
	        }
	            
	        if(mPushImage == null) {
	            CLog.e("mPushImage is null");
	        }
			
    	// The bitmap comes from the mPushImage field set by the download callback.
    	NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
    	bigStyle.bigPicture(mPushImage); //large image
        bigStyle.setBigContentTitle(pushMsg.notiTitle); // big style title
        bigStyle.setSummaryText(pushMsg.notiMsg); // big style content
        builder.setStyle(bigStyle);
			
    	NotificationManager notificationManager = 
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

	/**
	 * Builds the tap action as a broadcast to the action named by the noti_receiver property,
	 * limited to this app's package.
	 */
	private PendingIntent makePendingIntent(Context context, Bundle extras) {
		String receiverClass = ProPertiesFileUtil.getString(context, "noti_receiver");
		// With no noti_receiver property the broadcast uses the built-in default action.
		receiverClass  = receiverClass != null ? receiverClass : "com.valtarel.sdk.notification";

		Intent innerIntent = new Intent(receiverClass)
				.setPackage(context.getPackageName()).putExtras(extras);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with those of the latest message, which matches the single notification ID.
		return PendingIntent.getBroadcast(context, 0, innerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Shows a toast or launches a pop-up activity; any exception is printed and the pop-up is
	 * skipped.
	 */
	private synchronized void showPopup(final Context context, final Bundle extras) {
		try {
			PushMsg pushMsg = new PushMsg(extras);
	
			// With the noti-or-popup option on, a message of type "T" gets a short toast instead
			// of an activity.
			if(APMSUtil.getNotiOrPopup(context) && pushMsg.msgType.equals("T")) {
				Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
			} else {
				String pushPopupActivityName = ProPertiesFileUtil.getString(context, "push_popup_activity");
				if(!StringUtil.isEmpty(pushPopupActivityName)) {
					Class<?> pushPopupActivity;
					try{
						// The activity class is named in the push_popup_activity property; if it
						// cannot be loaded the SDK's own PushPopupActivity is used instead.
						pushPopupActivity = Class.forName(pushPopupActivityName);
					}catch(ClassNotFoundException e) {
						CLog.e(e.getMessage());
						pushPopupActivity = PushPopupActivity.class;
					}
		
					CLog.i("pushPopupActivity :" + pushPopupActivityName);
					Intent pushIntent = new Intent(context, pushPopupActivity);
					// NEW_TASK is needed because the activity starts from a receiver context;
					// NO_HISTORY keeps the pop-up out of the back stack.
					pushIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
					pushIntent.putExtras(extras);
					// When the popup-activity option is on, the pop-up is launched only if
					// isOtherApp accepts the current foreground app.
					if(APMSUtil.getPopupActivity(context)) {
						if(isOtherApp(context)) context.startActivity(pushIntent);
					} else {
						context.startActivity(pushIntent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the package or process in front and decides whether a pop-up may be shown over it.
	 */
	@SuppressLint("DefaultLocale")
	private boolean isOtherApp(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String topActivity = "";
		// Above KITKAT_WATCH the code reads the hidden processState field by reflection and takes
		// the first foreground process whose state equals START_TASK_TO_FRONT.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			ActivityManager.RunningAppProcessInfo currentInfo = null;
			Field field = null;
			try {
				field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			}catch(NoSuchFieldException e) {
				e.printStackTrace();
			}
			List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo app : appList) {
				if(app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Integer state = null;
					try {
						state = field.getInt(app);
					}catch(IllegalAccessException e) {
						e.printStackTrace();
					}
					catch(IllegalArgumentException e) {
						e.printStackTrace();
					}
					// A process counts only when both importance and reflected state match; if
					// none matches, topActivity stays empty and only the branches below decide.
					if(state != null && state == START_TASK_TO_FRONT) {
						currentInfo = app;
						break;
					}
				}
			}
			if(currentInfo != null) topActivity = currentInfo.processName;
		} else {
			// On older versions the first task returned by the running-tasks list gives the top
			// activity's package.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
			topActivity = taskInfo.get(0).topActivity.getPackageName();
		}

		CLog.e("TOP Activity : "+topActivity);
		// With push_popup_showing_flag set, names containing "launcher" or "locker", a few fixed
		// package names, and this app all allow the pop-up.
		if(USE.equals(ProPertiesFileUtil.getString(context, "push_popup_showing_flag"))) {
			if(topActivity.toLowerCase().indexOf("launcher") != -1
					|| topActivity.toLowerCase().indexOf("locker") != -1
					|| topActivity.equals("com.google.android.googlequicksearchbox")
					|| topActivity.equals("com.cashslide")
					|| topActivity.equals("com.kakao.home")
					|| topActivity.equals(context.getPackageName())) {
				return true;
			}
		} else {
			// Without that flag, the pop-up is allowed only when this app itself is in front.
			if(topActivity.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

    /**
     * Returns true only on a device with the newer notification style and when notiImg contains
     * "http"; every failed check throws and is logged, giving false.
     */
    private boolean isImagePush(Bundle extras) {
        try {
            if(!PhoneState.isNotificationNewStyle()) {
                throw new Exception("wrong os version");
            }

            String notiImg = extras.getString("notiImg");
            CLog.i("notiImg:"+notiImg);
            if(notiImg == null || "".equals(notiImg) || notiImg.indexOf("http") == -1) {
                throw new Exception("no image type");
            }

            return true;
        }catch(Exception e) {
            CLog.e("isImagePush:" + e.getMessage());
        }

        return false;
    }

	/**
	 * Returns whether a push may be shown at the current time; the stored start and end values
	 * mark a window in which pushes are suppressed. A non-numeric value throws
	 * NumberFormatException, which is not caught here.
	 */
	private boolean isCheckTime(String start, String end) {
		int nStart = Integer.valueOf(start);
		int nEnd = Integer.valueOf(end);
		int nCurrent = Integer.valueOf(DateUtil.getNowTimekm());

		// With start below end the window is plain: start 900, end 1800, now 1200 gives false, so
		// that push is dropped; now 2000 gives true.
		if(nStart < nEnd) {
			if (nStart <= nCurrent && nEnd >= nCurrent) return false;
			else return true;
		}else {
			// Otherwise the window wraps past the end of the range: start 2200, end 700, now 1200
			// gives true; now 2300 or 500 gives false. Equal start and end suppress only that one
			// value.
			if (nEnd <= nCurrent && nStart >= nCurrent) return true;
			else return false;
		}
	}

    /**
     * Run by mFinishHandler after DEFAULT_SHOWING_TIME; the isHeld check avoids releasing a lock
     * that was never acquired or has already been released.
     */
    private final Runnable finishRunnable = new Runnable() {
        public void run() {
            if(wl != null) {
                if(wl.isHeld()) wl.release();
            }
        }
    };
}
