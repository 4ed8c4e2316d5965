// Stand-in for Google's class of the same name: Google's push service needs Google's servers and
// Play services on the device, which can't be had here. An upstream message is written as one log
// line (tag "FirebaseMessaging") that a run can read.
package com.google.firebase.messaging;

import android.util.Log;

import org.json.JSONObject;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void send(RemoteMessage message) {
        Log.i("FirebaseMessaging", "send to=" + message.to + " message_id=" + message.messageId
                + " message_type=" + message.messageType + " ttl=" + message.ttl
                + " data=" + new JSONObject(message.data));
    }
}
