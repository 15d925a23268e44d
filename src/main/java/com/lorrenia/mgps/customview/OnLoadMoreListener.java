/*
 * XListView2 calls this once per page; it calls again only after loading is ended through one of
 * its stop, hide or reset calls.
 */
package com.lorrenia.mgps.customview;

/** Told when a list is scrolled near its end and should load its next page. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
