/*
 * Drives the SDK's request path against a locally running server. Each test first prepares stored
 * state through APMSUtil, DataKeyUtil or Prefs, then fires one call and waits for its answer code.
 * The wait uses await, which idles the paused main looper where answers are delivered. deviceCert
 * and certify leave a certified device: the server answers with licence "E", and certify then
 * stores "A" so that later calls are let through. kept reads back what the server recorded per
 * user and API, which shows whether a call actually left the device or was answered locally. setUp
 * resets singletons before each test.
 */
package com.valtarel.sdk.api;

import static com.valtarel.sdk.api.ServerTestSupport.await;
import static com.valtarel.sdk.api.ServerTestSupport.certify;
import static com.valtarel.sdk.api.ServerTestSupport.deviceCert;
import static com.valtarel.sdk.api.ServerTestSupport.kept;
import static com.valtarel.sdk.api.ServerTestSupport.keptQuiet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.api.request.CollectLog;
import com.valtarel.sdk.api.request.GetLocation;
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.db.APMSDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Job 16 (device certification) and the rules calls rest on: 907, 906, 908, 105, the gate, collectLog. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCertServerTest {

    /**
     * Application context from Robolectric, fetched again in setUp for each test.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Sends one call through a fresh APIManager and returns the code its callback received. The
     * assert fails the test when no code arrives within 20 seconds, so a call that never answers
     * cannot hang the suite.
     */
    private String call(String api, JSONObject params) throws Exception {
        // Holds the code set by the callback. It stays null until an answer arrives, which is
        // exactly what the await condition polls.
        final AtomicReference<String> code = new AtomicReference<>();
        new APIManager(ctx).call(api, params, new APIManager.APICallback() {
            @Override
            public void response(String c, JSONObject o) {
                code.set(c);
            }
        });
        assertTrue(api + " answered", await(() -> code.get() != null, 20000));
        return code.get();
    }

    /**
     * Builds the event parameters in the shape event.m takes, e.g. event("gated") gives
     * {"params":[{"evtId":"gated"}]}.
     */
    private static JSONObject event(String id) throws Exception {
        return new JSONObject().put("params", new org.json.JSONArray().put(new JSONObject().put("evtId", id)));
    }

    @Test
    public void deviceCertStoresServerAnswerAndLicenceERefusesLaterCalls() throws Exception {
        // A "000" answer must leave the user id, encryption key, cert status, licence "E", deny
        // flag "N" and the quiet-time and notification keys all stored.
        assertEquals("000", deviceCert(ctx));
        String user = APMSUtil.getAppUserId(ctx);
        assertFalse(user.isEmpty());
        assertFalse(APMSUtil.getEncKey(ctx).isEmpty());
        assertEquals("devicecert_complete", APMSUtil.getDeviceCertStatus(ctx));
        assertEquals("E", APMSUtil.getLicenseFlag(ctx));
        assertEquals("N", APMSUtil.getAppDenyFlag(ctx));
        assertFalse(DataKeyUtil.getDBKey(ctx, "etq_start").isEmpty());
        assertFalse(DataKeyUtil.getDBKey(ctx, "etq_end").isEmpty());
        assertFalse(DataKeyUtil.getDBKey(ctx, "msg_flag").isEmpty());
        assertFalse(DataKeyUtil.getDBKey(ctx, "noti_flag").isEmpty());
        assertFalse(DataKeyUtil.getDBKey(ctx, "mkt_flag").isEmpty());
        // Only a recorded deviceCert.m line proves the request actually reached the server rather
        // than being settled on the device.
        assertTrue(kept(user, "deviceCert.m").size() >= 1);

        // With licence "E" stored, the call is answered 907. The empty kept list checked at the
        // end shows that no event.m was sent.
        assertEquals("907", call("event.m", event("refused")));
        // The same through the facade, as the host calls it: nothing reaches the server.
        com.valtarel.sdk.APMS apms = com.valtarel.sdk.APMS.getInstance(
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // Immediate sending means setEvent would go out at once if the licence check did not stop
        // it.
        apms.setImmediatelySender(true);
        apms.setEvent("refused-facade");
        // Idling for 500 ms gives any send that did slip through time to be recorded before the
        // server is asked.
        ServerTestSupport.settle(500);
        assertTrue(kept(user, "event.m").isEmpty());
    }

    @Test
    public void pendingLicenceAllowsOneDeviceCertADay() throws Exception {
        certify(ctx);
        APMSUtil.setLicenseFlag(ctx, "P");
        // Licence "P" plus today's date under license_yesterday: both an ordinary call and a
        // second deviceCert on the same day answer 906.
        DataKeyUtil.setDBKey(ctx, "license_yesterday", DateUtil.getNowDateMo());
        assertEquals("906", call("event.m", event("pending")));
        assertEquals("906", call("deviceCert.m", new JSONObject()));
    }

    @Test
    public void appDenyWithNotiOffRefuses908() throws Exception {
        certify(ctx);
        APMSUtil.setAppDenyFlag(ctx, "Y");
        // The deny flag "Y" combined with notifications off ("N") is what makes the call answer
        // 908.
        DataKeyUtil.setDBKey(ctx, "noti_flag", "N");
        assertEquals("908", call("event.m", event("denied")));
    }

    @Test
    public void firstCallRunsDeviceCertThroughTheGate() throws Exception {
        // A pending status means the device is not certified. The call must run deviceCert first
        // and only then be judged by the licence that answer stores.
        APMSUtil.setDeviceCertStatus(ctx, "devicecert_pending");
        // No deviceCert yet: the call certifies first; the server's licence "E" then refuses it.
        assertEquals("907", call("event.m", event("gated")));
        String user = APMSUtil.getAppUserId(ctx);
        assertFalse(user.isEmpty());
        // Exactly one deviceCert line: the gate certified once for this call.
        assertEquals(1, kept(user, "deviceCert.m").size());
        assertEquals("E", APMSUtil.getLicenseFlag(ctx));
    }

    @Test
    public void expiredSessionReCertifiesAndRetries() throws Exception {
        String user = certify(ctx);
        // Counts the deviceCert lines before the call, so the await below can spot the
        // re-certification as a new line.
        int certs = kept(user, "deviceCert.m").size();
        // A last API time 31 minutes back makes the session count as expired for the next call.
        new Prefs(ctx).putString("pref_last_api_time", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L));
        final AtomicReference<String> code = new AtomicReference<>();
        new APIManager(ctx).call("event.m", event("expired"), new APIManager.APICallback() {
            @Override
            public void response(String c, JSONObject o) {
                code.set(c);
            }
        });
        // 105 → deviceCert again (licence "E" stored again, so the retried call is refused 907).
        assertTrue(await(() -> keptQuiet(user, "deviceCert.m").size() > certs, 20000));
        assertTrue(await(() -> code.get() != null, 20000));
        // The first send reached the server once. The retry after re-certification was refused on
        // the device with 907, so no second event.m line exists.
        assertEquals("first event.m reached the server", 1, kept(user, "event.m").size());
        assertEquals("907", code.get());
    }

    @Test
    public void expiredSessionWhoseReCertIsRefusedStillAnswers() throws Exception {
        certify(ctx);
        new Prefs(ctx).putString("pref_last_api_time", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L));
        final AtomicReference<String> code = new AtomicReference<>();
        new APIManager(ctx).call("event.m", event("expired-refused"), new APIManager.APICallback() {
            @Override
            public void response(String c, JSONObject o) {
                code.set(c);
            }
        });
        // sent; the licence state turns "E" before the answer, so the re-certification is refused
        APMSUtil.setLicenseFlag(ctx, "E");
        // The point is that the callback still gets a code instead of being dropped when the
        // re-certification is refused.
        assertTrue("callback answered", await(() -> code.get() != null, 20000));
        assertEquals("907", code.get());
    }

    @Test
    public void answerThatIsNotTheApisJsonReachesTheCallerAs902() throws Exception {
        certify(ctx);
        // the tracking port answers every request with a GIF
        DataKeyUtil.setDBKey(ctx, "api_server_check", "Y");
        // Pointing the server URL at the tracking port makes the answer a GIF body, which cannot
        // be read as the API's JSON and reaches the caller as 902.
        APMSUtil.setServerUrl(ctx, "http://127.0.0.1:18481/");
        assertEquals("902", call("event.m", event("not-json")));
    }

    @Test
    public void collectLogSendsStoredLogsAndDeletesThemOnSuccess() throws Exception {
        String user = certify(ctx);
        String today = DateUtil.getNowDateMo();
        Logs log = new Logs();
        log.date = today;
        log.time = DateUtil.getNowTime();
        log.logFlag = "A";
        log.api = "event";
        log.param = "{}";
        log.result = "{}";
        // One log row with flag "A" dated today, the same pair that selectLog("A", today) uses
        // below to check for deletion.
        APMSDB.getInstance(ctx).insertLog(log);
        final AtomicReference<String> code = new AtomicReference<>();
        new CollectLog(ctx).request(today, new APIManager.APICallback() {
            @Override
            public void response(String c, JSONObject o) {
                code.set(c);
            }
        });
        assertTrue(await(() -> code.get() != null, 20000));
        assertEquals("000", code.get());
        // The callback may fire before the server's record is readable, so this waits for the
        // collectLog.m line as well.
        assertTrue(await(() -> !keptQuiet(user, "collectLog.m").isEmpty(), 5000));
        assertTrue(kept(user, "collectLog.m").get(0).contains("apiLogs"));
        // A count of 0 for the same flag and date shows the sent rows were deleted after "000".
        android.database.Cursor c = APMSDB.getInstance(ctx).selectLog("A", today);
        int left = c.getCount();
        c.close();
        assertEquals("logs deleted on 000", 0, left);
    }

    @Test
    public void locationListensWithOneProviderAndItsThreadEnds() throws Exception {
        ShadowLocationManager lm = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both providers disabled, the request has nothing to listen to and its thread must
        // end on its own.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Snapshot of the threads already alive, so that only threads started by these requests
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new GetLocation(ctx).request();
        assertTrue("thread ends with no provider", await(() -> locationThreads(before).isEmpty(), 5000));

        // Only the network provider is enabled, so the listener registered must be for that
        // provider alone.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new GetLocation(ctx).request();
        assertTrue("network alone is listened to", await(() -> !lm.getLocationUpdateListeners().isEmpty(), 5000));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        // Three fixes are delivered; after them the listening thread is expected to finish.
        for (int i = 0; i < 3; i++) lm.simulateLocation(fix);
        assertTrue("thread ends after three fixes", await(() -> locationThreads(before).isEmpty(), 5000));
    }

    /**
     * Returns the threads named "GetLocation:request" that were not in the snapshot, i.e. those
     * started by this test.
     */
    private static List<Thread> locationThreads(Set<Thread> before) {
        List<Thread> found = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("GetLocation:request".equals(t.getName()) && !before.contains(t)) found.add(t);
        }
        return found;
    }
}
