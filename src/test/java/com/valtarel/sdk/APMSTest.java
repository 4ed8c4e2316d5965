/*
 * Robolectric tests that drive the APMS facade and its helpers against the SDK's real database,
 * key store and Volley queue. Each test first drops the static singletons, so APMS, the databases
 * and the queue are rebuilt on this test's application context. Settings are checked through the
 * key store the SDK writes to. Network state is set through Robolectric's connectivity shadow, and
 * outgoing requests are caught on the queue before they leave.
 */
package com.valtarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valtarel.sdk.api.QueueManager;
import com.valtarel.sdk.api.request.DeviceCert;
import com.valtarel.sdk.bean.Msg;
import com.valtarel.sdk.common.security.SA2Dec;
import com.valtarel.sdk.common.util.APMSPopupUtil;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class APMSTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Must run before getApplication and any getInstance call; otherwise a singleton built in
        // an earlier test would keep that test's context and data.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a setting back from the store the SDK persists it in, so the asserts see what was
     * actually saved.
     */
    private String key(String name) {
        return DataKeyUtil.getDBKey(context, name);
    }

    @Test
    public void startWritesDefaultsAndTokenAndClearResets() {
        APMS apms = APMS.getInstance(context);
        // Runs the tasks queued on the main looper, so the work begun by getInstance has finished
        // before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Seven stored defaults are joined with "|" so one assert checks them all, for example
        // sender_time "60", sender_count "50" and max_user_msg_id "-1".
        assertEquals("Y|Y|Y|N|60|50|-1", key("ring_flag") + "|" + key("vibe_flag") + "|" + key("alert_flag")
                + "|" + key("immediately_sender") + "|" + key("sender_time") + "|" + key("sender_count")
                + "|" + key("max_user_msg_id"));
        assertFalse(APMSUtil.getGCMToken(context).isEmpty());

        // After clear the device counts as not yet certified, and the next getInstance builds a
        // new object instead of returning the old one.
        assertTrue(APMS.clear());
        assertEquals("devicecert_pending", APMSUtil.getDeviceCertStatus(context));
        assertNotSame(apms, APMS.getInstance(context));
    }

    @Test
    public void changedCustIdWipesTheMessagesAtDeviceCert() throws Exception {
        APMS apms = APMS.getInstance(context);
        apms.setCustId("alice");
        assertEquals("alice", apms.getCustId());
        // The last successful deviceCert was alice's; the device is offline, so no server answers.
        DataKeyUtil.setDBKey(context, "logined_cust_id", "alice");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile report disconnected, so deviceCert gets no server reply; the test
        // shows the customer check still runs on that path.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        Msg msg = new Msg();
        msg.msgId = "m1";
        msg.delYn = "N";
        APMSDB.getInstance(context).insertMsg(msg);

        // Same customer as logined_cust_id, so m1 is kept.
        runDeviceCert();
        assertNotNull(apms.selectMsgWhereMsgId("m1"));

        apms.setCustId("bob");
        // bob differs from the stored alice, so this deviceCert deletes the stored messages
        // although no server answered.
        runDeviceCert();
        assertNull(apms.selectMsgWhereMsgId("m1"));
    }

    /**
     * Waits up to ten seconds for the callback. Any result code counts, and a callback that never
     * comes fails the test.
     */
    private void runDeviceCert() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new DeviceCert(context).request(null, (code, json) -> done.countDown());
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void preferencesAndSenderSettingsAreStoredAsReadAndSurviveARestart() {
        APMS apms = APMS.getInstance(context);
        apms.setRingMode(false);
        apms.setVibeMode(false);
        apms.setPopupNoti(false);
        apms.setIsPopupActivity(true);
        apms.setNotiOrPopup(true);
        apms.setImmediatelySender(true);
        apms.setSenderTime(120);
        apms.setSenderDataCount(20);

        // Dropping the instance and building a new one acts as an app restart. The asserts below
        // show the new instance keeps the stored values rather than the defaults seen in the first
        // test.
        APMS.clear();
        APMS.getInstance(context);

        assertEquals("N|N|N|Y|120|20", key("ring_flag") + "|" + key("vibe_flag") + "|" + key("alert_flag")
                + "|" + key("immediately_sender") + "|" + key("sender_time") + "|" + key("sender_count"));
        // The popup choices are read back through APMSUtil from the same store.
        assertTrue(APMSUtil.getPopupActivity(context));
        assertTrue(APMSUtil.getNotiOrPopup(context));
    }

    @Test
    public void batchedEventsAreStoredAndTheThresholdRequestCarriesThem() throws Exception {
        APMS apms = APMS.getInstance(context);
        // With a threshold of two, the first event is only stored and the second triggers one
        // batched request.
        apms.setSenderDataCount(2);
        // What a completed deviceCert leaves behind, so the request is built and queued.
        APMSUtil.setDeviceCertStatus(context, "devicecert_complete");
        APMSUtil.setAppUserId(context, "user-1");
        // This is the key the inner data layer is encrypted with, as decrypted below.
        APMSUtil.setEncKey(context, "enc-key-12345678");
        List<Request<?>> queued = new ArrayList<>();
        // Each queued request is recorded and cancelled at once, so its body can be read without
        // any network traffic.
        QueueManager.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
                request.cancel(); // never sent
            }
        });

        apms.setEvent("e1");
        assertEquals(1, APMSDB.getInstance(context).selectRowTotalCnt("TBL_EVENT"));
        // One stored row is still below the threshold of two, so nothing is queued.
        assertTrue(queued.isEmpty());

        apms.setEvent("e2");
        // The second event reaches the threshold, and exactly one request carries both events.
        assertEquals(1, queued.size());
        // The form body "d=<encrypted>&", as the server decrypts it.
        String d = new String(queued.get(0).getBody(), "UTF-8").replaceAll("^d=|&$", "");
        // The body has two layers. The outer JSON is decrypted with the fixed key string and holds
        // the user id plus a data field, which is decrypted again with the key set above.
        JSONObject outer = new JSONObject(SA2Dec.decrypt(URLDecoder.decode(d, "UTF-8"), "YOUR_DEFAULT_ENC_KEY"));
        assertEquals("user-1", outer.getString("id"));
        JSONArray params = new JSONObject(SA2Dec.decrypt(outer.getString("data"), "enc-key-12345678"))
                .getJSONArray("params");
        // Event ids go into a set, so the check does not depend on the order in which the rows
        // were read.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < params.length(); i++) {
            ids.add(params.getJSONObject(i).getString("evtId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("e1", "e2")), ids);
        // Deleted only on the server's "000".
        assertEquals(2, APMSDB.getInstance(context).selectRowTotalCnt("TBL_EVENT"));
    }

    @Test
    public void messageBoxCountsReadMarksExpiryAndEmptyGroups() {
        APMS apms = APMS.getInstance(context);
        APMSDB db = APMSDB.getInstance(context);
        // The three G1 messages expire far in the future and the G2 message carries a past expiry,
        // which drives the expiry count further down.
        insert(db, "1", "m1", "G1", "29991231235959");
        insert(db, "2", "m2", "G1", "29991231235959");
        insert(db, "3", "m3", "G1", "29991231235959");
        insert(db, "4", "m4", "G2", "20000101000000");
        // All four messages start unread, and the group's count comes back as the string "3".
        assertEquals(4, apms.selectNewMsgCnt());
        assertEquals("3", apms.selectMsGrp("G1").newMsgCnt);

        // Marks user messages 1 and 2 in G1 as read and returns the number of rows changed.
        assertEquals(2, apms.updateReadMsg("G1", "1", "2"));
        apms.updateReadMsgWhereMsgId("m3");
        apms.updateReadMsgWhereUserMsgId("4");
        // With m3 and user message 4 also read, no unread message is left.
        assertEquals(0, apms.selectNewMsgCnt());

        apms.deleteUserMsgId("1");
        apms.deleteMsgId("m2");
        assertNull(apms.selectMsgWhereUserMsgId("1"));
        assertNull(apms.selectMsgWhereMsgId("m2"));
        // After the two deletions only m3 remains in G1, and page one at ten per page holds m3 and
        // m4.
        assertEquals(1, count(apms.selectMsgList("G1")));
        assertEquals(2, count(apms.selectMsgList(1, 10)));

        // Only m4 carries the past expiry, so exactly one row is removed.
        assertEquals(1, apms.deleteExpireMsg());
        // G2 lost its only message, so it is dropped as empty and G1 is the one group left.
        apms.deleteEmptyMsgGrp();
        assertEquals(1, count(apms.selectMsgGrpList()));
        assertNull(apms.selectMsGrp("G2"));

        ContentValues name = new ContentValues();
        name.put("MSG_GRP_NM", "renamed");
        apms.updateMsgGrp("G1", name);
        assertEquals("renamed", apms.selectMsGrp("G1").msgGrpNm);
        assertEquals(4, apms.deleteMsgGrp("G1"));
        // A new group G3 is created, so deleteAll is checked against both a message and a group.
        insert(db, "5", "m5", "G3", "29991231235959");
        apms.deleteAll();
        assertEquals(0, count(apms.selectMsgList(1, 10)) + count(apms.selectMsgGrpList()));
    }

    /**
     * Does nothing; instances are compared only by identity.
     */
    private static class Listener implements APMSPopupUtil.btnEventListener {
        @Override public void onClick() { }
    }

    @Test
    public void popupUtilGivesBackItsListenersAndNoViewWhereNoneMatches() {
        APMSPopupUtil util = new APMSPopupUtil();
        Listener first = new Listener();
        Listener second = new Listener();
        util.setTextBottomBtnClickListener(first, second);
        util.setRichBottomBtnClickListener(second);
        // Index 1 gives back the second listener passed to the text setter; the rich setter's
        // single listener sits at index 0.
        assertSame(second, util.getTextBottomBtnClickListener(1));
        assertSame(second, util.getRichBottomBtnClickListener(0));

        LinearLayout layout = new LinearLayout(context);
        Button button = new Button(context);
        button.setTag("CloseButton");
        layout.addView(button);
        // The view is found through its tag, and a tag no child carries gives null.
        assertSame(button, util.getSerachView(layout, 6, "CloseButton"));
        assertNull(util.getSerachView(layout, 6, "OpenButton"));
    }

    /**
     * Creates the group with the first message of a code and otherwise updates that group's recent
     * message. The registration value ends with the user message id, so later ids sort later.
     */
    private static void insert(APMSDB db, String userMsgId, String msgId, String grp, String expire) {
        Msg msg = new Msg();
        msg.userMsgId = userMsgId;
        msg.msgId = msgId;
        msg.msgGrpCd = grp;
        msg.readYn = "N";
        msg.delYn = "N";
        msg.expireDate = expire;
        msg.regDate = "2026010100000" + userMsgId;
        db.insertMsg(msg);
        if (db.selectMsgGrp(grp) == null) {
            db.insertMsgGrp(msg);
        } else {
            db.updateRecentMsgGrp(msg);
        }
    }

    /**
     * Closes the cursor after counting, so no cursor stays open between steps.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void messageHtmlLinkTextWithDollarAndBackslashIsKept() {
        assertEquals("<a href=\"click://1\">$5 \\ off</a> end",
                APMSUtil.replaceLink("<a href=\"http://shop.example/a\">$5 \\ off</a> end"));
    }

    @Test
    public void noMobileRadioReadsAsNo3G() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no mobile network entry at all must read as false rather than fail.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(com.valtarel.sdk.common.util.PhoneState.get3GState(context));
    }
}
