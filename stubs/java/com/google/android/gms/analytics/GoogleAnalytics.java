/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which is not rebuilt here: hits
 * are written to the log under the tag GoogleAnalytics. See stubs/README.md.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics _instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (_instance == null) _instance = new GoogleAnalytics();
        return _instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void setDryRun(boolean dryRun) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
