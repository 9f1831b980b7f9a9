/*
 * Single callback with no arguments and no result, named onLoadMore.
 */
package com.mivilor.noveljuntion.LoadMoreScroll;

public interface OnLoadMoreListener {
    void onLoadMore();
}
