/*
 * Robolectric tests of PushReceiver.onReceive against the quiet-hours window stored through
 * DataKeyUtil. Each test resets the singletons and sets noti_flag to Y, then hands the receiver
 * the broadcast in which MQTTService wraps a text push as JSON. The results are read from three
 * places: the message table of APMSDB, the com.valtarel.sdk.push broadcasts recorded by the shadow
 * context, and the notifications posted to the shadow NotificationManager.
 */
package com.valtarel.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.push.mqtt.MQTTService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // Every test runs with notifications enabled, so a push that is held back can only be due
        // to the quiet hours.
        DataKeyUtil.setDBKey(context, "noti_flag", "Y");
    }

    /** Quiet hours from now+fromMin to now+toMin, as HHmm (they may wrap past midnight). */
    private void quietHours(int fromMin, int toMin) {
        // Times use the default time zone; at 23:30, offsets of +60 and +120 minutes are stored as
        // 0030 and 0130, a window past midnight.
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
        long now = System.currentTimeMillis();
        DataKeyUtil.setDBKey(context, "etq_start", hhmm.format(new Date(now + fromMin * 60000L)));
        DataKeyUtil.setDBKey(context, "etq_end", hhmm.format(new Date(now + toMin * 60000L)));
    }

    /** A text push as MQTTService broadcasts it. */
    private static Intent push() {
        return new Intent(MQTTService.INTENT_RECEIVED_MSG).putExtra(MQTTService.KEY_MSG,
                "{\"i\":\"m1\",\"notiTitle\":\"T\",\"notiMsg\":\"hello\",\"t\":\"T\"}");
    }

    /**
     * Keeps only the receiver's own outgoing broadcasts, not other intents the shadow context
     * recorded.
     */
    private List<Intent> pushBroadcasts() {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> "com.valtarel.sdk.push".equals(i.getAction())).collect(Collectors.toList());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void pushOutsideQuietHoursIsStoredOnceBroadcastAndNotified() {
        // The window starts an hour from now, so the current time falls outside it.
        quietHours(60, 120);

        new PushReceiver().onReceive(context, push());
        // A second push with the same id "m1" must add no row, broadcast or notification.
        new PushReceiver().onReceive(context, push());

        assertNotNull(APMSDB.getInstance(context).selectMsgWhereMsgId("m1"));
        assertEquals(1, APMSDB.getInstance(context).selectRowTotalCnt("TBL_MSG"));
        assertEquals(1, pushBroadcasts().size());
        assertEquals("hello", pushBroadcasts().get(0).getStringExtra("notiMsg"));
        assertEquals(1, notifications().size());
        assertEquals("hello", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithNoQuietHoursStoredIsDelivered() {
        // Neither etq_start nor etq_end is set here, and a missing window must not block delivery.
        new PushReceiver().onReceive(context, push());

        assertNotNull(APMSDB.getInstance(context).selectMsgWhereMsgId("m1"));
        assertEquals(1, pushBroadcasts().size());
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushInQuietHoursIsHeldBack() {
        // The window runs from an hour ago to an hour ahead, so it covers now; at 10:00 it is
        // stored as 0900 to 1100.
        quietHours(-60, 60);

        new PushReceiver().onReceive(context, push());

        // A push that is held back is not stored either, not merely left unannounced.
        assertNull(APMSDB.getInstance(context).selectMsgWhereMsgId("m1"));
        assertTrue(pushBroadcasts().isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
