/*
 * Turns incoming push broadcasts from the MQTT private-server path or FCM into a stored message
 * record, an in-app broadcast, a system notification and, optionally, a popup activity or toast.
 * onReceive copies the JSON payload fields into the intent extras. onPushMessage applies the
 * time-window check and may download an image with Volley. onMessage deduplicates by msgId in
 * APMSDB before broadcasting and notifying. Both notification builders share createNotiChannel,
 * makePendingIntent and a static id counter, and both may raise the ring volume briefly, posting a
 * delayed message that RollbackVolumeHandler uses to restore it.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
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
 * Handles each push on the receiving thread. The image download, the delayed volume restore and
 * the wake-lock release finish later, through callbacks and Handlers.
 */
public class PushReceiver extends BroadcastReceiver implements IAPMSConsts {

    /**
     * How long, in milliseconds, a screen wake lock taken for a push is held before finishRunnable
     * releases it: 30 seconds.
     */
    private static final int DEFAULT_SHOWING_TIME = 30000;
    /**
     * The value of the reflected RunningAppProcessInfo.processState that isOtherApp accepts when
     * picking the foreground process.
     */
    private static final int START_TASK_TO_FRONT = 2;
    /**
     * On/off value for settings. Every check that uses USE treats only the exact string Y as on.
     */
    private static final String USE = "Y";

    public static final int NOTIFICATION_ID = 2438256;

    //[[ 새 알림 통합 처리 ]]
    private static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;
    /**
     * Group key for notifications on N and later. It is also the display name of the channel
     * groups created with each channel.
     */
    private static final String NOTIFICATION_GROUP = "com.valtarel.sdk.notification_type";

    /**
     * Next notification id, shared by every instance in the process. It starts at 2 so the first
     * id never collides with NOTIFICATION_GROUP_SUMMARY_ID.
     */
    private static int sNotificationId = 2;

    /**
     * Runs finishRunnable after DEFAULT_SHOWING_TIME, so a wake lock acquired for a push does not
     * stay held.
     */
    private final Handler mFinishHandler = new Handler();
    private PowerManager pm;
    /**
     * The most recently created wake lock. finishRunnable releases whichever lock is stored here
     * when it runs.
     */
    private PowerManager.WakeLock wl;

    // [[ initialize ]]
    private boolean mbPushImage = false;
    /**
     * mbPushImage and mPushImage are set together by the image download callback before onMessage
     * runs. showNotification chooses the picture style only when mbPushImage is true.
     */
    private Bitmap mPushImage;
    /**
     * Message.what code for the delayed ring-volume restore.
     */
    private final int ROLLBACK_VOLUEME = 2;
    /**
     * Recreated on every onReceive with that call's context. Both notification builders post their
     * restore messages to it.
     */
    private RollbackVolumeHandler handler;

