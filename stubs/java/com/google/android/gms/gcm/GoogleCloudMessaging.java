// Stand-in for Google's class of the same name: Google's push service needs Google's servers and
// Play services on the device, which can't be had here. Registering asks the InstanceID stand-in
// for the senders' "GCM" token, so it is made once per install and kept.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return InstanceID.getInstance(context).getToken(TextUtils.join(",", senderIds), "GCM", null);
    }
}
