package club.elnovia.hxclub.ui.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import club.elnovia.hxclub.moudle.share.ShareManager;

/**
 * Title bar with back, share and more. The host gives more its listener; share has no page to
 * hand over, so ShareManager answers that it can't be shared.
 */
public class BhsormTopbar extends TopBar {

    public BhsormTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShareView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.VISIBLE);
        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareManager(getContext(), null).share();
            }
        });
    }

    public void setShareVisible(boolean visible) {
        mShareView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMoreVisible(boolean visible) {
        mMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMoreOnclick(View.OnClickListener listener) {
        mMoreView.setOnClickListener(listener);
    }
}
