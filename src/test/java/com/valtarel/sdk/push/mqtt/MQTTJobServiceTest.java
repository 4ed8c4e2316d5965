package com.valtarel.sdk.push.mqtt;

import static com.valtarel.sdk.push.mqtt.MQTTServiceTest.publish;
import static com.valtarel.sdk.api.ServerTestSupport.certify;
import static com.valtarel.sdk.push.mqtt.MqttTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 22: MQTTJobService is switched off (ServiceProvider.IS_JOBSERVICE_ON) but runs when the job
 * starts it: it connects with the device's appUserId and a push published to app_key arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTJobServiceTest {

    @Test
    public void startedJobServiceConnectsAndTakesAPush() throws Exception {
        TestSupport.resetSingletons();
        final Application ctx = RuntimeEnvironment.getApplication();
        certify(ctx);
        DataKeyUtil.setDBKey(ctx, "noti_flag", "Y");

        MQTTJobService service = Robolectric.buildService(MQTTJobService.class).create().get();
        service.onStartCommand(new Intent(ctx, MQTTJobService.class).setAction("MQTT.START"));
        try {
            final String msgId = "j-" + java.util.UUID.randomUUID();
            String payload = "{\"i\":\"" + msgId + "\",\"notiTitle\":\"T\",\"notiMsg\":\"job\",\"t\":\"T\"}";
            boolean arrived = false;
            // connect and subscribe run on Paho's threads: publish again until the push is stored
            for (int i = 0; i < 6 && !arrived; i++) {
                publish(payload);
                arrived = waitFor(3000, () -> APMSDB.getInstance(ctx).selectMsgWhereMsgId(msgId) != null);
            }
            assertTrue("push stored through MQTTJobService", arrived);
        } finally {
            service.onStopJob(null);
        }
    }
}
