/*
 * Fetches a list of ad providers from a server, keeps only the active ones, and tries them one at
 * a time until one of them loads a native or interstitial ad. getAd starts the flow, and its
 * success handler fills adManagerModels and then calls getChanger. getChanger picks the entry at
 * adActiveId, chooses a loader by adType and provider name, and advances the index. Each
 * provider's error callback calls getChanger again, so the list works as a fallback chain. When
 * the list runs out, or the fetch or parse fails, updateRipplePanel hides the panel. Native ads
 * are drawn into the ripple panel, so setRipplePanel must be called before getAd for them to
 * appear.
 */
package com.tallalio.audio.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tallalio.audio.R;
import com.tallalio.audio.data.model.AdManagerModel;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.ripple.RipplePanel;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    public String TAG = "AdManager";
    public Context context;
    public Activity activity;
    public String adType;
    public RipplePanel ripplePanel;

    /**
     * Delay in milliseconds that getTimer waits before giving up on the current provider.
     */
    public int adTimeout = 10000;
    /**
     * Set true only when a provider reports a loaded ad. updateRipplePanel and getTimer both read
     * it to decide whether to show the panel or keep trying.
     */
    public boolean adStatus = false;
    public String clientUrl;
    /**
     * Scratch fields that hold the last parsed response array and the item being read from it.
     */
    public JSONArray clientJsonArray;
    public JSONObject clientJsonObject;
    public AsyncHttpClient client;
    /**
     * Reused twice: as the scratch model while parsing items, and as the copy of the provider
     * currently being tried.
     */
    public AdManagerModel adManagerModel;
    public List<AdManagerModel> adManagerModels;
    /**
     * Index of the next provider to try in adManagerModels. It starts at 0, only ever increases
     * here, and is compared against the list size to detect that every provider has been tried.
     */
    public int adActiveId;

    /**
     * adType is matched with contains, so any value holding "native" (for example "native_big")
     * selects the native path. The native check runs first, so a value containing both words is
     * treated as native.
     */
    public AdManager(Activity activity, String adType) {
        this.activity = activity;
        this.adType = adType;
        // The application context is used for layout inflation and for the interstitial. The
        // activity is kept separately for the native ad constructor.
        this.context = activity.getApplicationContext();
        this.adManagerModels = new ArrayList<>();
        this.adActiveId = 0;
    }

    public void setRipplePanel(RipplePanel ripplePanel) {
        this.ripplePanel = ripplePanel;
    }

    /**
     * Clears the panel and shows it only if an ad has loaded; it is the common exit for every
     * failure path. It does nothing when no panel has been set.
     */
    public void updateRipplePanel() {
        if (ripplePanel != null) {
            ripplePanel.removeAllViews();
            if (adStatus) {
                ripplePanel.setVisibility(View.VISIBLE);
            } else {
                ripplePanel.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The request runs asynchronously, and all outcomes arrive in the handler callbacks below. The
     * query carries the device language and app version from Utils.
     */
    public void getAd() {
        clientUrl = "http://api.tunebox.example/new-ads/?language=" + Utils.language(context) + "&version=" + Utils.versionName(context);
        client = new AsyncHttpClient();
        client.get(clientUrl, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, clientUrl);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i(TAG, "Reklam dizisi alındı");
                    // A missing "items" key throws JSONException, which the catch below turns into
                    // a hidden panel.
                    clientJsonArray = response.getJSONArray("items");
                    if (clientJsonArray.length() > 0) {
                        Log.i(TAG, "Aktif reklam sayısı " + clientJsonArray.length());
                        // Every item must carry all five keys, because getString and getBoolean
                        // throw on a missing key. That aborts the loop and skips getChanger, even
                        // for models already added. Example: items [{facebook, adStatus true},
                        // {other, adStatus false}] leaves one model, and getChanger tries
                        // facebook.
                        for (int index = 0; index < clientJsonArray.length(); index++) {
                            clientJsonObject = clientJsonArray.getJSONObject(index);
                            // A new model is created per item, so entries in the list are never
                            // the same object.
                            adManagerModel = new AdManagerModel();
                            adManagerModel.setAdName(clientJsonObject.getString("adName"));
                            adManagerModel.setAdAccountId(clientJsonObject.getString("adAccountId"));
                            adManagerModel.setAdNativeId(clientJsonObject.getString("adNativeId"));
                            adManagerModel.setAdInterstitialId(clientJsonObject.getString("adInterstitialId"));
                            adManagerModel.setAdStatus(clientJsonObject.getBoolean("adStatus"));
                            if (adManagerModel.isAdStatus()) {
                                Log.i(TAG, adManagerModel.getAdName() + " reklamı aktif, listeye eklendi");
                                adManagerModels.add(adManagerModel);
                            } else {
                                Log.i(TAG, adManagerModel.getAdName() + " reklamı aktif değil, listeye eklenmedi");
                            }
                        }
                        if (adManagerModels.size() > 0) {
                            Log.i(TAG, "Reklam listesinde " + adManagerModels.size() + " reklam mevcut");
                            getChanger();
                        } else {
                            Log.i(TAG, "Reklam listesi boş");
                            updateRipplePanel();
                        }
                    } else {
                        Log.i(TAG, "Aktif reklam sayısı gösterim için yeterli değil");
                        updateRipplePanel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Reklam dizisi alınamadı");
                    updateRipplePanel();
                }
            }

            // The handler reports failures through two overloads, one with a raw string body and
            // one with a parsed JSON error body, and both end the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i(TAG, "Sunucu ile iletişim kurulamadı");
                updateRipplePanel();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(TAG, "Sunucu ile iletişim kurulamadı");
                updateRipplePanel();
            }
        });
    }

    /**
     * The entry is copied into a fresh model, so the loaders never receive the list element
     * itself. Example with two providers: the first fails, adActiveId becomes 1 and the second is
     * tried; the second fails, adActiveId becomes 2, 2 is not below the size of 2, and the panel
     * is hidden.
     */
    public void getChanger() {
        if (adManagerModels.size() > adActiveId) {
            Log.i(TAG, "Yeni reklam çağırılıyor");
            adManagerModel = new AdManagerModel();
            adManagerModel.setAdName(adManagerModels.get(adActiveId).getAdName());
            adManagerModel.setAdAccountId(adManagerModels.get(adActiveId).getAdAccountId());
            adManagerModel.setAdNativeId(adManagerModels.get(adActiveId).getAdNativeId());
            adManagerModel.setAdInterstitialId(adManagerModels.get(adActiveId).getAdInterstitialId());
            adManagerModel.setAdStatus(adManagerModels.get(adActiveId).isAdStatus());
            if (adType.contains("native")) {
                switch (adManagerModel.getAdName()) {
                    case "facebook":
                        getFacebookNative(adManagerModel);
                        break;
                    // An unknown provider name hides the panel and does not move on to the next
                    // entry, so the chain stops here.
                    default:
                        Log.i(TAG, "Native reklam firmasına uygun SDK bulunamadı");
                        updateRipplePanel();
                        break;
                }
            } else if (adType.contains("interstitial")) {
                switch (adManagerModel.getAdName()) {
                    case "facebook":
                        getFacebookInterstitial(adManagerModel);
                        break;
                    default:
                        Log.i(TAG, "Interstitial reklam firmasına uygun SDK bulunamadı");
                        updateRipplePanel();
                        break;
                }
            }
            // The index is advanced after the loader is started. If adType contains neither word,
            // nothing loads but the index still moves on.
            adActiveId++;
        } else {
            Log.i(TAG, "Tüm reklamlar denendi");
            updateRipplePanel();
        }
    }

    /**
     * After adTimeout milliseconds (10000 by default), moves to the next provider unless one has
     * loaded meanwhile. new Handler() binds to the calling thread's Looper, so this must be called
     * from a thread that has one.
     */
    public void getTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adStatus) {
                    getChanger();
                }
            }
        }, adTimeout);
    }

    /**
     * Params for a full-width row whose height wraps its content.
     */
    public LinearLayout.LayoutParams getNativeLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public NativeAd facebookNativeAd;
    public LayoutInflater facebookLayoutInflater;
    public RelativeLayout facebookNativeLayout;

    /**
     * Builds a native ad for the entry's native placement id and starts loading it. The listener
     * either renders the ad into ripplePanel or falls through to the next provider.
     */
    public void getFacebookNative(AdManagerModel adManagerModel) {
        Log.i(TAG, "Facebook native");
        facebookNativeAd = new NativeAd(activity, adManagerModel.getAdNativeId());
        facebookNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.i(TAG, "Facebook native şu nedenle yüklenemedi; " + error.getErrorMessage());
                // The flag is cleared before retrying so that a later failure path hides the
                // panel.
                adStatus = false;
                getChanger();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(TAG, "Facebook native yüklendi");
                // The flag is set before updateRipplePanel so the panel becomes visible rather than
                // gone.
                adStatus = true;
                updateRipplePanel();
                facebookLayoutInflater = LayoutInflater.from(context);
                // The ripple panel is passed as parent only to resolve layout params, with
                // attachToRoot false. The view is added explicitly after the panel is cleared.
                facebookNativeLayout = (RelativeLayout) facebookLayoutInflater.inflate(R.layout.view_native_ad_facebook_big, ripplePanel, false);
                ripplePanel.removeAllViews();
                ripplePanel.addView(facebookNativeLayout);
                ImageView nativeAdIcon = (ImageView) facebookNativeLayout.findViewById(R.id._picture);
                ImageView nativeAdChoicesIcon = (ImageView) facebookNativeLayout.findViewById(R.id._icon);
                ImageView nativeAdCover = (ImageView) facebookNativeLayout.findViewById(R.id._cover);
                TextView nativeAdTitle = (TextView) facebookNativeLayout.findViewById(R.id._title);
                TextView nativeAdSocialContext = (TextView) facebookNativeLayout.findViewById(R.id._channel);
                Button nativeAdCallToAction = (Button) facebookNativeLayout.findViewById(R.id._download);
                // The text views and images are filled from the loaded ad's title, social context,
                // call to action, icon, cover and choices icon.
                nativeAdSocialContext.setText(facebookNativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                nativeAdTitle.setText(facebookNativeAd.getAdTitle());
                NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), nativeAdIcon);
                NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdCoverImage(), nativeAdCover);
                NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdChoicesIcon(), nativeAdChoicesIcon);
                // The whole inflated card is registered, so the SDK tracks impressions and clicks
                // on all of it.
                facebookNativeAd.registerViewForInteraction(facebookNativeLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        facebookNativeAd.loadAd();
    }

    public InterstitialAd facebookInterstitialAd;

    /**
     * Builds an interstitial for the entry's interstitial id and shows it as soon as it loads. The
     * ripple panel is left untouched on success.
     */
    public void getFacebookInterstitial(AdManagerModel adManagerModel) {
        Log.i(TAG, "Facebook interstitial");
        facebookInterstitialAd = new InterstitialAd(context, adManagerModel.getAdInterstitialId());
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.i(TAG, "Facebook interstitial şu nedenle yüklenemedi; " + error.getErrorMessage());
                adStatus = false;
                getChanger();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(TAG, "Facebook interstitial yüklendi");
                adStatus = true;
                facebookInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        facebookInterstitialAd.loadAd();
    }
}