    /**
     * Restores the ring stream volume that the notification builders raised to the notification
     * volume. Each message carries the ring volume seen before the raise in arg1 and the time of
     * the raise in obj.
     */
    private class RollbackVolumeHandler extends Handler{
        private Context context;
        public RollbackVolumeHandler( Context context ) {
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int command = msg.what;

            switch(command) {
                case ROLLBACK_VOLUEME:
                    int rollbackVolume = msg.arg1;
                    // obj is a boxed Long from System.currentTimeMillis. Only messages built that
                    // way may be posted with this code.
                    long timestamp = (long)msg.obj;
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE );
                    // Ringer mode and notification volume are read when the message runs, not when
                    // it was posted.
                    int notiModeAfter = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
                    int notiVolumeAfter = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                    // 2초 이내에 알림이 여러개 올 경우 rollbackVolume을 변경하지 않음
                    if( timestamp > APMS.notificationReceivedTimestamp+2000 ) {
                        // Example: ring volume 7 and notification volume 3. A push at t=0 sets
                        // ring to 3 and posts arg1=7. A second push at t=500 sees ring 3 and posts
                        // arg1=3. At t=2000 the first message stores 7, restores it and records
                        // timestamp 0. At t=2500, timestamp 500 is not above 0+2000, so the stored
                        // 7 is restored rather than 3.
                        APMS.notificationReceivedRollbackVolume = rollbackVolume;
                    }

                    // The restore runs only in normal ringer mode with a nonzero notification
                    // volume. Otherwise the same message is re-posted every 2000 ms until both
                    // conditions hold.
                    if (notiModeAfter == AudioManager.RINGER_MODE_NORMAL && notiVolumeAfter > 0) {
                        // Flag 0 changes the volume without showing any UI or playing a sound.
                        audio.setStreamVolume(AudioManager.STREAM_RING, APMS.notificationReceivedRollbackVolume, 0);
                        CLog.d("rollback "+rollbackVolume+" rollbackBuffer "+APMS.notificationReceivedRollbackVolume + " timestamp "+timestamp+" timestampBuffer "+APMS.notificationReceivedTimestamp );
                        // Records the time of the raise just restored, which starts the next 2
                        // second window tested above.
                        APMS.notificationReceivedTimestamp = timestamp;
                    } else {
                        Message message = new Message();
                        message.what = ROLLBACK_VOLUEME;
                        message.arg1 = rollbackVolume;
                        message.obj = timestamp;
                        handler.sendMessageDelayed(message, 2000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        // Handler() binds to the looper of the thread running onReceive, so restore messages run
        // back on that thread.
        handler = new RollbackVolumeHandler(context);

        CLog.i("onReceive() -> " + intent.toString());

        // Token-registration broadcasts are ignored. Every other action is handled as a message.
        if (!"com.google.android.c2dm.intent.REGISTRATION"
                .equals(intent.getAction())) {
            try {
                // MQTT deliveries carry the whole payload as a JSON string in this extra. When it
                // is absent, as with FCM broadcasts, the parse fails, the exception is only
                // logged, and the intent's own extras are used unchanged.
                String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
                JSONObject msgObj = new JSONObject(message);
                CLog.d( "msgObj : " + msgObj.toString() );
                // Only the listed keys are copied, each as a string. getString turns numbers and
                // booleans into text, and any other payload field is dropped.
                if (msgObj.has("i"))
                    intent.putExtra("i", msgObj.getString("i"));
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
            } catch (Exception e) {
                CLog.e(e.getMessage());
            }

            // Logging only. Both sources continue into the same handling below.
            if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD"))
                CLog.i("onReceive:receive from private server");
            else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
                CLog.i("onReceive:receive from FCM");

            // At this point the extras hold the same keys whether the message came over MQTT or
            // FCM.
            onPushMessage(context, intent);
        }
    }

    // 알림 수신시 동작하는 메소드
    private synchronized void onPushMessage(Context context, Intent intent) {
        // Both keys hold times in the integer form that isCheckTime compares with
        // DateUtil.getNowTimekm. If either is empty, or both are equal, no window applies and
        // every push is handled.
        String firstTime = DataKeyUtil.getDBKey(context, "etq_start");
        String secondTime = DataKeyUtil.getDBKey(context, "etq_end");
        Boolean isPushTime = true;

        if (!StringUtil.isEmpty(firstTime) && !StringUtil.isEmpty(secondTime) && !firstTime.equals(secondTime)) {
            isPushTime = isCheckTime(firstTime, secondTime);
        }

        CLog.i("Auto Push Cancel : " + isPushTime);
        // Outside the allowed time the push is dropped entirely: no DB record, no in-app broadcast
        // and no notification.
        if(isPushTime) {
            // image 처리 혹은 일반 처리
            if (isImagePush(intent.getExtras())) {
                try {
                    QueueManager queueManager = QueueManager.getInstance();

                    RequestQueue queue = queueManager.getRequestQueue();
                    // The shared queue's cache is cleared before each image request, so the
                    // picture is fetched again rather than served from that cache.
                    queue.getCache().clear();
                    // The BitmapLruCache is new for each push, so no bitmap is reused from an
                    // earlier message.
                    ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());
                    imageLoader.get(intent.getStringExtra("notiImg"), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader calls onResponse at once with a null bitmap
                            // when the image is not already cached. The null-bitmap return below
                            // waits for the later call that carries the downloaded bitmap.
                            if (response == null) {
                                CLog.e("response is null");
                                return;
                            }

                            if (response.getBitmap() == null) {
                                CLog.e("bitmap is null");
                                return;
                            }
                            mbPushImage = true;
                            mPushImage = response.getBitmap();
                            CLog.i("imageWidth:" + mPushImage.getWidth());

                            // onMessage runs from the Volley callback, after both image fields are
                            // set, on the thread Volley delivers responses to.
                            onMessage(context, intent);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CLog.e("onErrorResponse:" + error.getMessage());
                            // A failed download falls back to the text-style notification.
                            mbPushImage = false;
                            onMessage(context, intent);
                        }
                    });
                } catch (Exception e) {
                    CLog.e(e.getMessage());
                    // If the request cannot even be started, the message is still shown in text
                    // style.
                    onMessage(context, intent);
                }
            } else {
                onMessage(context, intent);
            }
        }
    }

    // 알림을 생성 또는 알림 팝업창 노출
    private synchronized void onMessage(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        PushMsg pushMsg = new PushMsg(extras);
        CLog.i("onMessage pushMsg : " + pushMsg);

        // check msgId, notiTitle, notiMsg, msgType
        if (StringUtil.isEmpty(pushMsg.msgId) || StringUtil.isEmpty(pushMsg.notiTitle) || StringUtil.isEmpty(pushMsg.notiMsg) || StringUtil.isEmpty(pushMsg.msgType)) {
            CLog.i("msgId or notiTitle or notiMsg or msgType is null");

            // When both the MQTT and private flags are Y, an incomplete message still wakes the
            // screen if configured. It also sends MQTT.FORCE_START to RestartReceiver.
            if ("Y".equals(APMSUtil.getMQTTFlag(context)) && "Y".equals(APMSUtil.getPrivateFlag(context)) ){
                //[[ push notimsg 제대로 못가져오는 케이스 대응. ]]
                if(USE.equals(ProPertiesFileUtil.getString(context,"screen_wakeup_flag"))){
                    pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"myapp:mywakelocktag");
                    if(!pm.isScreenOn()){
                        // The lock is taken only when the screen is off, and finishRunnable
                        // releases it after DEFAULT_SHOWING_TIME.
                        wl.acquire();
                        mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
                    }
                }
                //[[ 알림 메시지 없이 올 경우 앱을 한번 실행하게 하기 위함. ]]
                Intent sendIntent = new Intent(context, RestartReceiver.class);
                sendIntent.setAction("MQTT.FORCE_START");
                context.sendBroadcast(sendIntent); // 인텐트 전달
            }
            // Incomplete messages are never written to the DB, so a later complete delivery with
            // the same msgId is still processed.
            return;
        }

        //[[ INSERT DB MSG ]]
        APMSDB db = APMSDB.getInstance(context);
        // Deduplication: a msgId already in the DB stops processing here. Repeated deliveries of
        // one message therefore give a single broadcast and a single notification.
        Msg existMsg = db.selectMsgWhereMsgId(pushMsg.msgId);
        if (existMsg != null && existMsg.msgId.equals(pushMsg.msgId)) {
            CLog.i("already exist msg");
            return;
        } else {
            CLog.i("msg inserted");
            // The record holds only the id and fixed defaults: unread, not deleted, group code
            // 999999 and expireDate 0. Title and text are not stored here.
            Msg newMsg = new Msg();
            newMsg.readYn = "N";
            newMsg.delYn = "N";
            newMsg.msgGrpCd = "999999";
            newMsg.expireDate = "0";
            newMsg.msgId = pushMsg.msgId;
            db.insertMsg(newMsg);
        }
        //[ INSERT DB MSG ]

