/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which is not rebuilt here: hits
 * are written to the log under the tag GoogleAnalytics. See stubs/README.md.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Tracker.TAG, "referrer " + intent.getStringExtra("referrer"));
    }
}
