package club.elnovia.hxclub.ui.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos. Multi-touch events from a zooming PhotoView can make ViewPager
 * throw on a pointer index; such events are dropped instead. A single tap (not a double tap,
 * which zooms) is reported to the OnInterceptListener.
 */
public class HackyViewPager extends ViewPager {

    public interface OnInterceptListener {
        void onInterceptTouch();
    }

    OnInterceptListener mOnInterceptListener;
    GestureDetector mTapDetector;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnInterceptListener != null) mOnInterceptListener.onInterceptTouch();
                return true;
            }
        });
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        mOnInterceptListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seen here because the pages consume their touches before the pager would.
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
