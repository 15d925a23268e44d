/*
 * Registers itself as its own scroll listener and forwards every callback to the listener given to
 * setOnScrollListener, so the outside listener and the load-more check both run. A load starts
 * only once per page: loadingMore stays set until the owner calls stopLoadMore, stopRefresh,
 * setNoMore, hideFooter or reset. noMore blocks further loads until reset.
 */
package com.lorrenia.mgps.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.android.app.mgsim.wufun.R;

/**
 * A list that asks for its next page when it is scrolled to within the pre-load count of its
 * end, and tells in its footer that it loads or that there is no more.
 */
public class XListView2 extends ListView implements AbsListView.OnScrollListener {

    /**
     * Wrapped in a FrameLayout and added as an unselectable footer; hiding the TextView collapses
     * the footer while the footer view stays in the list.
     */
    private final TextView footer;
    private OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    private int preLoadCount;
    private int lastFirstVisible;
    private boolean loadingMore;
    private boolean noMore;

    public XListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setVisibility(View.GONE);
        FrameLayout footerFrame = new FrameLayout(context);
        footerFrame.addView(footer);
        addFooterView(footerFrame, null, false);
        // Calls the superclass setter, because this class's own override only stores the listener.
        super.setOnScrollListener(this);
    }

    public void setPullLoadEnable(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setPreLoadCount(int count) {
        preLoadCount = count;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // A load needs the first visible row to change, so onScroll calls made by layout without
        // any scrolling do not start one.
        boolean scrolled = firstVisibleItem != lastFirstVisible;
        lastFirstVisible = firstVisibleItem;
        // totalItemCount includes header and footer views, so a list holding only the footer has a
        // total of 1 and is treated as empty.
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (loadMoreListener != null && scrolled && hasRows && !loadingMore && !noMore
                && firstVisibleItem + visibleItemCount >= totalItemCount - preLoadCount) {
            loadingMore = true;
            showFooter(R.string.loading);
            loadMoreListener.onLoadMore();
        }
    }

    /** The page asked for has come. */
    public void stopLoadMore() {
        loadingMore = false;
    }

    /** The list was loaded anew from its first page. */
    public void stopRefresh() {
        stopLoadMore();
    }

    /** The last page has come: the footer says so and no more is asked for. */
    public void setNoMore() {
        loadingMore = false;
        noMore = true;
        showFooter(R.string.no_more);
    }

    /** Loading has ended: the footer goes, unless it says there is no more. */
    public void hideFooter() {
        loadingMore = false;
        if (!noMore) {
            footer.setVisibility(View.GONE);
        }
    }

    /** A new search starts: more pages may come again. */
    public void reset() {
        loadingMore = false;
        noMore = false;
        footer.setVisibility(View.GONE);
    }

    private void showFooter(int text) {
        footer.setText(text);
        footer.setVisibility(View.VISIBLE);
    }
}
