/*
 * Shows the stored text-history rows from TextHistoryTable in a RecyclerView, with tap and
 * long-press popup actions, expand and collapse of long text, a speak toggle, and deletion by
 * multi-selection or by swipe. updateList loads mList from the table, and mCount mirrors its size
 * for getBasicItemCount. Deletions remove rows from mList, notify the view, delete them from the
 * table by id, and record their positions in mSelectedPoses so undoDeletion can reload the table
 * and announce insertions there. Actions the adapter does not handle itself go to the
 * OnListItemListener given to setOnSpeakListener, and mSpeakingRow decides which row is drawn with
 * a stop icon.
 */
package com.draronix.voice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draronix.voice.R;
import com.draronix.voice.common.BDLog;
import com.draronix.voice.db.TextHistoryTable;
import com.draronix.voice.prefs.SettingPref;
import com.draronix.voice.ui.activity.EditTextActivity;
import com.draronix.voice.ui.adapter.base.HistoryParentViewAdapter;
import com.draronix.voice.ui.helper.ItemTouchHelperAdapter;
import com.draronix.voice.ui.helper.ItemTouchHelperViewHolder;
import com.draronix.voice.utils.StringHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.libjee.ui.BDDialog;
import com.bellatia.libjee.utils.Device;

import java.util.ArrayList;

/**
 * Plugs into the base adapter with one item type; headers, footers and drag moves are all turned
 * off.
 */
public class HistoryViewAdapter extends HistoryParentViewAdapter implements ItemTouchHelperAdapter {
    public static final int BASIC_VIEW_TYPE = 0;

    private static final String TAG = "HistoryViewAdapter";

    private ArrayList<TextHistoryTable.TextHistoryRow> mList;
    /**
     * Positions removed by the latest deleteSelectedItems or deletePosition, with -1 for selected
     * slots that matched no row; undoDeletion reads them back.
     */
    private int[] mSelectedPoses;

    /**
     * Reported as the item count, so every change to mList has to be followed by resetting it to
     * mList.size(), or the view and the list disagree.
     */
    private int mCount = 0;
    private boolean mIsActionModeOn = false;

    OnListItemListener mListener;
    /**
     * Bind compares this row to each bound row by id, not by reference, so a row reloaded from the
     * table with the same id still shows the stop icon.
     */
    TextHistoryTable.TextHistoryRow mSpeakingRow;

    public interface OnListItemListener {
        /**
         * Returns true if speaking started; the speak button then stores the row in mSpeakingRow,
         * and on false it clears mSpeakingRow.
         */
        boolean onSpeak(View view, int pos, TextHistoryTable.TextHistoryRow row);
        void onSendToEdit(TextHistoryTable.TextHistoryRow row);
        void onShareAsFile(TextHistoryTable.TextHistoryRow row);
        void onSaveToFile(TextHistoryTable.TextHistoryRow row);
    }

    private class BasicViewHolder extends RecyclerView.ViewHolder
                                  implements ItemTouchHelperViewHolder {
        final TextView titleTv;
        final TextView descTv;
        final ImageButton expandBtn;
        final ImageButton speakBtn;

        BasicViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.title_textview);
            descTv = view.findViewById(R.id.desc_textview);
            expandBtn = view.findViewById(R.id.expand_btn);
            // Stays hidden until the layout listener or bind learns that the row's text runs past
            // two lines.
            expandBtn.setVisibility(View.INVISIBLE);
            speakBtn = view.findViewById(R.id.speak_btn);

            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                // A row that is being removed has no position any more.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                TextHistoryTable.TextHistoryRow row = mList.get(pos);
                BDLog.writeFileI(TAG, "onItemClicked, row: " + row);

