/*
 * Base adapter for history lists that adds multi-selection and a per-row icon flip on top of the
 * header/footer adapter. toggleSelection flips an id in mSelectedItems, marks it for animation and
 * asks the list to rebind that row. While binding, a subclass calls applyIconAnimation, which
 * shows the back icon for selected ids and the front icon otherwise, and moves the animation state
 * forward. Selection and animation state are keyed by the id the caller passes, not by adapter
 * position.
 */
package com.draronix.voice.ui.adapter.base;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.draronix.voice.db.TextHistoryTable;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryParentViewAdapter extends HeaderRecyclerViewAdapterV2 {

    private final static String TAG = "HistoryViewAdapter";

    public static final int ANIM_ITEM_STATE_NO = 0;
    public static final int ANIM_ITEM_STATE_DO_ANIMATE = 1;
    public static final int ANIM_ITEM_STATE_ANIMATED = 2;

    public interface OnItemRemoveListener {
        void onItemRemoved(int position, String remainingText);
    }

    public interface SelectAdapterListener {
        void onItemClicked(TextHistoryTable.TextHistoryRow textHistoryRow);

        void onRowLongClicked(TextHistoryTable.TextHistoryRow textHistoryRow);

        void onIconClicked(int position, int id);
    }

    public interface OnSelectedItemRemoveListener {
        void onDeleted(int position, String remainingText);
    }

    /**
     * Selected ids map to true, and deselected ids are deleted rather than stored as false, so
     * size() equals the number of selected rows.
     */
    protected SparseBooleanArray mSelectedItems;
    protected SelectAdapterListener mAdapterListener;
    protected OnItemRemoveListener mItemRemoveListener;
    /**
     * Static, so it is shared by every instance of every subclass; it holds the id last toggled
     * and goes back to -1 once a bind of that row has applied the icon state.
     */
    protected static int sCurrentSelectedIndex = -1;

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        mItemRemoveListener = listener;
    }

    /**
     * Per-id animation state: DO_ANIMATE after selecting, ANIMATED once the back icon has been
     * shown, and absent (read as NO) after deselecting or resetAnimationIndex.
     */
    protected SparseIntArray mAnimationItemsIndex;
    protected boolean mReverseAllAnimations = false;

    protected Context mContext;
    protected Context mApplContext;

    public abstract void updateList();

    public void updateListExceptLoadList() {
    }

    public HistoryParentViewAdapter(Context context, SelectAdapterListener listener) {
        mContext = context;
        mApplContext = context.getApplicationContext();

        mAdapterListener = listener;
        mSelectedItems = new SparseBooleanArray();
        mAnimationItemsIndex = new SparseIntArray();
    }

    /**
     * The position argument is looked up in the maps that toggleSelection fills by viewId, so
     * callers must pass that same key here. Each icon has its Y rotation reset before it is shown,
     * so no leftover rotation stays on the visible icon.
     */
    protected void applyIconAnimation(ImageView icon, ImageView iconBack, int viewId, int position) {
        if (mSelectedItems.get(position, false)) {
            icon.setVisibility(View.GONE);
            resetIconYAxis(iconBack);
            iconBack.setVisibility(View.VISIBLE);
            // A freshly selected id moves from DO_ANIMATE to ANIMATED here, so a later rebind of
            // the same row finds it already animated.
            if (mAnimationItemsIndex.get(position, ANIM_ITEM_STATE_NO) == ANIM_ITEM_STATE_DO_ANIMATE || sCurrentSelectedIndex == position) {
                resetCurrentIndex();
                mAnimationItemsIndex.put(position, ANIM_ITEM_STATE_ANIMATED);
            }

        } else {
            iconBack.setVisibility(View.GONE);
            resetIconYAxis(icon);
            icon.setVisibility(View.VISIBLE);
            // After clearSelections(true), any row that still has an animation state resets the
            // shared index when rebound; the map itself is only emptied by resetAnimationIndex.
            if ((mReverseAllAnimations && mAnimationItemsIndex.get(position, ANIM_ITEM_STATE_NO) != ANIM_ITEM_STATE_NO) || sCurrentSelectedIndex == position) {
                resetCurrentIndex();
            }
        }
    }

    public void toggleSelection(int position, int viewId) {
        sCurrentSelectedIndex = viewId;

        if (mSelectedItems.get(viewId, false)) {
            mSelectedItems.delete(viewId);
            mAnimationItemsIndex.delete(viewId);
        } else {
            mSelectedItems.put(viewId, true);
            mAnimationItemsIndex.put(viewId, ANIM_ITEM_STATE_DO_ANIMATE);
        }
        // The position is a basic-item position, so it is shifted by one when a header takes
        // adapter position 0; for example, basic position 2 becomes adapter position 3.
        notifyItemChanged(useHeader() ? position + 1 : position);
    }

    public void clearSelections() {
        clearSelections(true);
    }


    public void clearSelections(boolean anim) {
        // Only the selection set is cleared; animation states remain, so the reverse check in
        // applyIconAnimation can still find previously selected rows.
        mReverseAllAnimations = anim;
        mSelectedItems.clear();
    }

    public void resetAnimationIndex() {
        mReverseAllAnimations = false;
        mAnimationItemsIndex.clear();
    }


    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // Ids come back in the ascending key order that SparseBooleanArray keeps, not in the order
        // they were selected.
        List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }

    public void deleteSelectedItems(final OnSelectedItemRemoveListener listener) {

    }

    public ArrayList<TextHistoryTable.TextHistoryRow> getSelectedRows() {
        return null;
    }

    public boolean isAllSelected() {
        return false;
    }

    public void selectAllItems() {
    }


    protected void updateNativeAdOnList() {
    }

    private long[] getSelectedRowIds() {
        ArrayList<TextHistoryTable.TextHistoryRow> items = getSelectedRows();

        long retVal[] = new long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            retVal[i] = items.get(i).id;
        }

        return retVal;
    }

    private void resetCurrentIndex() {
        sCurrentSelectedIndex = -1;
    }

    private void resetIconYAxis(View iconBack) {
        if (iconBack.getRotationY() != 0) {
            iconBack.setRotationY(0);
        }
    }
}
