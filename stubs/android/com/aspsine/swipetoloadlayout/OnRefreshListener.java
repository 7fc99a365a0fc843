// Stand-in for the SwipeToLoadLayout library (not served here): the pull-down callback.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
