/*
 * Reports each screen's visible period to the analytics agent under a page name built from the
 * runtime class name and a type suffix that callers can set.
 */
package club.elnovia.hxclub.app;

import com.umeng.analytics.MobclickAgent;

/**
 * 一般Activity的基类，可添加一般Activity相关方法
 */
public class NormalActivity extends BaseActivity {

    /**
     * Defaults to empty, so an untyped screen reports as e.g. "ImmesionWhiteActivity-"; call
     * setType before onResume so the page start uses the intended name.
     */
    String type = "";


    public void setType(String type) {
        this.type = type;
    }


    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName() + "-" + type);
        super.onResume();
    }
    @Override
    protected void onPause() {
        // The name is rebuilt here from the current type, so changing type between onResume and
        // onPause makes the end name differ from the start name.
        MobclickAgent.onPageEnd(getClass().getSimpleName() + "-" + type);
        super.onPause();
    }
}
