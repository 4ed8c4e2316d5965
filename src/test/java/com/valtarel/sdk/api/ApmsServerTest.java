/*
 * Robolectric tests that run the APMS facade, its requests and DataSenderService against the
 * server set up by ServerTestSupport. certify first brings the device to a certified state and
 * yields the user that kept later filters on. hits and kept read back what was received per path,
 * and await waits for a condition within a limit in milliseconds. Service starts are checked
 * through the shadow's queue of started services, or by building the service directly with the
 * intent the SDK would send.
 */
package com.valtarel.sdk.api;

import static com.valtarel.sdk.api.ServerTestSupport.await;
import static com.valtarel.sdk.api.ServerTestSupport.certify;
import static com.valtarel.sdk.api.ServerTestSupport.hits;
import static com.valtarel.sdk.api.ServerTestSupport.kept;
import static com.valtarel.sdk.api.ServerTestSupport.keptQuiet;
import static com.valtarel.sdk.api.ServerTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valtarel.sdk.APMS;
import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.api.request.LoginPms;
import com.valtarel.sdk.api.request.LogoutPms;
import com.valtarel.sdk.api.request.SessionStart;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.service.DataSenderService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** APMS facade jobs 5 (session), 6 (logging codes), 9 (login/logout) and 23 (timed batch sender). */
@RunWith(RobolectricTestRunner.class)
public class ApmsServerTest {

