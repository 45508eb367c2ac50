// Stand-in for baoyz's PullRefreshLayout (not served); only the members this app calls. Hands on
// to the support library's SwipeRefreshLayout, whose one spinner is shown for every style.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {
    public static final int STYLE_CIRCLES = 1;

    private int refreshStyle;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshStyle(int style) {
        refreshStyle = style;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
