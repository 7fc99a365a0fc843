package club.elnovia.hxclub.ui.topbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;

/**
 * Title bar with a back button that finishes the hosting activity. The subclasses show more of the
 * buttons of layout_topbar.
 */
public class TopBar extends LinearLayout {

    TextView mTitleView;
    View mBackView, mHomeView, mShareView, mMineView, mMoreView;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_topbar, this, false);
        mTitleView = (TextView) view.findViewById(R.id.topbar_title);
        mBackView = view.findViewById(R.id.topbar_back);
        mHomeView = view.findViewById(R.id.topbar_home);
        mShareView = view.findViewById(R.id.topbar_share);
        mMineView = view.findViewById(R.id.topbar_mine);
        mMoreView = view.findViewById(R.id.topbar_more);
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
        addView(view);
    }

    public void setText(String text) {
        mTitleView.setText(text);
    }

    /** Leaves the title alone, for a page with nowhere to go back to. */
    public void onlyText() {
        mBackView.setVisibility(View.GONE);
        mHomeView.setVisibility(View.GONE);
        mShareView.setVisibility(View.GONE);
        mMineView.setVisibility(View.GONE);
        mMoreView.setVisibility(View.GONE);
    }
}
