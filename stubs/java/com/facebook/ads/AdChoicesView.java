/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not rebuilt here: only
 * the members the app calls. See stubs/README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain view in the place of the ad-choices badge. */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
