/*
 * Maps the active connection to one of three ints. getConnectivityStatus asks ConnectivityManager
 * for the active network and returns TYPE_WIFI or TYPE_MOBILE by its type, otherwise
 * TYPE_NOT_CONNECTED.
 */
package com.tallalio.audio.generic.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is wifi, mobile, or missing.
 */
public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;
        }

        // Reached with no active network and also for any other network type, such as ethernet,
        // which therefore counts as not connected.
        return TYPE_NOT_CONNECTED;
    }
}
