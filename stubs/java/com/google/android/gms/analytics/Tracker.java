/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which is not rebuilt here: hits
 * are written to the log under the tag GoogleAnalytics. See stubs/README.md.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    static final String TAG = "GoogleAnalytics";

    private final String _trackingId;

    Tracker(String trackingId) {
        _trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, _trackingId + " " + hit);
    }
}
