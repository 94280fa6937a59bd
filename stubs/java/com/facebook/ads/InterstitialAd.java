/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not rebuilt here: only
 * the members the app calls. See stubs/README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd extends LoadableAd {

    private InterstitialAdListener _listener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        _listener = listener;
    }

    @Override
    AdListener listener() {
        return _listener;
    }

    public boolean show() {
        Log.i("InterstitialAd", "show " + placementId);
        return true;
    }
}
