/*
 * Shows the songs of one playlist with drag-to-reorder and swipe-to-remove. Each gesture changes
 * the shared collection, notifies the RecyclerView of exactly that change, and then calls the
 * registered ChangeListener. The header is defined but turned off by showHeader.
 */
package com.tallalio.audio.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.adapter.interfaces.ItemTouchHelperAdapter;
import com.tallalio.audio.data.constants.ViewTypes;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;
import com.tallalio.audio.view.TitleView;

import java.util.Collections;

public class PlaylistAdapter extends SongAdapter implements ItemTouchHelperAdapter {

    private Context _context;
    private ChangeListener _changeListener;
    private PlaylistModel _playlist;

    public PlaylistAdapter(Context context, PlaylistModel playlist) {
        _context = context;
        _playlist = playlist;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        TitleView titleView = new TitleView(Utils.inflate(_context, R.layout.view_title, parent, false));
        titleView.setModel(_context.getString(R.string.songs));
        return titleView;
    }

    @Override
    public boolean showHeader() {
        return false;
    }

    @Override
    public int getViewType() {
        return ViewTypes.DRAGGABLE_DOWNLOADED_SONG_VIEW;
    }

    @Override
    public void lastElementShown(int offset) {

    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item in place and animates only that row, instead of refreshing the whole
        // list.
        getCollection().remove(position);
        notifyItemRemoved(position);
        fireChange();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges just the two positions. For example, a single move from 0 to
        // 2 on [A, B, C] gives [C, B, A], not [B, C, A].
        Collections.swap(getCollection(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        fireChange();
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void fireChange() {
        if(_changeListener != null) {
            _changeListener.onChange();
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        _changeListener = changeListener;
    }

    public interface ChangeListener {
        void onChange();
    }
}
