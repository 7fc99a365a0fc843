/*
 * Both passes walk the visible children with the same row rule: a running right edge starts at the
 * left padding, each later child in a row starts overlap pixels before it, and a child that would
 * cross the right limit moves to a new row below the tallest child of the current one. onMeasure
 * sums this into the widest row and total height, and onLayout places the children the same way,
 * so the two loops must stay in step. GONE children take no space.
 */
package club.elnovia.hxclub.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import club.elnovia.hxclub.R;

/**
 * Lays its children out in rows, left to right, each one over the previous by the p10 dimension
 * (a pile of avatars). A child that would pass the right edge starts a new row.
 */
public class PileLayout extends ViewGroup {

    /**
     * The p10 dimension in pixels, truncated to whole pixels.
     */
    int overlap;

    public PileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlap = (int) getResources().getDimension(R.dimen.p10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every child stays on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // A right value equal to the left padding marks the start of a row.
        int right = getPaddingLeft(), top = getPaddingTop(), rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example with no padding, overlap 10 and a limit of 100: three 40-wide children start
            // at 0, 30 and 60 (60 + 40 is not above 100), and a fourth would start at 90, end at
            // 130 and so wraps.
            int left = right == getPaddingLeft() ? right : right - overlap;
            // The first child of a row never wraps, so a child wider than the limit sits alone on
            // its own row.
            if (left + w > maxWidth - getPaddingRight() && right != getPaddingLeft()) {
                top += rowHeight;
                rowHeight = 0;
                left = getPaddingLeft();
            }
            right = left + w;
            rowHeight = Math.max(rowHeight, h);
            // usedWidth already includes the left padding, since right starts from it.
            usedWidth = Math.max(usedWidth, right);
        }
        // resolveSize keeps the wanted size within what the parent allows.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(top + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The limit here is the width actually given, which can differ from the measured one, so
        // rows may break differently from onMeasure.
        int maxWidth = r - l - getPaddingRight();
        int right = getPaddingLeft(), top = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int left = right == getPaddingLeft() ? right : right - overlap;
            if (left + w > maxWidth && right != getPaddingLeft()) {
                top += rowHeight;
                rowHeight = 0;
                left = getPaddingLeft();
            }
            // The child goes inside its margins; the overlap is applied to the outer,
            // margin-inclusive boxes.
            child.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            right = left + w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin params are required because both passes cast every child's params to
        // MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type fail this check, so addView converts them through
        // generateLayoutParams(p).
        return p instanceof MarginLayoutParams;
    }
}
