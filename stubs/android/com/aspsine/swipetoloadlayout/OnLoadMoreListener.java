// Stand-in for the SwipeToLoadLayout library (not served here): the pull-up callback.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
