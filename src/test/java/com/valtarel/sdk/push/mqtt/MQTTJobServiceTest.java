/*
 * Robolectric tests that drive MQTTJobService directly, calling onStartCommand with MQTT.START or
 * MQTT.STOP, or handing it a reconnect alarm's intent through a ServiceController. The first test
 * needs a reachable broker: certify registers the device, and MQTTServiceTest.publish sends a push
 * that must end up in APMSDB. The other tests use offline, so each connect fails at once. They
 * count connect threads through the "Connecting with URL" log lines and read the status preference
 * that the service writes.
 */
package com.valtarel.sdk.push.mqtt;

import static com.valtarel.sdk.push.mqtt.MQTTServiceTest.publish;
import static com.valtarel.sdk.api.ServerTestSupport.certify;
import static com.valtarel.sdk.push.mqtt.MqttTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.UUID;

/**
 * Job 22: MQTTJobService is switched off (ServiceProvider.IS_JOBSERVICE_ON) but runs when the job
 * starts it: it connects with the device's appUserId and a push published to app_key arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTJobServiceTest {

    @Test
    public void startedJobServiceConnectsAndTakesAPush() throws Exception {
        TestSupport.resetSingletons();
        final Application ctx = RuntimeEnvironment.getApplication();
        // Certification comes first so the device has the app user id the client connects with.
        certify(ctx);
        // Notifications are enabled so the receiver stores the push that the loop below waits for.
        DataKeyUtil.setDBKey(ctx, "noti_flag", "Y");

        MQTTJobService service = Robolectric.buildService(MQTTJobService.class).create().get();
        service.onStartCommand(new Intent(ctx, MQTTJobService.class).setAction("MQTT.START"));
        try {
            // A fresh id per run keeps a message stored earlier from satisfying the wait.
            final String msgId = "j-" + java.util.UUID.randomUUID();
            String payload = "{\"i\":\"" + msgId + "\",\"notiTitle\":\"T\",\"notiMsg\":\"job\",\"t\":\"T\"}";
            boolean arrived = false;
            // connect and subscribe run on Paho's threads: publish again until the push is stored
            for (int i = 0; i < 6 && !arrived; i++) {
                publish(payload);
                arrived = waitFor(3000, () -> APMSDB.getInstance(ctx).selectMsgWhereMsgId(msgId) != null);
            }
            assertTrue("push stored through MQTTJobService", arrived);
        } finally {
            // Stops the client even when the assertion fails, so no connection outlives the test;
            // no JobParameters exist here, hence null.
            service.onStopJob(null);
        }
    }

    /**
     * Resets the singletons and points the service at a closed port; each caller sets the user id
     * only when it wants a connect to start.
     */
    private static Application offlineContext() throws Exception {
        TestSupport.resetSingletons();
        Application ctx = RuntimeEnvironment.getApplication();
        offline(ctx);
        return ctx;
    }

    /** #8: the MQTT.RECONNECT alarm starts the service through the framework; that start reaches the handler. */
    @Test
    public void reconnectAlarmReachesTheHandler() throws Exception {
        Application ctx = offlineContext();
        APMSUtil.setAppUserId(ctx, "u-" + UUID.randomUUID());
        ServiceController<MQTTJobService> c = Robolectric.buildService(MQTTJobService.class).create();
        // The alarm lands in the shadow AlarmManager, and its saved PendingIntent holds the intent
        // the framework would deliver.
        c.get().scheduleReconnect();
        Intent alarm = shadowOf(MQTTServiceTest.findAlarm(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)),
                "MQTT.RECONNECT").operation).getSavedIntent();
        // Starting the service with that intent plays the framework's start, and the handler must
        // then log exactly one connect.
        c.withIntent(alarm).startCommand(0, 1);
        assertTrue("connect attempted", waitFor(5000, () -> connects() == 1));
    }

    /** #26: a second start while the first connect thread still waits for the user id starts no second one. */
    @Test
    public void secondStartWhileWaitingForUserIdStartsNoSecondConnect() throws Exception {
        final Application ctx = offlineContext();
        MQTTJobService service = Robolectric.buildService(MQTTJobService.class).create().get();
        Intent start = new Intent(ctx, MQTTJobService.class).setAction("MQTT.START");
        service.onStartCommand(start);
        assertTrue("first connect waits for the user id", waitFor(5000, () -> status(ctx) == 1));
        // The second start arrives while the first thread is still waiting; the user id is set
        // only afterwards, so both starts see the same wait.
        service.onStartCommand(start);
        APMSUtil.setAppUserId(ctx, "u-" + UUID.randomUUID());
        assertTrue("connect attempted", waitFor(10000, () -> status(ctx) == STATUS_RECONNECTING));
        // A single log line shows the second start reused the waiting thread instead of starting
        // another.
        assertEquals("one connect thread", 1, connects());
    }

    /** #37: MQTT.STOP to a job service that has no client starts no connect. */
    @Test
    public void stopWithNoClientStartsNoConnect() throws Exception {
        Application ctx = offlineContext();
        APMSUtil.setAppUserId(ctx, "u-" + UUID.randomUUID());
        MQTTJobService service = Robolectric.buildService(MQTTJobService.class).create().get();
        service.onStartCommand(new Intent(ctx, MQTTJobService.class).setAction("MQTT.STOP"));
        // Waits a full second on a condition that never holds, giving any stray connect thread
        // time to log before the count is read.
        waitFor(1000, () -> false);
        assertEquals(0, connects());
    }
}
