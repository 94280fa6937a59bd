/*
 * Bridges RecyclerView's ItemTouchHelper gestures to an ItemTouchHelperAdapter. The helper first
 * asks getMovementFlags which gestures a row allows, then reports a drag over another row to
 * onMove and a finished swipe to onSwiped. Both forward adapter positions to the adapter.
 */
package com.tallalio.audio.data.adapter.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.tallalio.audio.data.adapter.interfaces.ItemTouchHelperAdapter;

/**
 * Drag up or down moves a row, a swipe to either side removes it; both are handed to the adapter.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives each move and dismiss; the callback itself keeps no list state.
     */
    private final ItemTouchHelperAdapter _adapter;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        _adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        _adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so it goes on treating the
        // dragged row as sitting in the target's slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        _adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
