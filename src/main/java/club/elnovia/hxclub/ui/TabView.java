/*
 * Bottom tab bar with four tabs that inflates its own layout, tracks the selected index 0 to 3,
 * and repaints each tab's icon and text color to match the selection. A host sets a listener with
 * setOnclickListener and calls initTab to mark the starting tab. Later taps map the tapped view to
 * its index, notify the listener and then repaint. Taps do nothing until a listener is set.
 */
package club.elnovia.hxclub.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;

public class TabView extends LinearLayout implements View.OnClickListener {

    Context context;
    View mHomeView, mTyView, mBeatView, mMineView;
    ImageView mHomeImage, mTyImage, mBeatImage, mMineImage;
    TextView mHomeText, mTyText, mBeatText, mMineText;

    OnclickListener mOnclickListener;

    public TabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflated without a parent, so the inflated root's own layout attributes are dropped, and
        // addView below gives it default params.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);

        mHomeView = view.findViewById(R.id.tab_home);
        mTyView = view.findViewById(R.id.tab_ty);
        mBeatView = view.findViewById(R.id.tab_beat);
        mMineView = view.findViewById(R.id.tab_mine);

        mHomeView.setOnClickListener(this);
        mTyView.setOnClickListener(this);
        mBeatView.setOnClickListener(this);
        mMineView.setOnClickListener(this);

        mHomeImage = (ImageView) view.findViewById(R.id.img_home);
        mTyImage = (ImageView) view.findViewById(R.id.img_ty);
        mBeatImage = (ImageView) view.findViewById(R.id.img_beat);
        mMineImage = (ImageView) view.findViewById(R.id.img_mine);

        mHomeText = (TextView) view.findViewById(R.id.text_home);
        mTyText = (TextView) view.findViewById(R.id.text_ty);
        mBeatText = (TextView) view.findViewById(R.id.text_beat);
        mMineText = (TextView) view.findViewById(R.id.text_mine);

        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly the p50 dimension whatever the parent asks; the width
        // still follows the parent's spec.
        int height = (int) context.getResources().getDimension(R.dimen.p50);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setOnclickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    /**
     * Index of the selected tab. It starts at 0, so before initTab a tap on the home tab counts as
     * no change and is ignored.
     */
    int current;

    /**
     * Sets the selection and repaints without calling the listener, so the host is not told about
     * its own initial choice.
     */
    public void initTab(int current) {
        this.current = current;
        changeTabShow(current);
    }

    @Override
    public void onClick(View view) {
        if (mOnclickListener != null) {
            // Stays 0 for an id outside the four tabs, so such a tap is handled like a tap on
            // home.
            int next = 0;
            switch (view.getId()) {
                case R.id.tab_home:
                    next = 0;
                    break;
                case R.id.tab_ty:
                    next = 1;
                    break;
                case R.id.tab_beat:
                    next = 2;
                    break;
                case R.id.tab_mine:
                    next = 3;
                    break;
            }

            // Repeat taps on the selected tab are dropped; otherwise the listener hears the new
            // index before the icons switch.
            if (current != next) {
                current = next;
                mOnclickListener.onClick(next);
                changeTabShow(next);
            }
        }
    }

    public void changeTabShow(int next) {
        // Each tab takes its selected drawable and color only when next equals its index, so an
        // index outside 0 to 3 shows all four tabs unselected.
        mHomeImage.setImageResource(next == 0 ? R.drawable.tab_index_pre : R.drawable.tab_index);
        mHomeText.setTextColor(next == 0 ? 0xFFFF6666 : 0xFF888888);

        mTyImage.setImageResource(next == 1 ? R.drawable.tab_ty_pre : R.drawable.tab_ty);
        mTyText.setTextColor(next == 1 ? 0xFFFF6666 : 0xFF888888);

        mBeatImage.setImageResource(next == 2 ? R.drawable.tab_beat_pre : R.drawable.tab_beat);
        mBeatText.setTextColor(next == 2 ? 0xFFFF6666 : 0xFF888888);

        mMineImage.setImageResource(next == 3 ? R.drawable.tab_mine_pre : R.drawable.tab_mine);
        mMineText.setTextColor(next == 3 ? 0xFFFF6666 : 0xFF888888);
    }

    public interface OnclickListener {
        void onClick(int which);
    }
}
