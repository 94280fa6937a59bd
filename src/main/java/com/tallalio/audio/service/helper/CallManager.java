/*
 * Pauses playback when the phone rings or a call goes off-hook. As a phone-state listener it asks
 * the shared connector for the player wrapper and, if that wrapper is playing or streaming,
 * broadcasts the service's pause action through the stored context. build must run before
 * getInstance returns anything but null.
 */
package com.tallalio.audio.service.helper;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tallalio.audio.service.MediaService;
import com.tallalio.audio.service.enums.MediaPlayerStatus;

public class CallManager extends PhoneStateListener {
    private static CallManager _instance;

    private Context _context;

    private CallManager(Context context) {
        _context = context;
    }

    public static void build(Context context) {
        // Only the application context is kept, so the listener outlives any single screen; each
        // call replaces the previous instance.
        _instance = new CallManager(context.getApplicationContext());
    }

    public static CallManager getInstance() {
        return _instance;
    }

    public Context getContext() {
        return _context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // The wrapper stays null until the service binds; paused, stopped and error states
                // send no broadcast.
                if (MediaServiceConnector.getInstance().getMediaWrapper() != null && (
                        MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ||
                                MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.STREAMING)) {
                    getContext().sendBroadcast(new Intent(MediaService.ACTION_PAUSE));
                }
            }
        } catch (Exception ex) {
            // Any failure is only printed, so the superclass callback below still runs.
            ex.printStackTrace();
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
