/*
 * Configures the shared song list for popular songs. Its header is an ad-bearing title view that
 * receives both context and activity. Reaching the last row forwards the offset to an optional
 * AdapterListener.
 */
package com.tallalio.audio.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.constants.ViewTypes;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;
import com.tallalio.audio.view.TitleView;

public class PopularSongsAdapter extends SongAdapter {

    private Activity _activity;
    private Context _context;
    private AdapterListener _adapterListener;

    public PopularSongsAdapter(Context context, Activity activity) {
        _context = context;
        _activity = activity;
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        // Uses the ad title layout and hands setAd both the context and the activity before
        // setting the title text.
        TitleView titleView = new TitleView(Utils.inflate(_context, R.layout.view_ad_title, parent, false));
        titleView.setAd(_context, _activity);
        titleView.setModel(_context.getString(R.string.popular_music));
        return titleView;
    }

    @Override
    public boolean showHeader() {
        return true;
    }

    @Override
    public int getViewType() {
        // Shares its view type with RelatedSongsAdapter, since both use the same ad title header.
        return ViewTypes.SONG_VIEW;
    }

    @Override
    public void lastElementShown(int offset) {
        // Without a listener, reaching the end of the list has no effect.
        if(_adapterListener != null) {
            _adapterListener.onLastElementShown(offset);
        }
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        _adapterListener = adapterListener;
    }

    public interface AdapterListener {
        void onLastElementShown(int offset);
    }
}
