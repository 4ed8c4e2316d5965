package com.valtarel.sdk.push.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestartReceiverTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void bootStartsMqttServiceOnlyWhenThePrivateFlagIsY() {
        Application context = RuntimeEnvironment.getApplication();
        // mqtt_flag is "Y" in apms.properties; deviceCert stores the server's private flag.
        DataKeyUtil.setDBKey(context, "private_flag", "Y");
        new RestartReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(MQTTService.class.getName(), started.getComponent().getClassName());
        assertEquals("MQTT.START", started.getAction());

        DataKeyUtil.setDBKey(context, "private_flag", "N");
        new RestartReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(context).getNextStartedService());
    }
}
