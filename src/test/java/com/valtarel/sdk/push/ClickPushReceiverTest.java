/*
 * Checks that a notification click handled by ClickPushReceiver stores the message id from the "i"
 * extra under push_msg_id. It must then send exactly one broadcast with the notification action,
 * limited to the app's own package and carrying the push extras.
 */
package com.valtarel.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.DataKeyUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickPushReceiverTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void clickStoresTheMessageIdAndForwardsThePushToTheAppsReceiver() {
        Application context = RuntimeEnvironment.getApplication();
        // The notification's content intent carries the push extras.
        Intent click = new Intent(context, ClickPushReceiver.class)
                .putExtra("i", "m1").putExtra("notiTitle", "T").putExtra("notiMsg", "hello").putExtra("t", "T");

        // onReceive is called directly with the click intent, so no system delivery is involved.
        new ClickPushReceiver().onReceive(context, click);

        assertEquals("m1", DataKeyUtil.getDBKey(context, "push_msg_id"));
        // Robolectric records each broadcast the application sent, which lets the test count them.
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.valtarel.sdk.notification", sent.get(0).getAction()); // noti_receiver
        // Setting the package limits delivery to receivers in the host app.
        assertEquals(context.getPackageName(), sent.get(0).getPackage());
        assertEquals("hello", sent.get(0).getStringExtra("notiMsg"));
    }
}
