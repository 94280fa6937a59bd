/*
 * A row holder that fills its ripple panel with a native ad each time it is bound. The context and
 * activity come from setAd, which has to be called before setModel, because binding hands the
 * stored activity to a new AdManager.
 */
package com.tallalio.audio.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tallalio.audio.R;
import com.tallalio.audio.classes.AdManager;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.ripple.RipplePanel;

/**
 * Native ad view holder
 */
public class NativeAdView extends BaseViewHolder<SongModel> {
    private RipplePanel _native;
    private Activity activity;
    private Context context;

    /**
     * @param itemView View of holder
     */
    public NativeAdView(View itemView) {
        super(itemView);
        init(itemView);
    }

    private void init(View itemView) {
        _native = Utils.getView(itemView, R.id._native, RipplePanel.class);
    }

    public void setAd(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void setModel(SongModel model) {
        super.setModel(model);
        // A new AdManager is created and asked for an ad on every bind, so a recycled holder
        // requests again rather than reusing its previous manager.
        AdManager adManager = new AdManager(activity, "native");
        adManager.setRipplePanel(_native);
        adManager.getAd();
    }
}
