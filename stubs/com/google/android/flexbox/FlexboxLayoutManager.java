// Stand-in for Flexbox's FlexboxLayoutManager (not served for the support library's
// RecyclerView); only the members this app calls. Lays the items out left to right in rows that
// wrap at the list's width (FlexDirection.ROW), each row at the start or centred, and scrolls
// vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollOffset;
    private int contentHeight;

    /**
     * The flexDirection argument is ignored in this stub, so items always flow in wrapping rows,
     * whereas the real manager lays them out in the given direction.
     */
    public FlexboxLayoutManager(Context context, int flexDirection) {
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        // This stub binds and lays out every item on each pass and recycles none off screen, while
        // the real manager fills only the visible area.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            if (!row.isEmpty() && rowWidth + outerWidth(child) > width) {
                layoutRow(row, rowWidth, top, width);
                top += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += outerWidth(child);
            rowHeight = Math.max(rowHeight, outerHeight(child));
        }
        layoutRow(row, rowWidth, top, width);
        contentHeight = top + rowHeight + getPaddingBottom();
        int clamped = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(scrollOffset - clamped);
        scrollOffset = clamped;
    }

    private void layoutRow(List<View> row, int rowWidth, int top, int width) {
        int left = getPaddingLeft() + (justifyContent == JustifyContent.CENTER ? (width - rowWidth) / 2 : 0);
        for (View child : row) {
            layoutDecoratedWithMargins(child, left, top - scrollOffset, left + outerWidth(child), top - scrollOffset + outerHeight(child));
            left += outerWidth(child);
        }
        row.clear();
    }

    private int outerWidth(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int consumed = Math.max(-scrollOffset, Math.min(dy, max - scrollOffset));
        scrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
