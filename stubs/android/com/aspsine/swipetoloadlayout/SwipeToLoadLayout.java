// Stand-in for the SwipeToLoadLayout library (not served here), written from the app's calls: a
// layout around its list (the child with id "swipe_target"). A pull down at the top refreshes, a
// pull up at the bottom loads more; setRefreshing(true) and setLoadingMore(true) start the same.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * In this stub only the list child moves (the view with id swipe_target, or else the first child),
 * and it jumps by translation with no animation. The SwipeToLoadLayout library differs: its
 * refresh header and load-more footer children follow the drag and are told as the pull passes the
 * trigger. Here those views are neither moved nor notified.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loadingMore;
    private boolean refreshEnabled = true, loadMoreEnabled = true;
    private View target;
    private final int touchSlop;
    /** How far the list moves while it is refreshing or loading, and the pull that triggers it. */
    private final int trigger;
    private float downY;
    private boolean dragging;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        target = id != 0 ? findViewById(id) : null;
        if (target == null && getChildCount() > 0) target = getChildAt(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean refresh) {
        if (refresh == refreshing || (refresh && (!refreshEnabled || loadingMore))) return;
        refreshing = refresh;
        offset(refresh ? trigger : 0);
        if (refresh && refreshListener != null) refreshListener.onRefresh();
    }

    public void setLoadingMore(boolean loadMore) {
        if (loadMore == loadingMore || (loadMore && (!loadMoreEnabled || refreshing))) return;
        loadingMore = loadMore;
        offset(loadMore ? -trigger : 0);
        if (loadMore && loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    private void offset(float y) {
        if (target != null) target.setTranslationY(y);
    }

    private boolean canPull(float dy) {
        if (target == null || refreshing || loadingMore) return false;
        if (dy > 0) return refreshEnabled && !target.canScrollVertically(-1);
        return loadMoreEnabled && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canPull(dy)) dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dy) > touchSlop && canPull(dy)) dragging = true;
                if (dragging) offset(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(dy / 2) >= trigger;
                dragging = false;
                offset(0);
                if (pulled && dy > 0) setRefreshing(true);
                else if (pulled) setLoadingMore(true);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
