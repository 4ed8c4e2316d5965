/*
 * Drives the TAS facade against the tracking server and checks that each call appears among the
 * recorded tracking hits. setUp certifies the device (leaving licence "A"), saves the default
 * uncaught-exception handler and reads the device UUID. hit then waits until some hit contains all
 * the given fragments plus maId=<that UUID>, so hits from other devices or earlier runs do not
 * match. TAS.getInstance installs AutoCrash as the default handler; tearDown calls TAS.clear and
 * then restores the saved handler.
 */
package com.valtarel.sdk.api;

import static com.valtarel.sdk.api.ServerTestSupport.await;
import static com.valtarel.sdk.api.ServerTestSupport.certify;
import static com.valtarel.sdk.api.ServerTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.valtarel.sdk.TAS;
import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.api.request.AutoCrash;
import com.valtarel.sdk.bean.EventTAS;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.TASDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** TAS facade jobs 10 to 15 against the tracking server: each call leaves a hit with its name. */
@RunWith(RobolectricTestRunner.class)
public class TasServerTest {

    /**
     * Fixed test key, only passed to setChannelKeys and read back unchanged.
     */
    private static final String CHANNEL_KEY = "0123-4567-89ab-cdef-0011";

    private Application app;
    private Activity activity;
    /**
     * The default handler as it was before TAS installed AutoCrash, put back in tearDown.
     */
    private Thread.UncaughtExceptionHandler savedHandler;
    /**
     * This device's UUID, which hit adds as a maId= fragment to filter hits.
     */
    private String uuid;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Certifying before any TAS call keeps those calls from being refused by the licence
        // check.
        certify(app);
        uuid = APMSUtil.getUUID(app);
    }

    @After
    public void tearDown() {
        TAS.clear(app);
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /**
     * Waits up to 20 seconds for a hit holding every part plus this device's maId, returning false
     * on timeout.
     */
    private boolean hit(String... parts) throws InterruptedException {
        List<String> all = new ArrayList<>(Arrays.asList(parts));
        all.add("maId=" + uuid);
        // Copied into an array once so that the lambda captures a fixed value.
        String[] p = all.toArray(new String[0]);
        return await(() -> !hits(p).isEmpty(), 20000);
    }

    @Test
    public void job10And11StartChannelKeyAndClear() throws Exception {
        TAS tas = TAS.getInstance(activity);
        // getInstance alone must send ssStart; no other call is made before this check.
        assertTrue("ssStart", hit("t=ssStart"));
        assertTrue("crash handler installed", Thread.getDefaultUncaughtExceptionHandler() instanceof AutoCrash);
        // A second getInstance with the same activity returns the same object.
        assertSame(tas, TAS.getInstance(activity));

        tas.setChannelKeys(CHANNEL_KEY);
        assertEquals(CHANNEL_KEY, tas.getChannelKeys());

        // Waits until the session-start key (spelled as the code stores it) reads "Y", so that
        // clear ends a session that has really started.
        assertTrue(await(() -> "Y".equals(DataKeyUtil.getDBKey(app, "session_start_falg")), 5000));
        TAS.clear(activity);
        assertTrue("ssEnd", hit("t=ssEnd"));
    }

    @Test
    public void job12IdentifyUserSendsSeedPropsJoinAndLogin() throws Exception {
        TAS tas = TAS.getInstance(activity);
        tas.setChannelKeys(CHANNEL_KEY);
        tas.identifyUser("user-a", new JSONObject().put("email", "a@example.com").put("data1", "secret-1"));
        // The prop hit carries "enc":"seed", and the check below confirms the raw email value
        // passed in is not in that hit.
        assertTrue("prop with enc seed", hit("t=prop", "\"enc\":\"seed\""));
        assertTrue(hits("maId=" + uuid, "t=prop").get(0), hits("maId=" + uuid, "t=prop").get(0).indexOf("a@example.com") < 0);
        // identifyUser also sends join and login events that carry the user id.
        assertTrue("join", hit("t=evt", "\"name\":\"join\"", "user-a"));
        assertTrue("login", hit("t=evt", "\"name\":\"login\"", "user-a"));

        // Four-argument form: the login event names user-b, user_id is replaced, and the second
        // email must appear in no hit from this device.
        tas.identifyUser("user-b", "b@example.com", "010-0000-0000", new JSONObject().put("data2", "x"));
        assertTrue("second form login", hit("t=evt", "\"name\":\"login\"", "user-b"));
        assertEquals("user-b", DataKeyUtil.getDBKey(app, "user_id"));
        assertFalse(hits("maId=" + uuid, "b@example.com").size() > 0);
    }

    @Test
    public void job13And14EventLogsAndPageView() throws Exception {
        TAS tas = TAS.getInstance(activity);
        // All seven calls are made first and checked afterwards, so the order in which the hits
        // arrive does not matter.
        tas.logCartEvent(new ArrayList<>(Arrays.asList("sku-1")));
        tas.logCartAbandonEvent(new ArrayList<>(Arrays.asList("sku-2")));
        tas.logPurchaseEvent(new ArrayList<>(Arrays.asList("sku-3")), 1200);
        tas.logUserInterfaceEvent("button-x", "tap");
        tas.logEvent(new JSONObject().put("k", "v1"));
        tas.logEvent("custom_name", new JSONObject().put("k", "v2"));
        tas.logPageViewEvent("HomePage");
        assertTrue("cart", hit("\"name\":\"cart\"", "sku-1"));
        assertTrue("cart_abandon", hit("\"name\":\"cart_abandon\"", "sku-2"));
        assertTrue("purchase", hit("\"name\":\"purchase\"", "sku-3"));
        assertTrue("ui", hit("\"name\":\"ui\"", "button-x"));
        assertTrue("logEvent(json)", hit("\"name\":\"evt\"", "v1"));
        // The name given to logEvent becomes the hit's t= value.
        assertTrue("logEvent(name,json)", hit("t=custom_name", "v2"));
        assertTrue("page view", hit("t=view", "HomePage"));
    }

    @Test
    public void job15AutoCrashReportsErrAndChainsToPreviousHandler() throws Exception {
        final AtomicReference<Throwable> chained = new AtomicReference<>();
        // Stand-in for the process's handler, so the test JVM does not die.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.set(e));
        TAS.getInstance(activity);
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(h instanceof AutoCrash);
        IllegalStateException boom = new IllegalStateException("boom-crash-test");
        // Calling the handler directly simulates a crash. AutoCrash must pass the same throwable
        // on to the handler it replaced and also send an err hit.
        h.uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, chained.get());
        // A crash is reported with errType "crash"; the direct error log below uses "error".
        assertTrue("err hit", hit("t=err", "boom-crash-test", "\"errType\":\"crash\""));
    }

    @Test
    public void job15TasErrorLogSendsErrTypeError() throws Exception {
        TAS tas = TAS.getInstance(activity);
        // TAS.logErrorEvent is private and nothing in the SDK calls it: reached by reflection.
        java.lang.reflect.Method m = TAS.class.getDeclaredMethod("logErrorEvent", Throwable.class);
        // Needed because the method is private.
        m.setAccessible(true);
        m.invoke(tas, new RuntimeException("tas-error-log-test"));
        assertTrue("err hit", hit("t=err", "tas-error-log-test", "\"errType\":\"error\""));
    }

    @Test
    public void ssStartSendsOsUnderItsOwnKeyAndTheMobileAddress() throws Exception {
        TAS.getInstance(activity);
        // ssStart must carry the OS under "os", must not put it in "appVer", and must not send the
        // address 0.0.0.0.
        assertTrue("os key", hit("t=ssStart", "\"os\":\"Android"));
        String h = hits("maId=" + uuid, "t=ssStart").get(0);
        assertFalse(h, h.contains("\"appVer\":\"Android") || h.contains("\"ipAddress\":\"0.0.0.0\""));
    }

    @Test
    public void eventStoredAfterAFailedSendGoesWithTheNextCall() throws Exception {
        // A row prepared in the form that TAS stores when a send fails: key "evt" and the full hit
        // JSON as the value.
        EventTAS stored = new EventTAS();
        stored.key = "evt";
        stored.value = new JSONObject().put("sid", "tas").put("t", "evt").put("maId", uuid)
                .put("data", "{\"name\":\"stored-earlier\"}").toString();
        TASDB.getInstance(app).insertEventValue(stored);
        // Any new call must first send the stored row; afterwards TBL_EVENT must be empty.
        TAS.getInstance(activity).logPageViewEvent("AfterStored");
        assertTrue("stored event resent", hit("t=evt", "stored-earlier"));
        assertTrue(await(() -> TASDB.getInstance(app).selectRowTotalCnt("TBL_EVENT") == 0, 5000));
    }
}
