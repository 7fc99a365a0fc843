/*
 * Base for the index tabs: it keeps the host activity as a BaseActivity, marks when its view is
 * gone, and offers empty hooks that subclasses override for info changes, back presses and showing
 * or hiding a no-network state.
 */
package club.elnovia.hxclub.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;

import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

/**
 * 首页各个标签页的基类
 */
public class BaseIndexFragment extends Fragment {

    public BaseActivity mActivity;
    public boolean      isDestory;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set once the view is gone and never cleared by this class.
        isDestory = true;
    }

    /**
     * 收到INFO_MODIFY、LOGIN_SUCCESS等广播时调用
     */
    public void onInfoModify(String action) {
    }

    public void onBackPress() {
    }

    public void onShowNonet(String url, OkHttpUtils.CallbackUI callbackUI, HashMap<String, String> map, int cacheType, String tag, boolean hideLoadding) {
    }

    public void onHideNonet() {
    }
}
