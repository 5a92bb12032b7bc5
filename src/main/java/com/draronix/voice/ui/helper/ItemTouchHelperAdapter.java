package com.draronix.voice.ui.helper;

/**
 * An adapter that the list's ItemTouchHelper callback tells of swipes and drags.
 */
public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
