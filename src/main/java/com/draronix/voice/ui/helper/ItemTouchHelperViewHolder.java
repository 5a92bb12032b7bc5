package com.draronix.voice.ui.helper;

/**
 * A view holder that the list's ItemTouchHelper callback tells when it is held and let go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
