package com.valtarel.sdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valtarel.sdk.api.request.DeviceCert;
import com.valtarel.sdk.common.util.APMSUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests against the running server stand-in (scripts/servers.sh start): wait while
 * idling the paused main looper (Volley delivers there), read what the server kept, and get past
 * the licence check the way PLAN section 6 says (refused deviceCert, then the stored state "A").
 */
public final class ServerTestSupport {

    public static final String API = "http://127.0.0.1:18480";

    private ServerTestSupport() {}

    /** Idles the main looper every 20 ms until cond holds or ms pass; returns cond's last value. */
    public static boolean await(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for ms (for "nothing more arrives" checks). */
    public static void settle(long ms) throws InterruptedException {
        await(() -> false, ms);
    }

    /** "api TAB json" lines the server kept for user (api null: all of them). */
    public static List<String> kept(String user, String api) throws Exception {
        String q = (user == null ? "" : "user=" + URLEncoder.encode(user, "UTF-8"))
                + (api == null ? "" : (user == null ? "" : "&") + "api=" + URLEncoder.encode(api, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(API + "/_kept?" + q).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            List<String> lines = new ArrayList<>();
            for (String l : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (!l.isEmpty()) lines.add(l);
            }
            return lines;
        }
    }

    /** Kept lines that safely may be asked for from inside a BooleanSupplier. */
    public static List<String> keptQuiet(String user, String api) {
        try {
            return kept(user, api);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Tracking hits (path?query, URL-decoded) holding every one of the given parts. */
    public static List<String> hits(String... parts) {
        List<String> found = new ArrayList<>();
        for (String h : keptQuiet(null, "tracking")) {
            String d;
            try {
                d = java.net.URLDecoder.decode(h, "UTF-8");
            } catch (Exception e) {
                d = h;
            }
            boolean all = true;
            for (String p : parts) all &= d.contains(p);
            if (all) found.add(d);
        }
        return found;
    }

    /** Runs deviceCert as the SDK does and waits for its answer code. */
    public static String deviceCert(Context ctx) throws Exception {
        final AtomicReference<String> code = new AtomicReference<>();
        new DeviceCert(ctx).request(null, new APIManager.APICallback() {
            @Override
            public void response(String c, JSONObject o) {
                code.set(c);
            }
        });
        if (!await(() -> code.get() != null, 20000)) throw new AssertionError("deviceCert did not answer");
        return code.get();
    }

    /** deviceCert (refused: licence "E"), then the test sets the stored licence state "A". */
    public static String certify(Context ctx) throws Exception {
        String code = deviceCert(ctx);
        if (!"000".equals(code)) throw new AssertionError("deviceCert answered " + code);
        if (!"E".equals(APMSUtil.getLicenseFlag(ctx))) {
            throw new AssertionError("licence after deviceCert: " + APMSUtil.getLicenseFlag(ctx));
        }
        String appUserId = APMSUtil.getAppUserId(ctx);
        if (appUserId.isEmpty()) throw new AssertionError("no appUserId stored");
        APMSUtil.setLicenseFlag(ctx, "A");
        return appUserId;
    }
}
