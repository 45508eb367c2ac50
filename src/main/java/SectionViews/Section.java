package SectionViews;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A run of rows in a SectionedRecyclerViewAdapter: an optional header row followed by
 * getContentItemsTotal() item rows.
 */
public abstract class Section {

    final int itemResourceId;
    final Integer headerResourceId;
    private boolean hasHeader;

    Section(SectionParameters parameters) {
        this.itemResourceId = parameters.itemResourceId;
        this.headerResourceId = parameters.headerResourceId;
        this.hasHeader = parameters.headerResourceId != null;
    }

    /**
     * Shows or hides the header row. A section built without a header layout never shows one.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader && headerResourceId != null;
    }

    boolean hasHeader() {
        return hasHeader;
    }

    // Rows this section takes in the adapter: its header, if shown, and its items.
    int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    /**
     * @param position the item's index within this section, header not counted
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
