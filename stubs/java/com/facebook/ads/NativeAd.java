/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not rebuilt here: only
 * the members the app calls. See stubs/README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class NativeAd extends LoadableAd {

    private AdListener _listener;

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    @Override
    AdListener listener() {
        return _listener;
    }

    public String getAdTitle() {
        // In this stub the ad text is made from the placement id; in the real SDK it comes from
        // the loaded ad.
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "About " + placementId;
    }

    public String getAdSocialContext() {
        return "Liked by the friends of " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image(placementId + "-icon");
    }

    public Image getAdCoverImage() {
        return new Image(placementId + "-cover");
    }

    public Image getAdChoicesIcon() {
        return new Image(placementId + "-choices");
    }

    /**
     * This stub only logs here. The real SDK attaches click and impression handling to the view.
     */
    public void registerViewForInteraction(View view) {
        Log.i("NativeAd", "registerViewForInteraction " + placementId);
    }

    /** Leaves the view as it is. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public static class Image {

        private final String _name;

        Image(String name) {
            _name = name;
        }

        public String getUrl() {
            return "http://api.tunebox.example/picture/" + _name + ".png";
        }
    }
}
