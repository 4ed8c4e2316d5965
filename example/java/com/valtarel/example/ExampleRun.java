/*
 * Runs HostActivity under Robolectric, then reports what the SDK logged, what the server log and
 * the MQTT broker saw, and which notifications were posted. Robolectric log output is routed
 * through SdkLines, which keeps selected lines and stamps lastSdkLine on every line. settle() uses
 * that timestamp to idle the main looper until the SDK goes quiet. Step 3 must run before push(),
 * because it fills host and port from the app's properties. push() publishes one message with
 * mosquitto_pub while a Paho client subscribes to the same topic, and rebroadcasts the message
 * itself if no notification appears.
 */
package com.valtarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.push.mqtt.MQTTService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs HostActivity under Robolectric against the server stand-in and mosquitto started by
 * scripts/servers.sh (scripts/example.sh does both), then pushes one message through the broker.
 * Not a test: surefire's default includes skip it; it runs with -Dtest=ExampleRun.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Relative to the working directory; run() reads only the bytes appended after the size it
     * records at start.
     */
    static final Path SERVER_LOG = Paths.get("target/servers/server.log");
    /**
     * Volatile because SdkLines.write sets it on whatever thread logs, while settle() reads it on
     * the test thread.
     */
    static volatile long lastSdkLine;
    static String host, port; // the broker's TCP listener, from apms.properties

    /** Passes on the SDK's log lines that say what a call did, marked [sdk]. */
    static class SdkLines extends OutputStream {
        /**
         * Holds the current line; each byte becomes one char, so only ASCII text comes through
         * unchanged.
         */
        private final StringBuilder line = new StringBuilder();

        /**
         * Synchronized so bytes from two logging threads cannot mix in the shared builder
         * mid-line.
         */
        @Override
        public synchronized void write(int b) {
            if (b != '\n') {
                line.append((char) b);
                return;
            }
            // Drops the tag and source position, e.g. "E/APIManager: APIManager.java:120> API:x"
            // becomes "E API:x".
            String s = line.toString().replaceFirst("^(.)/(\\w+): \\S+\\.java:\\d+> ", "$1 ");
            line.setLength(0);
            // Every line, printed or not, counts as SDK activity for settle().
            lastSdkLine = System.currentTimeMillis();
            // Keeps only API lines, error lines, receiver and auto-cancel lines; an error line
            // with nothing after "E " is dropped.
            if (s.matches("E \\s*") || !(s.contains("API:") || s.startsWith("E ") || s.contains("onReceive()")
                    || s.contains("Auto Push Cancel"))) {
                return;
            }
            // "SDK License Expired" is the text of APIManager's code 907.
            s = s.replace("E SDK License Expired", "refused: 907 SDK License Expired");
            // Long lines are cut to 150 characters plus "...".
            System.out.println("    [sdk] " + (s.length() > 150 ? s.substring(0, 150) + "..." : s));
        }
    }

    /** Idles the main looper (where Volley delivers answers) until the SDK has been quiet a while. */
    static void settle(long quietMs, long maxMs) throws InterruptedException {
        // Resets the quiet clock on entry so an old line cannot end the wait at once; settle(1500,
        // 10000) returns after 1.5 s with no SDK line, or after 10 s at most.
        lastSdkLine = System.currentTimeMillis();
        long end = lastSdkLine + maxMs;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastSdkLine < quietMs) {
            try {
                // Runs queued main-looper tasks, such as Volley responses; their log lines push
                // lastSdkLine forward and extend the wait.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // A failing task is reported with its top two frames and the loop goes on.
                System.out.println("    [sdk FAULT] " + e + "\n    [sdk FAULT]   at " + e.getStackTrace()[0]
                        + "\n    [sdk FAULT]   at " + e.getStackTrace()[1]);
            }
            // Gives the network threads time between idles.
            Thread.sleep(20);
        }
    }

    /**
     * Blocks until the process closes its output, so callers wait for the command to finish.
     */
    static void print(String prefix, Process p) throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                if (!l.equals("Timed out")) System.out.println(prefix + l); // mosquitto_sub -W ends so
            }
        }
    }

    /** Hands a message on the way MQTTService.broadcastReceivedMessage does. */
    static void handOn(Application app, String payload) throws InterruptedException {
        Intent i = new Intent(MQTTService.INTENT_RECEIVED_MSG);
        i.addCategory(app.getPackageName());
        i.setPackage(app.getPackageName());
        i.putExtra(MQTTService.KEY_MSG, payload);
        app.sendBroadcast(i);
        // Lets the receivers that the broadcast reached do their work and log.
        settle(1500, 10000);
    }

    /** Publishes one push with mosquitto_pub, receives it back from the broker, and hands it on. */
    static void push(Application app, NotificationManager nm, String topic, String id, String licence) throws Exception {
        // The client id is unique per message id; the in-memory persistence keeps no state between
        // runs.
        MqttClient client = new MqttClient("tcp://" + host + ":" + port, "example-run-" + id, new MemoryPersistence());
        client.connect();
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // Subscribes before publishing so the message is not missed; the callback runs on a Paho
        // thread, which is why a blocking queue carries it over.
        client.subscribe(topic, 2, (t, m) -> got.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        String payload = "{\"i\":\"" + id + "\",\"notiTitle\":\"Hello\",\"notiMsg\":\"Push " + id
                + " from the example\",\"t\":\"T\"}";
        System.out.println("[example] mosquitto_pub -q 2 -t " + topic + " -m '" + payload + "'");
        print("[example] ", new ProcessBuilder("mosquitto_pub", "-h", host, "-p", port, "-q", "2",
                "-t", topic, "-m", payload).redirectErrorStream(true).start());
        // Null if nothing arrives within 5 s, and then nothing is handed on.
        String delivered = got.poll(5, TimeUnit.SECONDS);
        System.out.println("[broker] delivered to this runner's subscriber: " + delivered);
        client.disconnect();
        client.close();

        // A count taken beforehand, so a new notification can be told apart.
        int before = shadowOf(nm).getAllNotifications().size();
        settle(1500, 3000); // had the SDK held a subscription, PushReceiver would show it here
        // Hands on only when the broker delivered the message and the SDK posted nothing on its
        // own.
        if (shadowOf(nm).getAllNotifications().size() == before && delivered != null) {
            System.out.println("[example] The SDK holds no MQTT subscription: deviceCert.m answered licence \"" + licence
                    + "\" (the stand-in refuses the licence),\n[example] and on \"E\" DeviceCert stops MQTTService"
                    + " (under Robolectric a started service does not run either).\n[example] So the broker's message"
                    + " is handed on as MQTTService does: broadcast " + MQTTService.INTENT_RECEIVED_MSG
                    + "\n[example] with extra " + MQTTService.KEY_MSG + " = the payload the broker delivered.");
            handOn(app, delivered);
        }
    }

    @Test
    public void run() throws Exception {
        // Autoflush is on; each newline reaches SdkLines.write, which handles the line.
        ShadowLog.stream = new PrintStream(new SdkLines(), true, "UTF-8");
        // 0 when the file does not exist yet, so the whole file counts as new.
        long logStart = Files.exists(SERVER_LOG) ? Files.size(SERVER_LOG) : 0;
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("==== 1. The host Activity calls the SDK ([sdk]: the SDK's own log, the facades give no callback) ====");
        Robolectric.buildActivity(HostActivity.class).setup();
        // Waits up to 30 s; certification and the follow-up calls log as their answers arrive.
        settle(3000, 30000);

        System.out.println("==== 2. What the server stand-in saw (new lines of target/servers/server.log) ====");
        byte[] all = Files.readAllBytes(SERVER_LOG);
        String me = APMSUtil.getAppUserId(app);
        // Decodes only the appended bytes; the tab-delimited match picks lines whose field equals
        // this device's appUserId.
        for (String l : new String(all, (int) logStart, all.length - (int) logStart, StandardCharsets.UTF_8).split("\n")) {
            if (l.contains("\t" + me + "\t")) System.out.println("[server] " + (l.length() > 200 ? l.substring(0, 200) + "..." : l));
        }
        System.out.println("[server] (only this device's lines, appUserId " + me + "; the SDK refused every later call"
                + " itself, so none reached the server)");

        System.out.println("==== 3. What the broker saw ====");
        String licence = APMSUtil.getLicenseFlag(app);
        // With no port in the URL, getPort gives -1 and port becomes "-1".
        java.net.URI broker = java.net.URI.create(ProPertiesFileUtil.getString(app, "mqtt_server_url_tcp"));
        host = broker.getHost();
        port = String.valueOf(broker.getPort());
        boolean started = false, stopped = false;
        // The shadow records each startService intent; a match on the class-name suffix marks
        // MQTTService.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            started |= i.getComponent() != null && i.getComponent().getClassName().endsWith("MQTTService");
        }
        // getNextStoppedService removes each entry as it reads it, so the loop drains the list.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped |= i.getComponent() != null && i.getComponent().getClassName().endsWith("MQTTService");
        }
        System.out.println("[sdk state] licence flag \"" + licence + "\"; startService(MQTTService): " + started
                + "; stopService(MQTTService): " + stopped);
        // -W 1 makes mosquitto_sub exit after one second; print() drops its closing "Timed out"
        // line.
        print("[broker] ", new ProcessBuilder("mosquitto_sub", "-h", host, "-p", port, "-v", "-W", "1",
                "-t", "$SYS/broker/clients/+", "-t", "$SYS/broker/subscriptions/count",
                "-t", "$SYS/broker/messages/received").redirectErrorStream(true).start());
        System.out.println("[broker] ($SYS counters, refreshed every 10 s; the SDK's MQTTService never connected)");

        String topic = ProPertiesFileUtil.getString(app, "app_key");
        System.out.println("==== 4. One push through the broker, topic \"" + topic + "\" (= app_key) ====");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(app, nm, topic, "demo-msg-1", licence);

        System.out.println("==== 5. Notifications the SDK posted ====");
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("[notification] title=\"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" text=\"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        if (shadowOf(nm).getAllNotifications().isEmpty()) System.out.println("[notification] none");
        // Stops routing log output into SdkLines after the run.
        ShadowLog.stream = null;
    }
}
