/*
 * RecyclerView adapter for a song list with an optional header row and, in plain song lists, a
 * native ad row. Subclasses decide the header, the row type and the end-of-list action. When a
 * header is shown, adapter positions are one ahead of collection indexes. setCollection and
 * appendCollection clear the loading flag and redraw every row. The loaded and loading flags
 * decide when lastElementShown may be called.
 */
package com.tallalio.audio.data.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.constants.ViewTypes;
import com.tallalio.audio.data.interfaces.ICollectionContainer;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;
import com.tallalio.audio.view.DownloadedSongView;
import com.tallalio.audio.view.DraggableDownloadedSongView;
import com.tallalio.audio.view.NativeAdView;
import com.tallalio.audio.view.SongView;

import java.util.ArrayList;
import java.util.List;

public abstract class SongAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ICollectionContainer<SongModel> {
    public abstract BaseViewHolder getHeaderView(ViewGroup parent);

    public abstract boolean showHeader();

    public abstract int getViewType();

    public abstract void lastElementShown(int itemCount);

    /**
     * If either flag is true, onBindViewHolder does not call lastElementShown. setCollection and
     * appendCollection reset only the loading flag.
     */
    private boolean _loaded = false;
    private boolean _loading = false;

    private List<SongModel> _collection = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header when one is shown. Position 4 becomes the ad row only in
        // SONG_VIEW lists. For example, with a header and SONG_VIEW, position 0 maps to
        // HEADER_VIEW, position 4 to NATIVE_AD_VIEW and all others to SONG_VIEW. Other row types
        // never get an ad row.
        return showHeader() && position == 0 ? ViewTypes.HEADER_VIEW :
                getViewType() == ViewTypes.SONG_VIEW && position == 4 ? ViewTypes.NATIVE_AD_VIEW : getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder view = null;

        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                view = getHeaderView(parent);
                break;
            case ViewTypes.SONG_VIEW:
                view = new SongView(Utils.inflate(parent.getContext(), R.layout.view_song, parent, false));
                break;
            case ViewTypes.DOWNLOADED_SONG_VIEW:
                view = new DownloadedSongView(Utils.inflate(parent.getContext(), R.layout.view_downloaded_song, parent, false));
                break;
            case ViewTypes.DRAGGABLE_DOWNLOADED_SONG_VIEW:
                view = new DraggableDownloadedSongView(Utils.inflate(parent.getContext(), R.layout.view_draggable_downloaded_song, parent, false));
                break;
            // The ad row is inflated like the other rows and then given the parent's context, also
            // cast to Activity, to set up its ad.
            case ViewTypes.NATIVE_AD_VIEW:
                view = new NativeAdView(Utils.inflate(parent.getContext(), R.layout.view_native_ad, parent, false));
                ((NativeAdView)view).setAd(parent.getContext(), (Activity) parent.getContext());
                break;

        }

        return view;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The row kind is found from the holder class. Any other holder, which is the header here,
        // goes to onBindHeaderView. The ad row also receives the model at its position.
        if (holder instanceof SongView) {
            ((SongView) holder).setModel(getModel(position));
        } else if(holder instanceof DownloadedSongView){
            ((DownloadedSongView) holder).setModel(getModel(position));
        } else if(holder instanceof DraggableDownloadedSongView){
            ((DraggableDownloadedSongView) holder).setModel(getModel(position));
        } else if(holder instanceof NativeAdView){
            ((NativeAdView) holder).setModel(getModel(position));
        } else {
            onBindHeaderView(holder);
        }

        // This fires only while neither flag is set and the bound position is the last row. For
        // example, 10 songs under a header fire at position 10. Calling setLoading(true) or
        // setLoaded(true) stops repeat calls.
        if (getCollection() != null && getCollection().size() > 0 && getItemCount() - 1 == position && !isLoading() && !isLoaded()) {
            lastElementShown(getCollection().size());
        }
    }

    /**
     * Turns an adapter position into a collection index by subtracting one when a header is shown,
     * so position 1 reads index 0.
     */
    protected SongModel getModel(int position){
        return getCollection().get(showHeader() ? position - 1 : position);
    }

    /**
     * Does nothing here; subclasses override it to refresh the header when it is rebound.
     */
    protected void onBindHeaderView(BaseViewHolder holder){

    }

    @Override
    public int getItemCount() {
        // A null collection gives 0 rows even when a header is shown. Otherwise the count is the
        // songs plus one for the header, so 10 songs give 11 rows.
        return getCollection() == null ? 0 : getCollection().size() + (showHeader() ? 1 : 0);
    }

    @Override
    public void setCollection(List<SongModel> _collection) {
        // Keeps the given list itself, not a copy, so later appendCollection calls add to the
        // caller's list.
        this._collection = _collection;
        setLoading(false);
        this.notifyDataSetChanged();
    }

    @Override
    public void appendCollection(List<SongModel> collection) {
        // Adds the given items to the end of the current list in place, then clears loading and
        // redraws all rows.
        this._collection.addAll(collection);
        setLoading(false);
        this.notifyDataSetChanged();
    }

    @Override
    public synchronized List<SongModel> getCollection() {
        return this._collection;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public boolean isLoading() {
        return _loading;
    }

    public void setLoaded(boolean _loaded) {
        this._loaded = _loaded;
    }

    public void setLoading(boolean _loading) {
        this._loading = _loading;
    }
}
