/*
 * A RelativeLayout that inflates its own layout, creates a NativeAd and starts loading it as soon
 * as any constructor runs. Every constructor goes through init, so a network ad request begins
 * when the view is created. When the ad loads, the view fills in the title, body and
 * call-to-action texts, rebuilds the AdChoices badge, loads the icon with Picasso, registers
 * itself for interaction and becomes visible. A failed load hides it.
 */
package com.tallalio.audio.view.facebook;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.tallalio.audio.R;
import com.tallalio.audio.generic.helper.Utils;
import com.rey.material.widget.Button;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class FbNativeView extends RelativeLayout
{
    private CircleImageView _picture;
    private TextView _title;
    private TextView _channel;
    private RelativeLayout _adChoicesContainer;
    private Button _download;

    private NativeAd _nativeAd;

    public FbNativeView(Context context)
    {
        super(context);

        init();
    }

    public FbNativeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public FbNativeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * The four-argument super constructor exists only from API 21, so older devices must use one
     * of the other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FbNativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init()
    {
        Utils.inflate(LayoutInflater.from(getContext()), R.layout.view_fb_native, this);

        _picture = Utils.getView(this, R.id._picture, CircleImageView.class);

        _title = Utils.getView(this, R.id._title, TextView.class);

        _channel = Utils.getView(this, R.id._channel, TextView.class);

        _adChoicesContainer = Utils.getView(this, R.id._adChoicesContainer, RelativeLayout.class);

        _download = Utils.getView(this, R.id._download, Button.class);

        // One NativeAd belongs to each view, and the listener below compares callbacks against
        // this field.
        _nativeAd = new NativeAd(getContext(), "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");

        _nativeAd.setAdListener(new AdListener()
        {
            @Override
            public void onError(Ad ad, AdError error)
            {
                // Hides the whole view on a failed load, and nothing here retries the request.
                setVisibility(GONE);
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Ignores callbacks for any ad other than the one this view created.
                if (ad != _nativeAd)
                {
                    return;
                }

                _title.setText(_nativeAd.getAdTitle());

                _channel.setText(_nativeAd.getAdBody());

                _download.setText(_nativeAd.getAdCallToAction());

                // Clears any earlier badge so a repeated onAdLoaded does not stack AdChoices
                // views.
                _adChoicesContainer.removeAllViews();

                AdChoicesView adChoicesView = new AdChoicesView(getContext(), _nativeAd, true);

                _adChoicesContainer.addView(adChoicesView, 0);

                // The icon URL comes from the loaded ad. It fades in on success, and a failed load
                // is ignored.
                Picasso.with(getContext()).load(Uri.parse(_nativeAd.getAdIcon().getUrl())).fit().centerCrop().into(_picture, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        _picture.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
                    }

                    @Override
                    public void onError()
                    {

                    }
                });

                // Registered after every field is filled in, with the whole view passed as the
                // interactive area.
                _nativeAd.registerViewForInteraction(FbNativeView.this);

                // Visibility is set last, so the view appears only with its content in place.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }
        });

        // Started only after the listener is attached, so the load results reach the handlers
        // above.
        _nativeAd.loadAd();
    }
}
