// Stand-in for Google's class of the same name: Google's push service needs Google's servers and
// Play services on the device, which can't be had here. The token is made once and kept in memory
// for the process; once FirebaseInstanceIdService has given a Context, it is also read from and
// kept in the app's SharedPreferences file "stub_gms", so it lasts for the install.
package com.google.firebase.iid;

import android.content.Context;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    // Set by FirebaseInstanceIdService, the one part of Firebase that Android gives a Context.
    static volatile Context context;

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context con = context;
        if (token == null && con != null) {
            token = con.getSharedPreferences("stub_gms", Context.MODE_PRIVATE).getString("fcm_token", null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        if (con != null) {
            con.getSharedPreferences("stub_gms", Context.MODE_PRIVATE).edit().putString("fcm_token", token).commit();
        }
        return token;
    }
}
