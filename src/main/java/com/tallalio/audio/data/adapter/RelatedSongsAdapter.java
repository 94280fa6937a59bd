/*
 * Configures the shared song list for related songs, reusing the ad-bearing title header with the
 * related-songs text. Reaching the end of this list triggers no loading.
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

public class RelatedSongsAdapter extends SongAdapter {

    private Activity _activity;
    private Context _context;

    public RelatedSongsAdapter(Context context, Activity activity) {
        _context = context;
        _activity = activity;
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        // Built the same way as the popular-songs header, differing only in the title string.
        TitleView titleView = new TitleView(Utils.inflate(_context, R.layout.view_ad_title, parent, false));
        titleView.setAd(_context, _activity);
        titleView.setModel(_context.getString(R.string.related_songs));
        return titleView;
    }

    @Override
    public boolean showHeader() {
        return true;
    }

    @Override
    public int getViewType() {
        return ViewTypes.SONG_VIEW;
    }

    /**
     * Left empty, so the end of the related list loads nothing further.
     */
    @Override
    public void lastElementShown(int offset) {

    }
}
