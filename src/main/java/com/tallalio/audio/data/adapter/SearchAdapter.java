/*
 * Shows search results as a song list with a title header that carries an ad, and asks a listener
 * for more results when the end of the list is reached. The current SearchPackModel supplies the
 * key shown in the header and is passed to the listener. Because of that, setPack must run before
 * the header is created or bound. Song rows, the ad slot and the end-of-list check all come from
 * SongAdapter.
 */
package com.tallalio.audio.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.constants.ViewTypes;
import com.tallalio.audio.data.model.SearchPackModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;
import com.tallalio.audio.view.TitleView;

import java.util.ArrayList;

public class SearchAdapter extends SongAdapter {
    private Context _context;
    private Activity _activity;
    private AdapterListener _adapterListener;
    private SearchPackModel _pack;

    public interface AdapterListener {
        void onLastElementShown(SearchPackModel pack);
    }

    public SearchAdapter(Context context, Activity activity) {
        _context = context;
        _activity = activity;
    }


    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        // The header is inflated from the ad title layout and given the context and activity so it
        // can set up its ad before any text is bound.
        TitleView titleView = new TitleView(Utils.inflate(_context, R.layout.view_ad_title, parent, false));
        titleView.setAd(_context, _activity);
        // The header text is the search_results_for_key string formatted with the pack's key, so
        // _pack must already be set here.
        titleView.setModel(String.format(_context.getString(R.string.search_results_for_key), _pack.key));
        return titleView;
    }

    @Override
    protected void onBindHeaderView(BaseViewHolder baseViewHolder) {
        super.onBindHeaderView(baseViewHolder);
        ((TitleView)baseViewHolder).setModel(String.format(_context.getString(R.string.search_results_for_key), _pack.key));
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
     * itemCount is ignored because the pack alone tells the listener which search to continue.
     * When no listener is set, nothing happens.
     */
    @Override
    public void lastElementShown(int itemCount) {
        if(_adapterListener != null){
            _adapterListener.onLastElementShown(_pack);
        }
    }

    public void setPack(SearchPackModel _pack) {
        this._pack = _pack;
        // An empty page token marks a new search, so the old results are replaced with an empty
        // list. A nonempty token keeps them so the next page can be appended.
        if (this._pack.pageToken.equals("")) {
            setCollection(new ArrayList<SongModel>());
        }
    }

    public void setAdapterListener(AdapterListener listener){
        _adapterListener = listener;
    }
}
