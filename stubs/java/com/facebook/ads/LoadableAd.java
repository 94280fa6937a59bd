/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not rebuilt here: only
 * the members the app calls. See stubs/README.md.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Loading shared by the stand-in ads: the listener hears onAdLoaded on the main thread. */
abstract class LoadableAd implements Ad {

    protected final String placementId;

    LoadableAd(String placementId) {
        this.placementId = placementId;
    }

    abstract AdListener listener();

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) listener().onAdLoaded(LoadableAd.this);
            }
        });
    }
}
