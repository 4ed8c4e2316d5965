package com.valtarel.sdk.push.mqtt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valtarel.sdk.common.util.DataKeyUtil;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * Helpers for tests that run the SDK against the real broker and the server stand-in
 * (scripts/servers.sh): Paho and Volley work on their own threads and hand results to the main
 * looper, so waiting means idling the main looper until a condition holds.
 */
public final class MqttTestSupport {

    /** MQTTService's private preferences file and keys. */
    public static final String PREF_FILE = "mqttconnectioninfo.pref";
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_RECONNECTING = 3;

    public interface Condition {
        boolean holds() throws Exception;
    }

    private MqttTestSupport() {}

    /** Idles the main looper until the condition holds; false on timeout. */
    public static boolean waitFor(long timeoutMs, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Points the services at a closed local port: each connect attempt fails at once, no broker needed. */
    public static void offline(Context ctx) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        DataKeyUtil.setDBKey(ctx, "private_flag", "Y");
        DataKeyUtil.setDBKey(ctx, "mqtt_server_check", "Y");
        DataKeyUtil.setDBKey(ctx, "mqtt_server_tcp_url", "tcp://127.0.0.1:" + port);
    }

    /** Connect threads started so far: each logs "Connecting with URL" once. */
    public static int connects() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MQTT")) {
            if (item.msg.contains("Connecting with URL")) n++;
        }
        return n;
    }

    public static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static int status(Context ctx) {
        return prefs(ctx).getInt("pref_mqtt_status", 0);
    }

    /** The service's Paho client, read from its private field. */
    public static org.eclipse.paho.client.mqttv3.MqttAsyncClient client(MQTTService service) throws Exception {
        Field f = MQTTService.class.getDeclaredField("m_Client");
        f.setAccessible(true);
        return (org.eclipse.paho.client.mqttv3.MqttAsyncClient) f.get(service);
    }

    public static boolean clientConnected(MQTTService service) throws Exception {
        org.eclipse.paho.client.mqttv3.MqttAsyncClient c = client(service);
        return c != null && c.isConnected();
    }

    /** Waits until the service reports connected and its client is really connected. */
    public static boolean waitConnected(final Context ctx, final MQTTService service, long timeoutMs) throws Exception {
        return waitFor(timeoutMs, new Condition() {
            public boolean holds() throws Exception {
                return status(ctx) == STATUS_CONNECTED && clientConnected(service);
            }
        });
    }

    /** Destroys the service (its stop path disconnects on a thread) and waits for the client to go. */
    public static void shutdown(org.robolectric.android.controller.ServiceController<MQTTService> controller) throws Exception {
        if (controller == null) {
            return;
        }
        final MQTTService service = controller.get();
        try {
            controller.destroy();
        } catch (Exception e) {
            // best effort
        }
        waitFor(5000, new Condition() {
            public boolean holds() throws Exception {
                return client(service) == null;
            }
        });
    }
}
