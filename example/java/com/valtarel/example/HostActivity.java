package com.valtarel.example;

import android.app.Activity;
import android.os.Bundle;

import com.valtarel.sdk.APMS;
import com.valtarel.sdk.TAS;
import com.valtarel.sdk.api.request.DeviceCert;
import com.valtarel.sdk.common.util.APMSUtil;

import org.json.JSONObject;

/**
 * The host app's part: one screen that calls the SDK the way an app does, and prints each call.
 * The facades (APMS, TAS) hand the host no callback; DeviceCert, the SDK's own certification
 * entry, does, so the certification result is printed from its callback.
 */
public class HostActivity extends Activity {

    static void say(String line) {
        System.out.println("[host] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final APMS apms = APMS.getInstance(this);
        say("APMS.getInstance(this) -> " + (apms == null ? "null" : "the APMS instance"));

        apms.setCustId("demo-user");
        say("APMS.setCustId(\"demo-user\") -> getCustId() = \"" + apms.getCustId() + "\"");

        // Immediate mode: setEvent posts event.m at once instead of storing it for the batch sender.
        apms.setImmediatelySender(true);
        say("APMS.setImmediatelySender(true) -> done");

        // Certify the device first, as the SDK does before any other call; go on from its callback.
        say("new DeviceCert(this).request(null, callback) ...");
        new DeviceCert(this).request(null, (code, json) -> {
            say("DeviceCert -> callback " + code + " " + (json == null ? "" : json.optString("msg"))
                    + ", licence answered \"" + (json == null ? "" : json.optString("license"))
                    + "\", stored licence flag \"" + APMSUtil.getLicenseFlag(this) + "\"");
            afterCertification(apms);
        });
    }

    /** The facade calls: they give the host no callback, the SDK's own log lines ([sdk]) show each result. */
    private void afterCertification(APMS apms) {
        say("APMS.startSession() ...");
        apms.startSession();

        say("APMS.setEvent(\"evt-1\") ...");
        apms.setEvent("evt-1");

        say("TAS.getInstance(this) ... (sends ssStart)");
        TAS tas = TAS.getInstance(this);

        say("TAS.identifyUser(\"demo-user\", {\"grade\":\"gold\"}) ...");
        try {
            tas.identifyUser("demo-user", new JSONObject().put("grade", "gold"));
        } catch (Exception e) {
            say("TAS.identifyUser threw " + e);
        }

        say("TAS.logPageViewEvent(\"home\") ...");
        tas.logPageViewEvent("home");
        say("all calls made");
    }
}
