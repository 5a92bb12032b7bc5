/*
 * Wraps a list of basic items with an optional header row at the top and an optional footer row at
 * the end, and passes each step to abstract hooks that subclasses implement. getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder convert between adapter positions and
 * basic-item positions by subtracting one when useHeader is true. Header and footer rows are
 * recognised by two reserved view types at the bottom of the int range.
 */
package com.draronix.voice.ui.adapter.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderRecyclerViewAdapterV2 extends RecyclerView.Adapter {

    private static final String TAG = "HeaderRecyclerViewAdapterV2";

    private static final int TYPE_ADAPTEE_OFFSET = 0;

    /**
     * A basic view type equal to Integer.MIN_VALUE or Integer.MIN_VALUE + 1 would be routed as
     * header or footer, so subclasses must avoid both values.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    public abstract int getBasicItemCount();

    @Override
    public int getItemCount() {
        // For example, 3 basic items with both header and footer give a count of 5: header at 0,
        // items at 1 to 3, footer at 4.
        int count = getBasicItemCount();
        if (useHeader()) {
            count += 1;
        }
        if (useFooter()) {
            count += 1;
        }
        return count;
    }

    public int getItemViewType(int position) {
        if (position == 0 && useHeader()) {
            return TYPE_HEADER;
        }
        // The footer follows the header (if any) and all basic items
        if (position == getBasicItemCount() + (useHeader() ? 1 : 0) && useFooter()) {
            return TYPE_FOOTER;
        }
        if (getBasicItemType(position - (useHeader() ? 1 : 0)) >= Integer.MAX_VALUE) {
            new IllegalStateException(
                    "HeaderRecyclerViewAdapter offsets your BasicItemType by "
                            + TYPE_ADAPTEE_OFFSET
                            + ".");
        }
        // With a header, adapter position 1 maps to basic position 0; because the offset is zero,
        // the basic type is returned unchanged.
        return getBasicItemType(position - (useHeader() ? 1 : 0)) + TYPE_ADAPTEE_OFFSET;
    }

    public abstract void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position);

    public abstract void onBindFooterView(RecyclerView.ViewHolder viewHolder, int position);

    public abstract void onBindHeaderView(RecyclerView.ViewHolder viewHolder, int position);

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == TYPE_HEADER) {
            onBindHeaderView(viewHolder, position);
        } else if (viewHolder.getItemViewType() == TYPE_FOOTER) {
            onBindFooterView(viewHolder, position);
        } else {
            // Only basic items receive a shifted position; header and footer binds get the raw
            // adapter position.
            onBindBasicItemView(viewHolder, position - (useHeader() ? 1 : 0));
        }
    }

    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateBasicItemViewHolder(parent, viewType + TYPE_ADAPTEE_OFFSET);
    }

    public abstract int getBasicItemType(int position);

    public abstract boolean useFooter();

    public abstract boolean useHeader();
}
