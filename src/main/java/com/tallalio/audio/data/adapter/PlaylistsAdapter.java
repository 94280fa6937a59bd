/*
 * Lists playlists below a fixed new-playlist row at position 0. Every adapter position is
 * therefore one more than its collection index, and the item count is one more than the collection
 * size.
 */
package com.tallalio.audio.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.constants.ViewTypes;
import com.tallalio.audio.data.interfaces.ICollectionContainer;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;
import com.tallalio.audio.view.NewPlaylistView;
import com.tallalio.audio.view.PlaylistView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ICollectionContainer<PlaylistModel> {

    private Context _context;
    private List<PlaylistModel> _collection = new ArrayList<>();

    public PlaylistsAdapter(Context context) {
        _context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The header type is the new-playlist row. onCreateViewHolder returns null for any type
        // other than these two.
        return position == 0 ? ViewTypes.HEADER_VIEW : ViewTypes.PLAYLIST_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled below.
        BaseViewHolder holder = null;

        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                NewPlaylistView view = new NewPlaylistView(Utils.inflate(_context, R.layout.view_new_playlist, parent, false));
                // The header's title is set once at creation, since onBindViewHolder never binds
                // it.
                view.setModel(_context.getString(R.string.playlists));
                holder = view;
                break;

            case ViewTypes.PLAYLIST_VIEW:
                holder = new PlaylistView(Utils.inflate(parent.getContext(), R.layout.view_playlist, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The instanceof check skips the header row. Position 1 maps to collection index 0.
        if (holder instanceof PlaylistView) {
            ((PlaylistView) holder).setModel(_collection.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, so an empty collection still shows one row.
        return _collection.size() + 1;
    }

    @Override
    public void setCollection(List<PlaylistModel> collection) {
        // The given list is kept by reference, and appendCollection adds to that same object.
        _collection = collection;
        notifyDataSetChanged();
    }

    @Override
    public void appendCollection(List<PlaylistModel> collection) {
        _collection.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public List<PlaylistModel> getCollection() {
        return _collection;
    }
}
