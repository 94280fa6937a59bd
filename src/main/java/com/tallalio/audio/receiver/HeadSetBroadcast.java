/*
 * Pauses playback on a headset unplug. The receiver is a lazily made single instance. onReceive
 * ignores everything except a headset-plug broadcast whose state extra is 0, then pauses the
 * MediaPlayerWrapper held by MediaServiceConnector if it is playing or streaming.
 */
package com.tallalio.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;

/**
 * Pauses playback when the headset is unplugged; MediaService registers the one instance.
 */
public class HeadSetBroadcast extends BroadcastReceiver {

    private static HeadSetBroadcast _instance;

    public static HeadSetBroadcast getInstance() {
        if (_instance == null) _instance = new HeadSetBroadcast();
        return _instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // In the headset-plug broadcast, state 0 means unplugged and 1 plugged. A missing extra
        // reads as -1, so plugging in and malformed intents both return here.
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || intent.getIntExtra("state", -1) != 0) return;

        MediaPlayerWrapper wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        // A null wrapper is skipped, and players that are paused or in any other state are left
        // alone.
        if (wrapper != null && (wrapper.getStatus() == MediaPlayerStatus.PLAYING || wrapper.getStatus() == MediaPlayerStatus.STREAMING)) {
            wrapper.pause();
        }
    }
}
