package com.valtarel.sdk.push.mqtt;

import static com.valtarel.sdk.api.ServerTestSupport.certify;
import static com.valtarel.sdk.push.mqtt.MqttTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PLAN §7 jobs 17 and 22 against the real broker (scripts/servers.sh: mosquitto on 127.0.0.1:18883
 * TCP and :18884 TLS) and the server stand-in on :18480.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTServiceTest {

    private Application ctx;
    private ServiceController<MQTTService> controller;
    private final List<Intent> pushBroadcasts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushBroadcasts.add(intent);
            }
        }, new IntentFilter("com.valtarel.sdk.push"));
    }

    @After
    public void tearDown() throws Exception {
        shutdown(controller);
    }

    private MQTTService startService(String action) {
        controller = Robolectric.buildService(MQTTService.class, new Intent(action));
        controller.create().startCommand(0, 1);
        return controller.get();
    }

    static void publish(String payload) throws Exception {
        MqttClient pub = new MqttClient("tcp://127.0.0.1:18883", "test-pub-" + UUID.randomUUID(), new MemoryPersistence());
        pub.connect();
        MqttMessage m = new MqttMessage(payload.getBytes("UTF-8"));
        m.setQos(2);
        pub.publish(APMSUtil.getApplicationKey(RuntimeEnvironment.getApplication()), m);
        pub.disconnect();
        pub.close();
    }

    /** Job 17: TCP connect after deviceCert, a push published to the app_key topic reaches PushReceiver. */
    @Test
    public void pushOverTcpReachesPushReceiver() throws Exception {
        certify(ctx);
        DataKeyUtil.setDBKey(ctx, "noti_flag", "Y");
        assertEquals("Y", DataKeyUtil.getDBKey(ctx, "private_flag"));
        assertEquals("T", APMSUtil.getPrivateProtocol(ctx));

        final MQTTService service = startService("MQTT.START");
        assertTrue("connected over TCP", waitConnected(ctx, service, 20000));
        assertEquals("tcp://127.0.0.1:18883", client(service).getServerURI());
        assertEquals(APMSUtil.getAppUserId(ctx), client(service).getClientId());
        final String msgId = "m-" + UUID.randomUUID();
        String payload = "{\"i\":\"" + msgId + "\",\"notiTitle\":\"T\",\"notiMsg\":\"hello\",\"t\":\"T\"}";
        Condition stored = new Condition() {
            public boolean holds() {
                return APMSDB.getInstance(ctx).selectMsgWhereMsgId(msgId) != null;
            }
        };
        // The SUBSCRIBE is sent asynchronously after the connect: publish again (PushReceiver drops
        // duplicates by msgId) until the message has arrived, so the test does not race it.
        boolean arrived = false;
        for (int i = 0; i < 5 && !arrived; i++) {
            publish(payload);
            arrived = waitFor(3000, stored);
        }
        assertTrue("message stored by PushReceiver", arrived);
        assertTrue("com.valtarel.sdk.push broadcast", waitFor(3000, new Condition() {
            public boolean holds() {
                for (Intent i : pushBroadcasts) {
                    if (msgId.equals(i.getStringExtra("i"))) return true;
                }
                return false;
            }
        }));
    }

    /**
     * SSL with the sign key: with private_protocol "S" and no key yet, the service asks
     * getSignKey.m, stores the broker's PEM, schedules the reconnect; on that alarm it builds
     * SelfSignedSocketFactory from the PEM and connects to the TLS listener.
     */
    @Test
    public void sslConnectsWithSignKeyFromServer() throws Exception {
        certify(ctx);
        DataKeyUtil.setDBKey(ctx, "private_protocol", "S");
        // Not the first try: the SDK asks for the key at once instead of after a 0-300 s timer.
        prefs(ctx).edit().putLong("retryInterval", 2).commit();

        final MQTTService service = startService("MQTT.START");
        assertTrue("sign key fetched from getSignKey.m", waitFor(20000, new Condition() {
            public boolean holds() {
                return DataKeyUtil.getDBKey(ctx, "ssl_sign_key").contains("BEGIN CERTIFICATE")
                        && status(ctx) == STATUS_RECONNECTING;
            }
        }));
        Intent reconnect = fireReconnectAlarm();
        controller.withIntent(reconnect).startCommand(0, 2);

        assertTrue("connected over TLS", waitConnected(ctx, service, 20000));
        assertEquals("ssl://127.0.0.1:18884", client(service).getServerURI());
    }

    /**
     * Job 22: after a connection the link drops (a local relay in front of the broker closes its
     * sockets and stops listening); the immediate retry fails, a back-off MQTT.RECONNECT alarm is
     * scheduled; with the relay back, firing that alarm connects again. Keep-alive: the ping alarm
     * of AlarmPingSender is scheduled once connected.
     */
    @Test
    public void reconnectsAfterDropWithBackOffAlarm() throws Exception {
        certify(ctx);
        Relay relay = new Relay(18883);
        try {
            relay.open();
            DataKeyUtil.setDBKey(ctx, "mqtt_server_check", "Y");
            DataKeyUtil.setDBKey(ctx, "mqtt_server_tcp_url", "tcp://127.0.0.1:" + relay.port);

            final MQTTService service = startService("MQTT.START");
            assertTrue("connected through the relay", waitConnected(ctx, service, 20000));

            final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm ping = findAlarm(alarms, MQTTService.PING_SENDER + APMSUtil.getAppUserId(ctx));
            assertNotNull("keep-alive ping alarm scheduled", ping);

            relay.close(); // drop: sockets closed, nothing listening
            assertTrue("reconnect back-off scheduled", waitFor(20000, new Condition() {
                public boolean holds() throws Exception {
                    return status(ctx) == STATUS_RECONNECTING && !clientConnected(service)
                            && findAlarm(alarms, "MQTT.RECONNECT") != null;
                }
            }));
            assertEquals("retry interval doubled", 2L, prefs(ctx).getLong("retryInterval", 0));
            Intent reconnect = fireReconnectAlarm();

            relay.open();
            controller.withIntent(reconnect).startCommand(0, 3);
            assertTrue("connected again", waitConnected(ctx, service, 20000));
            assertEquals("retry interval reset", 1L, prefs(ctx).getLong("retryInterval", 0));
        } finally {
            shutdown(controller);
            controller = null;
            relay.close();
        }
    }

    /** #9: MQTT.STOP (as actionStop sends it) to a service that has no client starts no connect. */
    @Test
    public void stopWithNoClientStartsNoConnect() throws Exception {
        offline(ctx);
        APMSUtil.setAppUserId(ctx, "u-" + UUID.randomUUID());
        startService("MQTT.STOP");
        waitFor(1000, () -> false);
        assertEquals(0, connects());
    }

    /** #51: MQTT.STOP while a reconnect is scheduled cancels it and leaves the service not connected. */
    @Test
    public void stopWhileReconnectingCancelsTheReconnect() throws Exception {
        offline(ctx);
        APMSUtil.setAppUserId(ctx, "u-" + UUID.randomUUID());
        startService("MQTT.START");
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertTrue("reconnect scheduled", waitFor(10000,
                () -> status(ctx) == STATUS_RECONNECTING && findAlarm(alarms, "MQTT.RECONNECT") != null));
        controller.withIntent(new Intent("MQTT.STOP")).startCommand(0, 2);
        assertNull("reconnect alarm cancelled", findAlarm(alarms, "MQTT.RECONNECT"));
        assertEquals(0, status(ctx));
        controller.destroy();
        controller = null;
    }

    /** #62: the subscribed flag an earlier client left does not keep a new client from subscribing. */
    @Test
    public void newClientSubscribesThoughAnEarlierOneDid() throws Exception {
        certify(ctx);
        DataKeyUtil.setDBKey(ctx, "noti_flag", "Y");
        prefs(ctx).edit().putBoolean("mqtt_first", true).commit();
        assertTrue("connected", waitConnected(ctx, startService("MQTT.START"), 20000));
        final String msgId = "s-" + UUID.randomUUID();
        boolean arrived = false;
        for (int i = 0; i < 5 && !arrived; i++) {
            publish("{\"i\":\"" + msgId + "\",\"notiTitle\":\"T\",\"notiMsg\":\"hi\",\"t\":\"T\"}");
            arrived = waitFor(3000, () -> APMSDB.getInstance(ctx).selectMsgWhereMsgId(msgId) != null);
        }
        assertTrue("push arrives", arrived);
    }

    /** The scheduled MQTT.RECONNECT alarm's intent (asserting it is there and aimed at the service). */
    private Intent fireReconnectAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = findAlarm(alarms, "MQTT.RECONNECT");
        assertNotNull("MQTT.RECONNECT alarm scheduled", alarm);
        assertTrue("back-off at least a minute", alarm.getTriggerAtMs() - System.currentTimeMillis() >= 55000);
        Intent i = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MQTTService.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static ShadowAlarmManager.ScheduledAlarm findAlarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }
}
