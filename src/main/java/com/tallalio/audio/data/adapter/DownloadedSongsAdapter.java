/*
 * Configures the shared song list for downloaded songs. It supplies a shuffle header labelled with
 * the downloaded-music string and its own row view type, and it does no paging.
 */
package com.tallalio.audio.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.constants.ViewTypes;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;
import com.tallalio.audio.view.ShuffleView;

public class DownloadedSongsAdapter extends SongAdapter {

    private Context _context;

    public DownloadedSongsAdapter(Context context) {
        _context = context;
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        // The header is inflated with the context given to the constructor rather than the
        // parent's context.
        ShuffleView shuffleView = new ShuffleView(Utils.inflate(_context, R.layout.view_shuffle, parent, false));
        shuffleView.setModel(_context.getString(R.string.downloaded_music));
        return shuffleView;
    }

    @Override
    public boolean showHeader() {
        return true;
    }

    @Override
    public int getViewType() {
        // This view type distinguishes this list's rows from the other SongAdapter subclasses.
        return ViewTypes.DOWNLOADED_SONG_VIEW;
    }

    /**
     * Left empty, so scrolling to the end of this list triggers no further loading.
     */
    @Override
    public void lastElementShown(int offset) {
    }
}
