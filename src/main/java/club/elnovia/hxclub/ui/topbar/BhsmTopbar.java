package club.elnovia.hxclub.ui.topbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import club.elnovia.hxclub.app.ActivityManager;
import club.elnovia.hxclub.moudle.share.ShareManager;

/**
 * Title bar with back, home, share and mine. Home and mine open the index on its first and last
 * tab; share hands the page set by setToShareBean to ShareManager.
 */
public class BhsmTopbar extends TopBar {

    ShareManager.ToShareBean mToShareBean;

    public BhsmTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHomeView.setVisibility(View.VISIBLE);
        mShareView.setVisibility(View.VISIBLE);
        mMineView.setVisibility(View.VISIBLE);
        mHomeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.openIndex((Activity) getContext(), 0);
            }
        });
        mMineView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.openIndex((Activity) getContext(), 3);
            }
        });
        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null bean makes ShareManager say the page can't be shared.
                new ShareManager(getContext(), mToShareBean).share();
            }
        });
    }

    public void setToShareBean(ShareManager.ToShareBean toShareBean) {
        mToShareBean = toShareBean;
    }

    public void hideBackHome() {
        mBackView.setVisibility(View.GONE);
        mHomeView.setVisibility(View.GONE);
    }

    public void setMineVisible(boolean visible) {
        mMineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
