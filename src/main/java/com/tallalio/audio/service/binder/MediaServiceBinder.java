/*
 * Carries the running MediaService to a bound client, which reads it back through getMediaService
 * after binding.
 */
package com.tallalio.audio.service.binder;

import android.os.Binder;

import com.tallalio.audio.service.MediaService;

public class MediaServiceBinder extends Binder {
    private final MediaService mediaService;

    public MediaServiceBinder(MediaService mediaService) {
        this.mediaService = mediaService;
    }

    public MediaService getMediaService() {
        return this.mediaService;
    }
}
