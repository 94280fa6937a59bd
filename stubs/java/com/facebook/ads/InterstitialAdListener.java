/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not rebuilt here: only
 * the members the app calls. See stubs/README.md.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
