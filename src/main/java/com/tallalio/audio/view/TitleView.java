/*
 * Binds a section heading string into a row and hides the native ad panel on every bind. setAd
 * only stores the context and activity it is given.
 */
package com.tallalio.audio.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.tallalio.audio.R;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.ripple.RipplePanel;

public class TitleView extends BaseViewHolder<String>
{
    private TextView _title;
    private RipplePanel _native;

    private NativeExpressAdView _native_admob;
    private RelativeLayout _native_facebook;

    /**
     * Set only through setAd and not read anywhere in this class.
     */
    private Activity activity;
    private Context context;

    public TitleView(View itemView)
    {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView)
    {
        _title = Utils.getView(itemView, R.id._title, TextView.class);

        _native = Utils.getView(itemView, R.id._native, RipplePanel.class);
    }

    public void setAd(Context context, Activity activity)
    {
        this.context = context;

        this.activity = activity;
    }

    @Override
    public void setModel(String model)
    {
        super.setModel(model);

        _title.setText(model);

        // Runs on every bind, so a recycled holder never shows the panel whatever it displayed
        // before.
        _native.setVisibility(View.GONE);
    }
}