    /**
     * The application context is used for stored values and services, and the activity is passed
     * to APMS.getInstance as a host app would pass it.
     */
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // the host hands its Activity to the facades, as an app does
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getNextStartedService removes each intent it returns, so intents skipped here are gone; call
     * this once for each expected start.
     */
    private Intent nextServiceWith(String action) {
        ShadowApplication sa = shadowOf(app);
        for (Intent i; (i = sa.getNextStartedService()) != null; ) {
            if (i.getComponent() != null && DataSenderService.class.getName().equals(i.getComponent().getClassName())
                    && action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void job5StartSessionTracksSsStartAndStartsSenderEndSessionStopsIt() throws Exception {
        certify(app);
        // certify leaves the track flag at "Y", and immediately_sender "N" means events are
        // batched.
        assertEquals("trackable from deviceCert", "Y", APMSUtil.getAppTrackFlag(app));
        String uuid = APMSUtil.getUUID(app);
        APMS apms = APMS.getInstance(activity);
        assertEquals("N", DataKeyUtil.getDBKey(app, "immediately_sender"));

        apms.startSession();
        // Server calls are asynchronous, so the test waits up to 20 seconds for a request that
        // carries this device's maId and t=ssStart.
        assertTrue("ssStart hit", await(() -> !hits("maId=" + uuid, "t=ssStart").isEmpty(), 20000));
        assertTrue("session_start_falg Y", await(() -> "Y".equals(DataKeyUtil.getDBKey(app, "session_start_falg")), 5000));
        // startSession has to start DataSenderService with SENDER.START.
        assertTrue("SENDER.START reached DataSenderService",
                await(() -> nextServiceWith("SENDER.START") != null, 5000));

        apms.endSession();
        // Gives endSession time to send its service start before the queue is read.
        settle(200);
        Intent stop = nextServiceWith("SENDER.STOP");
        assertNotNull("SENDER.STOP reached DataSenderService", stop);

        // the system runs the service: its stop sends ssEnd with the service as the context
        Robolectric.buildService(DataSenderService.class, stop).create().startCommand(0, 1);
        // ssEnd only arrives once the STOP intent is run in a built service, since Robolectric
        // does not run started services by itself.
        assertTrue("ssEnd hit", await(() -> !hits("maId=" + uuid, "t=ssEnd").isEmpty(), 20000));
    }

    @Test
    public void job5OldSessionsEndLeavesTheNewSessionsStart() throws Exception {
        certify(app);
        String uuid = APMSUtil.getUUID(app);
        DataKeyUtil.setDBKey(app, "session_start_falg", "Y"); // an earlier session never ended
        DataKeyUtil.setDBKey(app, "session_end_falg", "N");
        // The new SessionStart has to end the old session first and then start its own.
        new SessionStart(app).request(null);
        // The start time stored by this request, compared below after both server calls.
        String start = new Prefs(app).getString("pref_start_time");
        assertTrue(await(() -> !hits("maId=" + uuid, "t=ssEnd").isEmpty() && !hits("maId=" + uuid, "t=ssStart").isEmpty(), 20000));
        settle(1000);
        // The old session's end, still arriving within the one-second settle, has not overwritten
        // the new session's start time.
        assertEquals(start, new Prefs(app).getString("pref_start_time"));
        assertEquals("Y", DataKeyUtil.getDBKey(app, "session_start_falg"));
    }

    @Test
    public void job5StopBeforeAnyStartEndsTheSession() throws Exception {
        certify(app);
        APMS.getInstance(activity);
        DataKeyUtil.setDBKey(app, "session_start_falg", "Y"); // a session is open
        // an alarm of an earlier run is still set when a new instance gets SENDER.STOP first
        Robolectric.buildService(DataSenderService.class,
                new Intent(app, DataSenderService.class).setAction("SENDER.START")).create().startCommand(0, 1);
        // A second instance that gets only SENDER.STOP still has to end the open session, which
        // turns the start flag to N.
        Robolectric.buildService(DataSenderService.class,
                new Intent(app, DataSenderService.class).setAction("SENDER.STOP")).create().startCommand(0, 1);
        assertTrue(await(() -> "N".equals(DataKeyUtil.getDBKey(app, "session_start_falg")), 20000));
    }

    @Test
    public void job6ImmediateEventIsPostedAtOnce() throws Exception {
        String user = certify(app);
        APMS apms = APMS.getInstance(activity);
        // In immediate mode the event is posted once and never left in TBL_EVENT.
        apms.setImmediatelySender(true);
        apms.setEvent("e1");
        assertTrue(await(() -> !keptQuiet(user, "event.m").isEmpty(), 20000));
        List<String> events = kept(user, "event.m");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("\"evtId\":\"e1\""));
        assertEquals(0, APMSDB.getInstance(app).selectRowTotalCnt("TBL_EVENT"));
    }

    @Test
    public void job6BatchSendsStoredEventsAtThresholdAndEmptiesTable() throws Exception {
        String user = certify(app);
        APMS apms = APMS.getInstance(activity);
        apms.setImmediatelySender(false);
        // With a threshold of two, b1 is stored and b2 sends both events.
        apms.setSenderDataCount(2);
        apms.setEvent("b1");
        assertEquals(1, APMSDB.getInstance(app).selectRowTotalCnt("TBL_EVENT"));
        settle(300);
        // After 300 ms with one stored row, nothing has gone out.
        assertTrue("nothing sent below the threshold", kept(user, "event.m").isEmpty());
        apms.setEvent("b2");
        assertTrue(await(() -> !keptQuiet(user, "event.m").isEmpty(), 20000));
        // Rows are removed only after the server's reply, hence a second wait.
        assertTrue(await(() -> APMSDB.getInstance(app).selectRowTotalCnt("TBL_EVENT") == 0, 5000));
        List<String> events = kept(user, "event.m");
        assertEquals(1, events.size());
        // Both events arrive in one request.
        assertTrue(events.get(0), events.get(0).contains("\"b1\"") && events.get(0).contains("\"b2\""));
    }

    @Test
    public void job9LoginAndLogoutReachTheServer() throws Exception {
        String user = certify(app);
        final AtomicReference<String> in = new AtomicReference<>(), out = new AtomicReference<>();
        // The callback records the result code, and "000" is the success code.
        new LoginPms(app).request("cust-42", null, new APIManager.APICallback() {
            @Override
            public void response(String c, JSONObject o) {
                in.set(c);
            }
        });
        assertTrue(await(() -> in.get() != null, 20000));
        assertEquals("000", in.get());
        List<String> logins = kept(user, "loginPms.m");
        assertEquals(1, logins.size());
        assertTrue(logins.get(0), logins.get(0).contains("\"custId\":\"cust-42\""));
        // A successful login stores the customer id, and the logout below resets it to "".
        assertEquals("cust-42", APMSUtil.getCustId(app));

        new LogoutPms(app).request(new APIManager.APICallback() {
            @Override
            public void response(String c, JSONObject o) {
                out.set(c);
            }
        });
        assertTrue(await(() -> out.get() != null, 20000));
        assertEquals("000", out.get());
        assertEquals(1, kept(user, "logoutPms.m").size());
        assertEquals("", APMSUtil.getCustId(app));
    }

    @Test
    public void job23AlarmSendsStoredVisitCartPurchase() throws Exception {
        String user = certify(app);
        APMS apms = APMS.getInstance(activity);
        apms.setImmediatelySender(false);
        // A threshold of 50 keeps the three records stored until the alarm sends them.
        apms.setSenderDataCount(50);
        apms.setVisit("v1");
        apms.setCart("c1", "2");
        apms.setPurchase("p1", "1", "1000");
        APMSDB db = APMSDB.getInstance(app);
        assertEquals(1, db.selectRowTotalCnt("TBL_VISIT"));
        assertEquals(1, db.selectRowTotalCnt("TBL_CART"));
        assertEquals(1, db.selectRowTotalCnt("TBL_PURCHASE"));

        // As SenderSeviceReceiver does on SENDER.START.
        Intent start = new Intent(app, DataSenderService.class).setAction("SENDER.START");
        // Starting the service registers the alarm receiver, and the broadcast below then fires it
        // as the alarm would.
        Robolectric.buildService(DataSenderService.class, start).create().startCommand(0, 1);
        // The alarm fires: its receiver was registered for APMS_ALARM.
        app.sendBroadcast(new Intent("APMS_ALARM"));

        assertTrue("visit.m", await(() -> !keptQuiet(user, "visit.m").isEmpty(), 20000));
        assertTrue("cart.m", await(() -> !keptQuiet(user, "cart.m").isEmpty(), 20000));
        assertTrue("purchase.m", await(() -> !keptQuiet(user, "purchase.m").isEmpty(), 20000));
        assertTrue(kept(user, "visit.m").get(0).contains("v1"));
        assertTrue(kept(user, "cart.m").get(0).contains("c1"));
        assertTrue(kept(user, "purchase.m").get(0).contains("p1"));
        // Rows in all three tables are deleted once each request is answered with "000".
        assertTrue("rows deleted on 000", await(() -> db.selectRowTotalCnt("TBL_VISIT") == 0
                && db.selectRowTotalCnt("TBL_CART") == 0 && db.selectRowTotalCnt("TBL_PURCHASE") == 0, 5000));
    }

    @Test
    public void job23DestroyedSenderLeavesNoAlarmReceiver() throws Exception {
        APMS.getInstance(activity);
        APMSUtil.setAppTrackFlag(app, "N");
        Robolectric.buildService(DataSenderService.class,
                new Intent(app, DataSenderService.class).setAction("SENDER.START")).create().startCommand(0, 1).destroy();
        // Whatever the sender registered for APMS_ALARM is gone once the service is destroyed.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("APMS_ALARM")).isEmpty());
    }
}
