/*
 * A ScrollView around one vertical LinearLayout of TextView rows, with OFF_SET empty rows above
 * and below the items, so a scroll of index * itemHeight puts items[index] in the middle row. Its
 * height is fixed to 2 * OFF_SET + 1 rows. Each scroll change recolors the rows, and dispatchDraw
 * draws two lines around the middle row. When a touch ends, a task polls every 50 ms until the
 * scroll stops and then snaps. selectedIndex is shared between setSeletion and that task, which
 * calls the listener only when the snapped index differs from it.
 */
package club.elnovia.hxclub.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Vertical picker wheel: three rows show, the middle one is the selection. When a drag or fling
 * stops, the wheel snaps to the nearest row and reports it to OnWheelViewListener if it changed.
 * setSeletion moves the wheel without reporting.
 */
public class WheelView extends ScrollView {

    /** Base listener; callers override onSelected and call super. */
    public static class OnWheelViewListener {
        /** location is the index into the list given to setItems. */
        public void onSelected(int location, String item) {
        }
    }

    // 选中行上下各显示的行数
    private static final int OFF_SET = 1;

    LinearLayout views;
    ArrayList<String> items = new ArrayList<>();
    /**
     * Height of one row in pixels, measured once from the first row ever created; it stays 0 until
     * setItems runs.
     */
    int itemHeight;
    /**
     * Index into items, not into the row views.
     */
    int selectedIndex;
    /**
     * Set by setSeletion so that onLayout repeats its scroll once the rows have real heights.
     */
    boolean pendingScroll;
    /**
     * Scroll position at the previous poll, used to tell whether a fling is still moving.
     */
    int lastY;
    OnWheelViewListener onWheelViewListener;
    Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(0xFFFF6666);
        linePaint.setStrokeWidth(2);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public void setItems(ArrayList<String> list) {
        // A copy, so later changes to the caller's list do not change the rows.
        items = new ArrayList<>(list);
        views.removeAllViews();
        // The empty rows let the first and last items reach the middle row.
        for (int i = 0; i < OFF_SET; i++) views.addView(createView(""));
        for (String item : items) views.addView(createView(item));
        for (int i = 0; i < OFF_SET; i++) views.addView(createView(""));
        // Resetting to the first item does not call the listener.
        selectedIndex = 0;
        scrollTo(0, 0);
        refreshItemView(0);
        requestLayout();
    }

    public void setSeletion(int position) {
        // An index outside the items is ignored and nothing changes.
        if (position < 0 || position >= items.size()) return;
        // Setting selectedIndex first means a later snap to this same row calls no listener.
        selectedIndex = position;
        pendingScroll = true;
        // Before the first layout the content has no height, so this scroll can be clamped to 0
        // until onLayout redoes it.
        scrollTo(0, position * itemHeight);
        refreshItemView(position * itemHeight);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        // The first row is an empty spacer; since every row has the same text size and padding,
        // one measure serves for all.
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    /** The row under the middle line is dark, the others grey. */
    private void refreshItemView(int y) {
        // Rounds the scroll to the nearest row, then skips the spacer rows: with itemHeight 100
        // and y 160, (160 + 50) / 100 = 2, plus 1 gives view 3, which shows items[2].
        int position = itemHeight == 0 ? 0 : (y + itemHeight / 2) / itemHeight + OFF_SET;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == position ? 0xFF333333 : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exactly three rows tall, and 0 before setItems has measured a row.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFF_SET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before the first layout the rows have no height, so the scroll of setSeletion is redone
        // here.
        if (pendingScroll) {
            pendingScroll = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Adding the scroll offset keeps both lines in the same place on screen while the rows
        // move under them.
        int top = getScrollY() + itemHeight * OFF_SET;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastY = getScrollY();
            // The task is posted rather than run now, because a fling keeps scrolling after the
            // finger lifts.
            postDelayed(scrollerTask, 50);
        }
        return handled;
    }

    /** Runs until the scroll stops, then snaps to the nearest row and reports it. */
    Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving: remember this position and check again in 50 ms.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            // With no rows measured or no items there is nothing to snap to.
            if (itemHeight == 0 || items.isEmpty()) return;
            // Rounds to the nearest item and clamps to a valid index: with itemHeight 100, y 240
            // gives (240 + 50) / 100 = 2, so the wheel settles at 200.
            int index = Math.max(0, Math.min(items.size() - 1, (y + itemHeight / 2) / itemHeight));
            if (y != index * itemHeight) smoothScrollTo(0, index * itemHeight);
            // The listener hears only real changes, not a snap back to the row already selected.
            if (index != selectedIndex) {
                selectedIndex = index;
                if (onWheelViewListener != null) {
                    onWheelViewListener.onSelected(index, items.get(index));
                }
            }
        }
    };
}
