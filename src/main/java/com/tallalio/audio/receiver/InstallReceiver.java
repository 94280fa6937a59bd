/*
 * Logs the data URI of the received intent, or "Empty" when there is none, then passes the same
 * context and intent to the analytics library's CampaignTrackingReceiver so it can handle the
 * campaign data.
 */
package com.tallalio.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        Log.i(getClass().getName(), data != null ? data.toString() : "Empty");
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
