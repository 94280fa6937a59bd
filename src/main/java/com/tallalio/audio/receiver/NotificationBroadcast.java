/*
 * Relays every broadcast it receives to MediaService as a start command with the same action,
 * which then reaches onStartCommand there. ComponentName returns the full class name.
 */
package com.tallalio.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalio.audio.service.MediaService;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MediaService.class);
        service.setAction(intent.getAction());
        context.startService(service);
    }

    public String  ComponentName() {
        return getClass().getName();
    }
}