        //[[ 푸시 전달 인텐드 클래스 처리 ]]
        Intent intentPush = null;

        String receiverClass = null;
        // push_receiver_class names an app class that gets the extras as an explicit broadcast. If
        // it is unset or cannot be loaded, an implicit broadcast with the same action is sent
        // instead.
        receiverClass = ProPertiesFileUtil.getString(context, "push_receiver_class");

        if (receiverClass != null) {
            try {
                Class<?> cls = Class.forName(receiverClass);

                intentPush = new Intent(context, cls).putExtras(extras);
                intentPush.setAction("com.valtarel.sdk.push");

            }catch (ClassNotFoundException e) {
                CLog.e(e.getMessage());
            }
        }
        if(intentPush == null) {
            intentPush = new Intent("com.valtarel.sdk.push").putExtras(extras);
        }

        if(intentPush != null) {
            // setPackage limits delivery to this app. For the implicit form, a receiver's intent
            // filter must also list the package-name category to match.
            intentPush.addCategory(context.getPackageName());
            intentPush.setPackage(context.getPackageName());
            context.sendBroadcast(intentPush);
        }

        //noti flag check
        CLog.i("NOTI FLAG : " + DataKeyUtil.getDBKey(context, "noti_flag"));
        // Notification and popup need noti_flag or mkt_flag to be Y. The in-app broadcast above
        // has already been sent regardless of these flags.
        if ("Y".equals(DataKeyUtil.getDBKey(context, "noti_flag")) || "Y".equals(DataKeyUtil.getDBKey(context, "mkt_flag"))) {

            //[[ 화면 깨우기 ]]
            if(USE.equals(ProPertiesFileUtil.getString(context,"screen_wakeup_flag"))){
                pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"myapp:tag");
                // Same rule as the incomplete-message path: wake only a dark screen, and release
                // the lock after DEFAULT_SHOWING_TIME.
                if(!pm.isScreenOn()){
                    wl.acquire();
                    mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
                }
            }

            CLog.i("version code :" + Build.VERSION.SDK_INT);

            // Chooses picture or text style from mbPushImage, which the image callback sets before
            // calling onMessage.
            showNotification(context, extras) ;

