/*
 * Checks push over Google in two parts. The first: a c2dm RECEIVE intent passed to PushReceiver
 * must store the message, broadcast it on com.valtarel.sdk.push, post one notification, and log an
 * upstream ack naming its message_id. The second covers the three token sources: GetFCMInstanceID,
 * RegistrationIntentService and GetGCMRegisterId. Each must store its token where
 * APMSUtil.getGCMToken reads it. The token is cleared between the sources so that each stored
 * value can only come from the source just run.
 */
package com.valtarel.sdk.push;

import static com.valtarel.sdk.push.mqtt.MqttTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.push.mqtt.MqttTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** PLAN §7 job 18: push over Google (the Firebase/GMS stand-ins in stubs/java). */
@RunWith(RobolectricTestRunner.class)
public class GooglePushTest {

    private Application ctx;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** A c2dm RECEIVE with message_id: message handled (stored, broadcast) and the upstream ack sent. */
    @Test
    public void receiveHandlesMessageAndSendsUpstreamAck() throws Exception {
        DataKeyUtil.setDBKey(ctx, "noti_flag", "Y");
        DataKeyUtil.setDBKey(ctx, "etq_start", "2359"); // what the server answers: no quiet time
        DataKeyUtil.setDBKey(ctx, "etq_end", "0000");
        // A copy-on-write list, since the receiver adds intents while the test may be iterating
        // over the list.
        final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.valtarel.sdk.push"));

        // A random id keeps this message apart from any stored by an earlier run.
        String msgId = "g-" + UUID.randomUUID();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("i", msgId).putExtra("notiTitle", "T").putExtra("notiMsg", "hello")
                .putExtra("t", "T").putExtra("message_id", "fcm-" + msgId);
        new PushReceiver().onReceive(ctx, push);
        // The condition is always false, so this simply waits 500 ms for the handling to finish.
        waitFor(500, () -> false);

        assertNotNull("message stored", APMSDB.getInstance(ctx).selectMsgWhereMsgId(msgId));
        boolean seen = false;
        for (Intent i : broadcasts) seen |= msgId.equals(i.getStringExtra("i"));
        assertTrue("com.valtarel.sdk.push broadcast", seen);
        // Exactly one notification: the message was posted once.
        assertEquals("notification posted", 1, org.robolectric.Shadows.shadowOf(
                (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        String ack = null;
        // The upstream ack is checked through what is logged under the FirebaseMessaging tag; the
        // last matching line is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            if (item.msg.contains("message_id=fcm-" + msgId)) ack = item.msg;
        }
        assertNotNull("upstream acknowledgement sent", ack);
        // The ack must be addressed to the project id at gcm.googleapis.com and typed as upstream.
        assertTrue(ack, ack.contains("to=" + APMSUtil.getGCMProjectId(ctx) + "@gcm.googleapis.com"));
        assertTrue(ack, ack.contains("message_type=upStream"));
        assertTrue(ack, ack.contains(msgId));
    }

    /** The three token paths each store the token where the SDK reads it (APMSUtil.getGCMToken). */
    @Test
    public void tokensLandWhereTheSdkReadsThem() throws Exception {
        // GetFCMInstanceID: started by the system, onTokenRefresh stores the Firebase token.
        Robolectric.buildService(GetFCMInstanceID.class, new Intent()).create().startCommand(0, 1);
        // The service must have stored the same token that FirebaseInstanceId returns.
        String fcm = FirebaseInstanceId.getInstance().getToken();
        assertFalse(StringUtil.isEmpty(fcm));
        assertEquals("FCM token", fcm, APMSUtil.getGCMToken(ctx));

        // RegistrationIntentService: onHandleIntent stores the InstanceID "GCM" token.
        String gcm = InstanceID.getInstance(ctx).getToken(APMSUtil.getGCMProjectId(ctx), "GCM", null);
        // Clearing the token first shows that the value compared below was written by the service.
        APMSUtil.setGCMToken(ctx, "");
        RegistrationIntentService svc = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // Reached by reflection because onHandleIntent is protected.
        Method handle = RegistrationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(svc, new Intent(ctx, RegistrationIntentService.class));
        assertEquals("RegistrationIntentService token", gcm, APMSUtil.getGCMToken(ctx));
        // The DeviceCert it started fills an empty token on its own thread: let it end first.
        assertTrue(waitFor(10000, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "DeviceCert:request".equals(t.getName()))));

        // GetGCMRegisterId.registerInBackground: the AsyncTask stores the registered id.
        APMSUtil.setGCMToken(ctx, "");
        // Runs on an AsyncTask, so the test waits up to 10 seconds for a non-empty token before
        // comparing it with the InstanceID token.
        GetGCMRegisterId.registerInBackground(ctx, APMSUtil.getGCMProjectId(ctx));
        assertTrue("registerInBackground stored a token",
                waitFor(10000, () -> !StringUtil.isEmpty(APMSUtil.getGCMToken(ctx))));
        assertEquals("GetGCMRegisterId token", gcm, APMSUtil.getGCMToken(ctx));
    }
}