                // The preference swaps the two gestures: when it is on, a tap opens the popup and
                // a long press sends to edit; when it is off, the roles are reversed.
                if (SettingPref.isShowPopupOnOneTap(mApplContext)) {
                    showPopupMenu(v, row, pos);
                } else {
                    if (mListener != null) {
                        mListener.onSendToEdit(row);
                    }
                }
            });
            itemView.setOnLongClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return true;
                }
                TextHistoryTable.TextHistoryRow row = mList.get(pos);
                BDLog.writeFileI(TAG, "onLongClick, row: " + row);

                if (SettingPref.isShowPopupOnOneTap(mApplContext)) {
                    if (mListener != null) {
                        mListener.onSendToEdit(row);
                    }
                } else {
                    showPopupMenu(v, row, pos);
                }
                // Returning true consumes the long press, so the click listener is not fired as
                // well.
                return true;
            });

            // Measures each row once: while isOver2Lines is null, the first size change that
            // yields a laid-out title decides it and caches it on the row for later binds. It is
            // true when there are more than two lines, or when the last laid-out line reports
            // ellipsized characters. For example, a long text held to two lines lays out as 2
            // lines, and the ellipsis count of line index 1 then decides.
            titleTv.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int pos = getAdapterPosition();
                TextHistoryTable.TextHistoryRow row = mList.get(pos);
                if (row.isOver2Lines == null && (right != oldRight || bottom != oldBottom)) {
                    Layout l = titleTv.getLayout();
                    if (l != null && l.getLineCount() > 0) {
                        row.isOver2Lines = l.getLineCount() > 2 || l.getEllipsisCount(l.getLineCount() - 1) > 0;
                        BDLog.writeFileI(TAG, "onLayoutChange: " + pos + ", l.getLineCount(): " + l.getLineCount() + ", row.isOver2Lines: " + row.isOver2Lines);
                        expandBtn.setVisibility(row.isOver2Lines ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });

            expandBtn.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                TextHistoryTable.TextHistoryRow row = mList.get(getAdapterPosition());
                BDLog.writeFileI(TAG, "onBindBasicItemView, onExpandBtn click, row.isOver2Lines: " + row.isOver2Lines);
                // A max of 2 lines means collapsed. The toggle switches between unlimited lines
                // with an up arrow and two lines with a down arrow, and stores isExpanded on the
                // row so a rebind restores the same state.
                if (titleTv.getMaxLines() == 2) {
                    titleTv.setMaxLines(Integer.MAX_VALUE);
                    expandBtn.setImageResource(R.drawable.ic_arrow_up_black_24dp);
                    row.isExpanded = true;
                } else {
                    titleTv.setMaxLines(2);
                    expandBtn.setImageResource(R.drawable.ic_arrow_down_black_24dp);
                    row.isExpanded = false;
                }
            });

            speakBtn.setOnClickListener(v -> {
                if (mListener != null) {
                    int adapterPos = getAdapterPosition();
                    if (adapterPos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TextHistoryTable.TextHistoryRow row = mList.get(adapterPos);
                    if (mListener.onSpeak(v, adapterPos, row)) {
                        mSpeakingRow = row;
                    } else {
                        mSpeakingRow = null;
                    }
                }
            });
        }

        @Override
        public void onItemSelected() {
            BDLog.writeFileI(TAG, "onItemSelected");
            itemView.setBackgroundColor(ContextCompat.getColor(mApplContext, R.color.dim_weak));
        }

        @Override
        public void onItemClear() {
            BDLog.writeFileI(TAG, "onItemClear");
            itemView.setBackgroundColor(ContextCompat.getColor(mApplContext, android.R.color.transparent));
        }
    }

    public HistoryViewAdapter(Context ctx, SelectAdapterListener l) {
        super(ctx, l);
        BDLog.writeFileI(TAG, "HistoryViewAdapter");
        updateList();
    }

    public int getBasicItemCount() {
        return mCount;
    }

    public int getBasicItemType(int pos) {
        return BASIC_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_history, parent, false);

        return new BasicViewHolder(view);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int pos) {
        // Rows not yet measured (isOver2Lines null) leave the expand button and max lines as the
        // recycled holder had them, until the layout listener measures the row.
        BasicViewHolder vh = (BasicViewHolder)holder;
        TextHistoryTable.TextHistoryRow row = mList.get(pos);
        vh.titleTv.setText(row.text);

        String timeStr = StringHelper.timeStampToFormatString(row.timestamp);
        // The description reads as the formatted timestamp and the character count joined by a
        // bullet; a 120-character text passes 120 into the text_n_char string.
        String textCount = mContext.getString(R.string.text_n_char, row.text.length());
        vh.descTv.setText(String.format("%s  •  %s", timeStr, textCount));

        if (row.isOver2Lines != null) {
            vh.expandBtn.setVisibility(row.isOver2Lines ? View.VISIBLE : View.INVISIBLE);
            if (row.isOver2Lines) {
                vh.expandBtn.setImageResource(row.isExpanded ? R.drawable.ic_arrow_up_black_24dp : R.drawable.ic_arrow_down_black_24dp);
                vh.titleTv.setMaxLines(row.isExpanded ? Integer.MAX_VALUE : 2);
            } else {
                vh.titleTv.setMaxLines(2);
            }
        }

        // Only the row whose id matches mSpeakingRow gets the stop icon in accent tint; every
        // other row, and every row when nothing is speaking, gets the volume icon tinted black.
        if (mSpeakingRow != null) {
            if (row.id == mSpeakingRow.id) {
                vh.speakBtn.setImageResource(R.drawable.baseline_stop_circle_outline_black_24);
                ImageViewCompat.setImageTintList(vh.speakBtn, AppCompatResources.getColorStateList(mContext, R.color.colorAccent));
            } else {
                vh.speakBtn.setImageResource(R.drawable.baseline_volume_up_black_24);
                ImageViewCompat.setImageTintList(vh.speakBtn, AppCompatResources.getColorStateList(mContext, R.color.black));
            }
        } else {
            vh.speakBtn.setImageResource(R.drawable.baseline_volume_up_black_24);
            ImageViewCompat.setImageTintList(vh.speakBtn, AppCompatResources.getColorStateList(mContext, R.color.black));
        }
    }

    /**
     * useHeader and useFooter return false, so these holder factories return null and the bind
     * methods do nothing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) { }

    @Override
    public boolean useHeader() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) { }

    @Override
    public boolean useFooter() {
        return false;
    }

    @Override
    public void selectAllItems() {
        // Marks each position from 0 to size-1 that is not selected yet and sets its animation
        // entry to 1, leaving already selected positions untouched, then redraws the whole list.
        for (int i = 0; i < mList.size(); i++) {
            if (!mSelectedItems.get(i)) {
                mSelectedItems.put(i, true);
                mAnimationItemsIndex.put(i, 1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isAllSelected() {
        // Compares the number of selected entries with the list size, so it holds only while every
        // selected key is a valid position.
        return mSelectedItems.size() == mList.size();
    }

    @Override
    public void deleteSelectedItems(OnSelectedItemRemoveListener l) {
        // This count includes any selected entries that matched no row, and it is what both
        // listeners receive.
        int removeCount = mSelectedItems.size();
        int[] selectedIds = new int[removeCount];
        // Taken from the first selected row that is found, in the selection's key order.
        String removedPreviewStr = null;

        mSelectedPoses = new int[mSelectedItems.size()];
        for (int i = 0; i < mSelectedItems.size(); i++) {
            int pos = mSelectedItems.keyAt(i);
            // If a selected position is outside mList, its id slot stays 0 and its position slot
            // is -1, which the removal and undoDeletion skip. The loop goes on with the rest of
            // the selection.
            mSelectedPoses[i] = -1;
            try {
                BDLog.writeFileI(TAG, "deleteSelectedItems, i: " + i + ", pos: " + pos + ", id: " + mList.get(pos).id);
                selectedIds[i] = mList.get(pos).id;
                mSelectedPoses[i] = pos;
                if (removedPreviewStr == null) {
                    removedPreviewStr = mList.get(pos).text;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Walks the slots from last to first, so with ascending positions the larger ones go first
        // and the smaller ones still point at the same rows. For example, with 1 and 3 selected in
        // a list of 5, 3 is removed and then 1; going forward instead, removing 1 would shift the
        // old row 3 to index 2.
        for (int i = mSelectedPoses.length - 1; i >= 0; i--) {
            int pos = mSelectedPoses[i];
            if (pos < 0) {
                continue;
            }
            notifyItemRemoved(pos);
            mList.remove(pos);
        }

        // Deletes all collected ids from storage in one call, then updates mCount to the shortened
        // list.
        TextHistoryTable.instance(mApplContext).delete(mApplContext, selectedIds);
        mCount = mList.size();

        if (l != null) {
            l.onDeleted(removeCount, removedPreviewStr);
        }
        if (mItemRemoveListener != null) {
            mItemRemoveListener.onItemRemoved(removeCount, removedPreviewStr);
        }
    }

    /**
     * Reloads mList from the table, so deleted rows reappear only if they are back in storage. It
     * then announces an insertion at each recorded position and returns the last valid one, or 0
     * when there is none.
     */
    public int undoDeletion() {
        updateList();
        int undoPos = 0;
        for (int i = 0; i < mSelectedPoses.length; i++) {
            if (mSelectedPoses[i] < 0) {
                continue;
            }
            undoPos = mSelectedPoses[i];
            notifyItemInserted(mSelectedPoses[i]);
        }
        return undoPos;
    }

    /**
     * Replaces the list without notifying the view; callers that change the data this way must
     * notify it themselves.
     */
    public void updateList() {
        mList = TextHistoryTable.instance(mApplContext).getAllRows();
        mCount = mList.size();
    }

    @Override
    public void onItemDismiss(int position) {
        BDLog.writeFileI(TAG, "onItemDismiss: " + position);
        deletePosition(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Positions at or past the end are ignored. Otherwise it records the single position for
     * undoDeletion, removes and announces the row, deletes it by id, and reports a count of 1 to
     * mItemRemoveListener only.
     */
    private void deletePosition(int pos) {
        if (pos >= mList.size()) {
            return;
        }
        mSelectedPoses = new int[1];
        mSelectedPoses[0] = pos;

        TextHistoryTable.TextHistoryRow row = mList.remove(pos);
        BDLog.writeFileI(TAG, "deleteSelectedItems, pos: " + pos + ", row: " + row);
        String removedPreviewStr = row.text;

        notifyItemRemoved(pos);
        TextHistoryTable.instance(mApplContext).delete(mApplContext, row.id);
        mCount = mList.size();

        if (mItemRemoveListener != null) {
            mItemRemoveListener.onItemRemoved(1, removedPreviewStr);
        }
    }

    public void setActionMode(boolean isOn) {
        mIsActionModeOn = isOn;
    }

    /**
     * pos is captured when the popup opens. If the list changes while the menu is showing, delete
     * looks the row up by its id again.
     */
    void showPopupMenu(View view, TextHistoryTable.TextHistoryRow row, int pos) {
        BDLog.writeFileI(TAG, "showPopupMenu, pos: " + pos + ", row: " + row);
        PopupMenu popup = new PopupMenu(mContext, view, Gravity.END);
        popup.getMenuInflater().inflate(R.menu.menu_list_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_copy_text:
                    copyToClipboard(row);
                    break;
                case R.id.action_edit:
                    editItem(row);
                    break;
                case R.id.action_send_edit:
                    if (mListener != null) {
                        mListener.onSendToEdit(row);
                    }
                    break;
                case R.id.action_share:
                    popupShare(row);
                    break;
                case R.id.action_save_audio:
                    if (mListener != null) {
                        mListener.onSaveToFile(row);
                    }
                    break;
                // Only the first row with a matching id is deleted; if the row has already left
                // the list, nothing happens.
                case R.id.action_delete:
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).id == row.id) {
                            deletePosition(i);
                            break;
                        }
                    }
                    break;
            }
            // Every choice returns false, so no menu click is reported as handled.
            return false;
        });
        popup.show();
    }

    private void editItem(TextHistoryTable.TextHistoryRow row) {
        if (row == null) {
            return;
        }
        Intent intent = new Intent(mContext, EditTextActivity.class);
        // Passes the row id under "history_id" with request code 1105 so the result can be
        // matched. mContext must be an Activity for the cast below to succeed.
        intent.putExtra("history_id", row.id);
        ((Activity)mContext).startActivityForResult(intent, 1105);
    }

    void copyToClipboard(TextHistoryTable.TextHistoryRow row) {
        Device.setClipboard(row.text);
        Toast.makeText(mContext, R.string.copy_to_clipboard_success, Toast.LENGTH_SHORT).show();
    }

    void popupShare(TextHistoryTable.TextHistoryRow row) {
        // Two choices: index 0 shares as text and index 1 shares as a file.
        CharSequence[] items = new CharSequence[2];
        items[0] = mContext.getString(R.string.action_share_as_text);
        items[1] = mContext.getString(R.string.action_share_as_file);
        BDDialog.showListSingleChoiceDialog(mContext, mContext.getString(R.string.action_share), null,
                items, true, new BDDialog.OnListSingleChoiceListener() {
                    @Override
                    public void onListSingleChoice(int position) {
                        // Position 0 shares the text directly. Any other choice is passed to the
                        // listener, which shares the text as a file.
                        switch (position) {
                            case 0:
                                BDDialog.shareTextVia(mContext, mContext.getString(R.string.action_share), row.text);
                                break;
                            default:
                                if (mListener != null) {
                                    mListener.onShareAsFile(row);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onCancel() { }
                });
    }

    public void setOnSpeakListener(OnListItemListener l) {
        mListener = l;
    }

    public void setStopSpeaking() {
        // Clears only the marker without notifying the view, so the speak icons change on the next
        // bind.
        BDLog.writeFileI(TAG, "setStopSpeaking");
        mSpeakingRow = null;
    }

    /**
     * Returns the live list itself, so a caller that changes it also changes what the adapter
     * shows, without mCount being updated.
     */
    public ArrayList<TextHistoryTable.TextHistoryRow> getList() {
        return mList;
    }

    /**
     * Collects the rows at the selected positions in key order. A position outside the list is
     * skipped and recorded to Crashlytics, with mCount, the loop index and the position as custom
     * keys.
     */
    public ArrayList<TextHistoryTable.TextHistoryRow> getSelectedRows() {
        ArrayList<TextHistoryTable.TextHistoryRow> list = new ArrayList<>();
        for (int i = 0; i < mSelectedItems.size(); i++) {
            int pos = mSelectedItems.keyAt(i);
            try {
                list.add(mList.get(pos));
            } catch (IndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().setCustomKey("mCount", mCount);
                FirebaseCrashlytics.getInstance().setCustomKey("i", i);
                FirebaseCrashlytics.getInstance().setCustomKey("pos", pos);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        return list;
    }
}