            // popup
            CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));
            CLog.i("NOT POPUP FLAG : " + pushMsg.popupFlag);
            // The popup needs both the message's own popupFlag and the user-level alert_flag.
            if ("Y".equals(pushMsg.popupFlag) && "Y".equals(DataKeyUtil.getDBKey(context, "alert_flag"))) {
                showPopup(context, extras);
            }
        }
    }

    // 실제 알림을 생성하는 메소드
    private synchronized void showNotification(Context context, Bundle extras) {
        CLog.i("showNotification");
        CLog.i("Push Image State ->" + mbPushImage);
        if(mbPushImage){
            showNotificationImageStyle(context, extras);
        }else{
            showNotificationTextStyle(context, extras);
        }
    }

    @SuppressLint("InlinedApi")
    private synchronized void showNotificationTextStyle(Context context, Bundle extras) {
        CLog.i("showNotificationTextStyle");
        PushMsg pushMsg = new PushMsg(extras);

        // Taken before the PendingIntent is built. makePendingIntent then reads the counter, which
        // is already one past this id.
        int notificationId = getNewNotificationId();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The stored channel id, or "0" when none is stored. createNotiChannel may replace it with
        // a new id and save that id back.
        String strNotiChannel = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if( StringUtil.isEmpty(strNotiChannel) ) {
            strNotiChannel = "0";
        }

        // [[ create notification builder, set listener, cancel when clicked ]]
        NotificationCompat.Builder builder;
        // Channels exist only from O on, so only there is a channel id passed and the badge number
        // left at 0. Below O the number is the DB count of new messages.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
            strNotiChannel = createNotiChannel(context, notificationManager,strNotiChannel);
            builder = new NotificationCompat.Builder(context, strNotiChannel);
            builder.setNumber(0);

        }else{
            builder = new NotificationCompat.Builder(context);
            // reduce badge
            builder.setNumber(APMSDB.getInstance(context).selectNewMsgCnt());
        }

        // Tapping the notification fires the broadcast from makePendingIntent and dismisses the
        // notification.
        builder.setContentIntent(makePendingIntent(context, extras, notificationId));
        builder.setAutoCancel(true);

        // [ set contentTitle ]
        if( StringUtil.isHtml(pushMsg.notiTitle) ) {
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                builder.setContentTitle( Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY) );
            } else {
                builder.setContentTitle( Html.fromHtml(pushMsg.notiTitle) );
            }
        } else {
            builder.setContentTitle(pushMsg.notiTitle);
        }

        // [ set contentText  ]
        if( StringUtil.isHtml(pushMsg.notiMsg) ) {
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                builder.setContentText( Html.fromHtml(pushMsg.notiMsg, Html.FROM_HTML_MODE_LEGACY) );
            } else {
                builder.setContentText( Html.fromHtml(pushMsg.notiMsg) );
            }
        } else {
            builder.setContentText(pushMsg.notiMsg);
        }

        // The ticker always uses the raw notiMsg, even when the content text was converted from
        // HTML.
        builder.setTicker(pushMsg.notiMsg);
        // setLights takes an ARGB color and on/off times in milliseconds. Here the color argument
        // is 1, with 1000 ms on and 2000 ms off.
        builder.setLights(1, 1000, 2000); // [led ]
        builder.setPriority(Notification.PRIORITY_MAX);

        // [[ notification setting - set mode check ]]
        int noti_mode = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int notiVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

        // Sound is set only in normal ringer mode, with ring_flag Y or unset and a nonzero
        // notification volume. In silent or vibrate mode the notification carries no sound of its
        // own.
        if (noti_mode == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty( DataKeyUtil.getDBKey(context, "ring_flag") ) ) {
                try {
                    if(notiVolume != 0){
                        // [[ 벨소리 볼륨을 알림 볼륨으로 맞춘 뒤 2초 후 원래 볼륨으로 복원 ]]
                        audio.setStreamVolume(AudioManager.STREAM_RING, notiVolume == 0 ? 1 : notiVolume, 0);
                        // Example: notification volume 4 and ring volume 9 set the ring stream to
                        // 4, then post arg1=9 to be restored after 2000 ms.
                        Message message = new Message();
                        message.what = ROLLBACK_VOLUEME;
                        message.arg1 = ringVolume;

                        message.obj = System.currentTimeMillis();
                        handler.sendMessageDelayed(message, 2000);
                        //[[ raw 파일 담겨 있는 주소 create rawUri ]]
                        int notiSound = APMSUtil.getNotiSound(context);
                        CLog.d("notiSound : " + notiSound);
                        // getNotiSound gives a raw resource id. A positive id builds an
                        // android.resource URI to it; otherwise the system default notification
                        // sound is used.
                        if (notiSound > 0) {
                            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
                            builder.setSound(uri);
                        } else {
                            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            builder.setSound(uri);
                        }
                    }
                } catch (Exception e) {
                    CLog.e(e.getMessage());
                }
            } else {
                CLog.d("ring flag N");
            }
        }

        // [[set noti icon ]]
        int iconId=0, largeIconId=0;
        int ver = Build.VERSION.SDK_INT;
        // From Lollipop on, the small icon, large icon and accent color come from separate
        // settings. Before Lollipop, the large-icon resource becomes the small icon and no large
        // icon is set.
        if(ver >= Build.VERSION_CODES.LOLLIPOP){

            iconId = APMSUtil.getIconId(context) ;
            largeIconId = APMSUtil.getLargeIconId(context);
            // The configured back color string goes through Color.parseColor, so it must be in a
            // form that method accepts, such as #RRGGBB.
            builder.setColor(Color.parseColor(APMSUtil.getNotiBackColor(context))) ;
        }
        else{
            // lollipop 이전 아이콘은 large icon 에 표시
            iconId = APMSUtil.getLargeIconId(context);
        }

        CLog.i("small icon :" + iconId);
        // A zero id means no icon is configured, so none is set.
        if(iconId > 0) {
            builder.setSmallIcon(iconId);
        }

        CLog.i("large icon :" + largeIconId);
        if(largeIconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }

        // setDefaults sets vibrate as the only default. The sound comes from setSound above.
        if ("Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty( DataKeyUtil.getDBKey(context, "vibe_flag") ) ) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // [ Big Text Mode Check ]
        CLog.i("BIG_TEXT MODE : " + ProPertiesFileUtil.getString(context,"big_text_mode"));
        // With big_text_mode Y the expanded view shows the full title and message. The text is
        // always parsed as HTML, using the legacy-mode flag above N when the text is HTML.
        if(USE.equals(ProPertiesFileUtil.getString(context,"big_text_mode"))){

            Spanned bigTitle = Html.fromHtml(pushMsg.notiTitle);
            Spanned bigTxt = Html.fromHtml(pushMsg.notiMsg);

            if( StringUtil.isHtml(pushMsg.notiTitle) ) {
                if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                    bigTitle = Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY);
                }
            }

            if( StringUtil.isHtml(pushMsg.notiMsg) ) {
                if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                    bigTxt = Html.fromHtml(pushMsg.notiMsg, Html.FROM_HTML_MODE_LEGACY);
                }
            }

            builder.setStyle(
                    new NotificationCompat.BigTextStyle(builder)
                            .setBigContentTitle(bigTitle)
                            .bigText( bigTxt )
            );
        }

        //[[ 알림 설정 off시 뱃지 제거. ]]
        if( "N".equals(ProPertiesFileUtil.getString(context,"noti_group_flag")) && "N".equals(ProPertiesFileUtil.getString(context,"noti_o_badge"))){
            notificationManager.cancelAll();
        }else {
            if (ver >= Build.VERSION_CODES.N) {
                builder.setGroup(NOTIFICATION_GROUP);
            }
        }
        // Each notification gets a fresh id, so new pushes add entries instead of replacing
        // earlier ones.
        notificationManager.notify(notificationId, builder.build()); // manager call
    }

    /**
     * Follows the text-style flow, but uses the platform Notification.Builder so BigPictureStyle
     * can carry the downloaded bitmap.
     */
    @SuppressLint("NewApi")
    private synchronized void showNotificationImageStyle(Context context, Bundle extras) {
        CLog.i("showNotificationImageStyle");
        PushMsg pushMsg = new PushMsg(extras);

        int notificationId = getNewNotificationId();

        String msg = "";
        // A non-empty getBigNotiContextMsg replaces notiMsg as the collapsed content text. The
        // expanded summary below still shows notiMsg.
        if(StringUtil.isEmpty(APMSUtil.getBigNotiContextMsg(context))){
            msg = pushMsg.notiMsg;
        }
        else{
            msg = APMSUtil.getBigNotiContextMsg(context);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String strNotiChannel = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if( StringUtil.isEmpty(strNotiChannel) ) {
            strNotiChannel = "0";
        }

        // [[ create notification builder, set listener, cancel when clicked ]]
        Notification.Builder builder;
        // Notification.Builder(context, channelId) exists only from O on, which this check
        // ensures.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
            strNotiChannel = createNotiChannel(context, notificationManager,strNotiChannel);

            builder = new Notification.Builder(context, strNotiChannel);
            builder.setNumber(0);
        }
        else{
            builder = new Notification.Builder(context);
            builder.setNumber(APMSDB.getInstance(context).selectNewMsgCnt());
        }

        builder.setContentIntent(makePendingIntent(context, extras, notificationId));
        builder.setAutoCancel(true);

        // [ set contentTitle ]
        if( StringUtil.isHtml(pushMsg.notiTitle) ) {
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                builder.setContentTitle( Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY) );
            } else {
                builder.setContentTitle( Html.fromHtml(pushMsg.notiTitle) );
            }
        } else {
            builder.setContentTitle(pushMsg.notiTitle);
        }

        // [ set contentText ]
        if( StringUtil.isHtml(msg) ) {
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                builder.setContentText( Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) );
            } else {
                builder.setContentText( Html.fromHtml(msg) );
            }
        } else {
            builder.setContentText(msg);
        }

        builder.setTicker(pushMsg.notiMsg);
        // Unlike the text style, the LED color here is green.
        builder.setLights(Color.GREEN, 1000, 2000); // [ led ]
        builder.setPriority(Notification.PRIORITY_MAX);

        //[[ notification setting - set mode check ]]
        int noti_mode = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int notiVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

        CLog.i("noti => "+ notiVolume);

        // Same sound rule as the text style: normal ringer mode, ring_flag Y or unset, and a
        // nonzero notification volume.
        if (noti_mode == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty( DataKeyUtil.getDBKey(context, "ring_flag") ) ) {
                try {
                    if(notiVolume != 0){
                        // [[ 벨소리 볼륨을 알림 볼륨으로 맞춘 뒤 2초 후 원래 볼륨으로 복원 ]]
                        audio.setStreamVolume(AudioManager.STREAM_RING, notiVolume == 0 ? 1 : notiVolume, 0);

                        Message message = new Message();
                        message.what = ROLLBACK_VOLUEME;
                        message.arg1 = ringVolume;

                        message.obj = System.currentTimeMillis();
                        // The restore message carries the ring volume read before the change, so
                        // RollbackVolumeHandler can put it back.
                        handler.sendMessageDelayed(message, 2000);
                        //[[ raw 파일 담겨 있는 주소 create rawUri  ]]
                        int notiSound = APMSUtil.getNotiSound(context);
                        CLog.d("notiSound : " + notiSound);
                        if (notiSound > 0) {
                            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
                            builder.setSound(uri);
                        } else {
                            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            builder.setSound(uri);
                        }
                    }
                } catch (Exception e) {
                    CLog.e(e.getMessage());
                }
            } else {
                CLog.d("ring flag N");
            }
        }

        // [[ set noti icon ]]
        int iconId=0, largeIconId=0;
        int ver = Build.VERSION.SDK_INT;

        if(ver >= Build.VERSION_CODES.LOLLIPOP){
            iconId = APMSUtil.getIconId(context) ;
            largeIconId = APMSUtil.getLargeIconId(context);
            builder.setColor(Color.parseColor(APMSUtil.getNotiBackColor(context))) ;
        }
        else{
            // lollipop 이전 아이콘은 large icon에 표시
            iconId = APMSUtil.getLargeIconId(context);
        }

        CLog.i("small icon :" + iconId);
        if(iconId > 0) {
            builder.setSmallIcon(iconId);
        }

        CLog.i("large icon :" + largeIconId);
        if(largeIconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }

        if ("Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty( DataKeyUtil.getDBKey(context, "vibe_flag") ) ) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // This style is chosen only when mbPushImage is true, and the callback sets that flag
        // together with a non-null bitmap. This check only logs.
        if(mPushImage ==null){
            CLog.e("mPushImage is null");
        }

        // Title and message for the expanded picture view, parsed as HTML the same way as in
        // big-text mode.
        Spanned bigTitle = Html.fromHtml(pushMsg.notiTitle);
        Spanned bigTxt = Html.fromHtml(pushMsg.notiMsg);

        if( StringUtil.isHtml(pushMsg.notiTitle) ) {
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                bigTitle = Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY);
            }
        }

        if( StringUtil.isHtml(pushMsg.notiMsg) ) {
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                bigTxt = Html.fromHtml(pushMsg.notiMsg, Html.FROM_HTML_MODE_LEGACY);
            }
        }

        // [[ add Big Picture Mode. ]]
        Notification.BigPictureStyle bigPictureStyle =  new Notification.BigPictureStyle(builder)
                .bigPicture(mPushImage)
                .setBigContentTitle(bigTitle)
                .setSummaryText(bigTxt);
        builder.setStyle(bigPictureStyle);

        //[[ 알림 설정 off시 뱃지 제거. ]]
        if( "N".equals(ProPertiesFileUtil.getString(context,"noti_group_flag")) && "N".equals(ProPertiesFileUtil.getString(context,"noti_o_badge"))){
            notificationManager.cancelAll();
        }else {
            if (ver >= Build.VERSION_CODES.N) {
                builder.setGroup(NOTIFICATION_GROUP);
            }
        }
        notificationManager.notify(notificationId, builder.build()); // manager call
    }

    /** create notichannel
     * @return */
    @TargetApi(Build.VERSION_CODES.O)
    private String createNotiChannel(Context context, NotificationManager notificationManager, String strNotiChannel){
        // Returns the id of a channel whose settings match the current badge, sound, vibration and
        // grouping settings. An app cannot change a channel's sound or vibration once it exists.
        // On a mismatch the old channel is deleted and a new one is made under the next numeric
        // id, which is saved as noti_channel_id.
        NotificationChannel notiChannel = notificationManager.getNotificationChannel(strNotiChannel);
        boolean isPlaySoundChanged = false;

        boolean isShowBadge = false;
        // Badge and grouping come from the properties file and count as on only when Y. Sound and
        // vibration come from the DB and count as on when Y or unset.
        if( USE.equals(ProPertiesFileUtil.getString(context,"noti_o_badge")) ){
            isShowBadge = true;
        }

        boolean isPlaySound = false;
        if( USE.equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag")) ){
            isPlaySound = true;
        }

        boolean isEnableVibe = false;
        if( USE.equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag")) ){
            isEnableVibe = true;
        }

        boolean isGroup = false;
        if( USE.equals(ProPertiesFileUtil.getString(context,"noti_group_flag")) ){
            isGroup = true;
        }

        // [[ set noti mode ]]
        int noti_mode = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int notiVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

        boolean isAlarmVolume = false;
        // A notification volume of 0 makes the channel silent even when ring_flag allows sound.
        if(notiVolume == 0){
            isAlarmVolume = true;
        }else{
            isAlarmVolume = false;
        }

        CLog.d("AppSetting isShowBadge " + ProPertiesFileUtil.getString(context,"noti_o_badge") + " isPlaySound " + DataKeyUtil.getDBKey(context, "ring_flag") + " isEnableVibe " + DataKeyUtil.getDBKey(context, "vibe_flag") + " isGroup " + ProPertiesFileUtil.getString(context,"noti_group_flag") + " isAlarmVolume " + notiVolume);

        // No channel with this id exists yet, so one is created from the current settings and the
        // id is kept.
        if(notiChannel == null) {
            CLog.d("notification initialized");
            // The channel is named after the app and uses IMPORTANCE_HIGH with public lock-screen
            // visibility.
            notiChannel = new NotificationChannel(strNotiChannel, APMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
            notiChannel.setShowBadge(isShowBadge);

            notiChannel.enableVibration(isEnableVibe);
            notiChannel.setLightColor(1);
            notiChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notiChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (isEnableVibe){
                // The vibration pattern is set only when vibe_flag is "Y" or unset.
                notiChannel.setVibrationPattern(new long[]{1000, 1000});
            }
            if (isPlaySound && !isAlarmVolume) {
                Uri uri;
                try {
                    int notiSound = APMSUtil.getNotiSound(context);
                    if (notiSound > 0) {
                        uri = Uri.parse("android.resource://"+ context.getPackageName() + "/" + notiSound);
                        CLog.d("notiSound "+ notiSound + " uri " + uri.toString());
                    } else {
                        // A non-positive sound id throws on purpose, so the catch falls back to
                        // the default notification sound.
                        throw new Exception("default ringtone is set");
                    }
                } catch(Exception e) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    CLog.e(e.getMessage());
                }
                // These attributes mark the channel sound as a notification-ringtone sonification.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                notiChannel.setSound(uri, audioAttributes);
                CLog.d("setChannelSound ring with initialize notichannel");
            } else {
                notiChannel.setSound(null, null);
                CLog.d("setChannelSound muted with initialize notichannel");
            }
            if (isGroup) {
                // The group reuses the channel id as its own id, so each channel gets its own
                // group, named with NOTIFICATION_GROUP.
                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(strNotiChannel, NOTIFICATION_GROUP);
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                notiChannel.setGroup(strNotiChannel);
            }
            notificationManager.createNotificationChannel(notiChannel);
            return strNotiChannel;
        }
        else{
            CLog.d("notification is exist");
            // check notification setting is matched
            boolean isShowBadgeOnChannel = false;
            if( notiChannel.canShowBadge() ){
                isShowBadgeOnChannel = true;
            }

            boolean isPlaySoundOnChannel = false;
            // The sound comparison runs only when the channel has a sound. It compares the
            // channel's URI text with the one built from the current setting. Example: a channel
            // using the default sound and a newly configured raw resource give different strings,
            // which forces a new channel.
            if( notiChannel.getSound() != null ){
                isPlaySoundOnChannel = true;
                Uri uri = null;

                int notiSound = APMSUtil.getNotiSound(context);
                if (notiSound > 0) {
                    uri = Uri.parse("android.resource://"+ context.getPackageName() + "/" + notiSound);
                } else {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                CLog.d("channel : "+notiChannel.getSound().toString() + " set : "+uri.toString());
                if(!notiChannel.getSound().toString().equals(uri.toString())){
                    isPlaySoundChanged = true;
                } else {
                    isPlaySoundChanged = false;
                }
            }


            boolean isEnableVibeOnChannel = false;
            // shouldVibrate reflects the enableVibration value the channel was created with.
            if( notiChannel.shouldVibrate() ){
                isEnableVibeOnChannel = true;
            }

            boolean isGroupOnChannel = false;
            if( notificationManager.getNotificationChannelGroups().size() > 0){
                isGroupOnChannel = true;
            }

            String isShowBadgeOnChannelString = isShowBadgeOnChannel ? "Y" : "N";
            String isPlaySoundOnChannelString = isPlaySoundOnChannel ? "Y" : "N";
            String isEnableVibeOnChannelString = isEnableVibeOnChannel ? "Y" : "N";
            String isGroupOnChannelString = isGroupOnChannel ? "Y" : "N";

            CLog.d("ChannelSetting isShowBadge " + isShowBadgeOnChannelString + " isPlaySound " + isPlaySoundOnChannelString + " isEnableVibe " + isEnableVibeOnChannelString + " isGroupOnChannel " + isGroupOnChannelString);

            // The channel is reused only if all four settings match and its sound is the configured
            // one. Sound counts as wanted only when ring_flag is "Y" or unset and the notification
            // volume is above 0, the same rule used when the channel is built. Any channel group at
            // all counts as grouping being on.
            if(isShowBadge == isShowBadgeOnChannel && (isPlaySound && !isAlarmVolume) == isPlaySoundOnChannel && !isPlaySoundChanged && isEnableVibe == isEnableVibeOnChannel && isGroup == isGroupOnChannel) {
                // Nothing changed, so the existing channel keeps being used and the stored id
                // stays the same.
                return strNotiChannel;
            }
            CLog.d("notification setting is not matched");
            // The old channel is removed first. Its group is deleted by the same id whenever any
            // group exists.
            notificationManager.deleteNotificationChannel(strNotiChannel);
            if( isGroupOnChannel ) {
                notificationManager.deleteNotificationChannelGroup(strNotiChannel);
            }

            //[[ new notiChannel and set setting ]]
            int currentChannelInteger = 0;
            try {
                // Non-numeric ids leave the number at 0. Examples: "0" becomes "1", "5" becomes
                // "6", and "abc" becomes "1".
                currentChannelInteger = Integer.parseInt(strNotiChannel);
            } catch (Exception e) {
                CLog.d("currentChannel parsing "+e.getMessage());
            }

            currentChannelInteger++;

            String newChannelString = currentChannelInteger+"";
            CLog.d("newchannelString : " + newChannelString);
            // The new channel is built with the same rules as a first-time channel, from the
            // current settings.
            NotificationChannel newChannel = new NotificationChannel(newChannelString, APMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
            newChannel.setShowBadge(isShowBadge);
            newChannel.enableVibration(isEnableVibe);
            newChannel.setLightColor(1);
            newChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (isEnableVibe){
                newChannel.setVibrationPattern(new long[]{1000, 1000});
            }

            //[[ raw -> setting sound ]]
            if (isPlaySound && !isAlarmVolume) {
                Uri uri;
                try {
                    int notiSound = APMSUtil.getNotiSound(context);
                    if (notiSound > 0) {
                        uri = Uri.parse("android.resource://"+ context.getPackageName() + "/" + notiSound);
                        CLog.d("notiSound "+ notiSound + " uri " + uri.toString());
                    } else {
                        throw new Exception("default ringtone is set");
                    }
                } catch(Exception e) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    CLog.e(e.getMessage());
                }
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                newChannel.setSound(uri, audioAttributes);
                CLog.d("setChannelSound ring with initialize notichannel");
            } else {
                newChannel.setSound(null, null);
                CLog.d("setChannelSound muted with initialize notichannel");
            }

            if (isGroup) {
                NotificationChannelGroup newChannelGroup = new NotificationChannelGroup(newChannelString, NOTIFICATION_GROUP);
                notificationManager.createNotificationChannelGroup(newChannelGroup);
                newChannel.setGroup(newChannelString);
            }
            notificationManager.createNotificationChannel(newChannel);
            // Saving the new id lets the next push find this channel and compare against it, not
            // the deleted one.
            DataKeyUtil.setDBKey(context, "noti_channel_id" , newChannelString);
            return newChannelString;
        }
    }

    /**
     * Builds the tap action as a broadcast carrying the original extras. It is explicit to
     * noti_receiver_class when that class loads. Otherwise it uses the action named by
     * noti_receiver, or com.pms.sdk.notification, limited to this app's package.
     */
    private PendingIntent makePendingIntent(Context context, Bundle extras, int requestCode) {
        Intent innerIntent=null;
        String receiverClass = null;

        receiverClass = ProPertiesFileUtil.getString(context, "noti_receiver_class");
        if (receiverClass != null) {
            try {
                Class<?> cls = Class.forName(receiverClass);
                innerIntent = new Intent(context, cls).putExtras(extras);
            } catch (ClassNotFoundException e) {
                CLog.e(e.getMessage());
            }
        }

        if (innerIntent == null) {
            CLog.d("makePendingIntent innerIntent is null");
            receiverClass = ProPertiesFileUtil.getString(context, "noti_receiver");
            // An unset noti_receiver falls back to the fixed default action.
            if (receiverClass == null) {
                receiverClass = "com.pms.sdk.notification";
            }
            CLog.d("makePendingIntent receiverClass : " + receiverClass);
            innerIntent = new Intent(receiverClass).putExtras(extras);
            innerIntent.setPackage(context.getPackageName());
        }

        // The request code is the counter's current value, so each notification in the process
        // gets its own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one
        // with the same request code.
        return PendingIntent.getBroadcast(context, getNotificationId(), innerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Releases the current lock only if it is still held, so a run after an earlier
            // release does nothing.
            if (wl != null && wl.isHeld()){
                wl.release();
            }
        }
    };

    /**
     * Shows a toast or a popup activity for a message already shown as a notification. msgType is
     * non-empty here, because onMessage returns earlier otherwise.
     */
    private synchronized void showPopup(Context context, Bundle extras) {

        Class<?> cls;
        try {
            PushMsg pushMsg = new PushMsg(extras);
            // When getNotiOrPopup is true, text messages of type T get only a short toast and no
            // activity.
            if (APMSUtil.getNotiOrPopup(context) && pushMsg.msgType.equals("T")) {
                Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            String pushPopupActivityName = ProPertiesFileUtil.getString(context, "push_popup_activity");
            // With no push_popup_activity configured, no popup is shown. A name that cannot be
            // loaded falls back to PushPopupActivity.
            if (!StringUtil.isEmpty(pushPopupActivityName)) {
                try {
                    cls = Class.forName(pushPopupActivityName);
                } catch (ClassNotFoundException e) {
                    CLog.e(e.getMessage());
                    cls = PushPopupActivity.class;
                }

                CLog.i("pushPopupActivity :" + pushPopupActivityName);

                Intent pushIntent = new Intent(context, cls);
                // NEW_TASK is needed to start an activity from a non-activity context. NO_HISTORY
                // keeps the popup off the back stack once the user leaves it.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                pushIntent.putExtras(extras);
                // With getPopupActivity true, the popup opens only when isOtherApp returns true;
                // otherwise it always opens.
                if (APMSUtil.getPopupActivity(context)) {
                    if (isOtherApp(context)) {
                        context.startActivity(pushIntent);
                    } else {
                        return;
                    }
                } else {
                    context.startActivity(pushIntent);
                }
            }

        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    /**
     * Returns true when the device is unlocked and the foreground app is this app. With
     * push_popup_showing_flag Y, it also returns true for a launcher- or locker-like package or
     * one of three fixed package names. A locked screen always gives false.
     */
    @SuppressLint("DefaultLocale")
    @SuppressWarnings("deprecation")
    private boolean isOtherApp(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        ActivityManager am;
        String topActivity;
        boolean isScreenLocked = false;
        // isKeyguardLocked is used from P on, and inKeyguardRestrictedInputMode before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!km.isKeyguardLocked()) {
                CLog.d("screen is unlocked");
                isScreenLocked = false;
            } else {
                CLog.d("screen is locked");
                isScreenLocked = true;
            }
        } else {
            if (!km.inKeyguardRestrictedInputMode()) {
                CLog.d("screen is unlocked");
                isScreenLocked = false;
            } else {
                CLog.d("screen is locked");
                isScreenLocked = true;
            }
        }

        if (!isScreenLocked) {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            topActivity = "";

            // Above KitKat watch, the foreground process is found among running processes by
            // importance FOREGROUND and by the processState field, read by reflection, equal to
            // START_TASK_TO_FRONT. The first match's process name is used.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                ActivityManager.RunningAppProcessInfo currentInfo = null;
                Field field = null;
                try {
                    field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (NoSuchFieldException e) {
                    CLog.e(e.getMessage());
                }
                List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo app : appList) {
                    if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        Integer state = null;
                        try {
                            state = field.getInt(app);
                        } catch (IllegalAccessException e) {
                            CLog.e(e.getMessage());
                        } catch (IllegalArgumentException e) {
                            CLog.e(e.getMessage());
                        }
                        if (state != null && state == START_TASK_TO_FRONT) {
                            currentInfo = app;
                            break;
                        }
                    }
                }
                // With no matching process, topActivity stays empty and none of the checks below
                // can match, so false is returned.
                if (currentInfo != null) {
                    topActivity = currentInfo.processName;
                }
            }else{
                // On older versions, the package of the top activity of the most recent task is
                // used.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
                topActivity = taskInfo.get(0).topActivity.getPackageName();
            }

            CLog.e("TOP Activity : " + topActivity);

            if(USE.equals(ProPertiesFileUtil.getString(context,"push_popup_showing_flag"))) {
                // launcher and locker match as case-insensitive substrings anywhere in the name.
                // The other names must match exactly.
                if (topActivity.toLowerCase().indexOf("launcher") != -1 || topActivity.toLowerCase().indexOf("locker") != -1) {
                    return true;
                } else if (topActivity.equals("com.google.android.googlequicksearchbox")) {
                    return true;
                } else if (topActivity.equals("com.cashslide")) {
                    return true;
                } else if (topActivity.equals("com.kakao.home")) {
                    return true;
                } else if (topActivity.equals(context.getPackageName())){
                    return true;
                }
            }else {
                // Without the showing flag, only this app in the foreground allows the popup.
                if (topActivity.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when PhoneState reports the new notification style and notiImg is
     * non-empty and contains http somewhere. Each failed check throws into the catch, which logs
     * and returns false.
     */
    private boolean isImagePush(Bundle extras){
        try{
            if(!PhoneState.isNotificationNewStyle()){
                throw new Exception("wrong os version");
            }
            String notiImg = extras.getString("notiImg");
            CLog.i("notiImg:"+notiImg);
            if(notiImg==null||"".equals(notiImg)||notiImg.indexOf("http")==-1){
                throw new Exception("no image type");
            }
        }catch(Exception ex){
            CLog.e("isImagePush:"+ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns whether a push may be shown, given a blocked window from start to end with both
     * bounds included. The values must be plain integers in the same form DateUtil.getNowTimekm
     * returns.
     */
    private boolean isCheckTime(String start, String end){
        int nStart = Integer.valueOf(start);
        int nEnd = Integer.valueOf(end);
        int nCurrent = Integer.valueOf(DateUtil.getNowTimekm());

        CLog.e(nStart + ", " + nEnd + ", "+nCurrent);

        // Same-day window. Example: start 900 and end 1800; current 1200 is inside and gives
        // false, while current 2000 gives true.
        if(nStart < nEnd) {
            if (nStart <= nCurrent && nEnd >= nCurrent) {
                return false;
            } else {
                return true;
            }
        }
        else {
            // Start above end means the window wraps past the end of the day, so only the span
            // from end to start is allowed. Example: start 2200 and end 800; current 1200 gives
            // true, while 2300 or 500 gives false.
            boolean isCheck = nEnd <= nCurrent && nStart >= nCurrent;
            if (!isCheck) {
                return false;
            } else {
                return true;
            }
        }
    }

    // 알림 통합 처리 하는 메소드
    @TargetApi(Build.VERSION_CODES.M)
    protected void updateNotificationSummary(Context context, NotificationManager manager){
        // Counts this app's active notifications, leaving out the summary itself. With more than
        // one left it posts or updates the group summary; otherwise it cancels it. Example: three
        // entries plus a summary count 3 and keep the summary; one entry alone counts 1 and
        // removes it.
        StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
        int numberOfNotifications = activeNotifications.length;

        for (StatusBarNotification notification: activeNotifications) {
            if (notification.getId() == NOTIFICATION_GROUP_SUMMARY_ID) {
                numberOfNotifications--;
                break;
            }
        }
        if (numberOfNotifications > 1) {
            // The summary has no title or text of its own, only the group and summary flags and
            // the small icon when one is configured.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setGroup(NOTIFICATION_GROUP)
                    .setGroupSummary(true)
                    .setAutoCancel(true);

            int iconId = APMSUtil.getIconId(context);
            if (iconId > 0) {
                builder.setSmallIcon(iconId);
            }

            // create summary
            manager.notify(NOTIFICATION_GROUP_SUMMARY_ID, builder.build());
        } else {
            manager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
        }
    }

    /** increase notificationId
     * @return */
    public int getNewNotificationId(){
        // Post-increment returns the current value and advances the counter. Value 1 is the
        // summary id and is skipped, which matters only once the counter wraps past
        // Integer.MAX_VALUE around to 1.
        int notificationId = sNotificationId++;
        if(notificationId == NOTIFICATION_GROUP_SUMMARY_ID){
            notificationId = sNotificationId++;
        }
        return notificationId;
    }

    /** get notificationId
     * @return
     */
    public static int getNotificationId(){
        // Reads the counter without advancing it, so after getNewNotificationId returned n this
        // gives n+1.
        return sNotificationId;
    }
}
