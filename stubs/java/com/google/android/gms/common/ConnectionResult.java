// Stand-in for Google's class of the same name: Google's push service needs Google's servers and
// Play services on the device, which can't be had here.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
