/*
 * Callbacks for moving an item between two positions and for removing the item at one position.
 */
package com.tallalio.audio.data.adapter.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
