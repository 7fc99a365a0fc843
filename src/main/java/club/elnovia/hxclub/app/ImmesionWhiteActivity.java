/*
 * Same setup as the transparent variant, except that it calls initStatusBarHalfTransparent after
 * super.onCreate; page tracking is inherited from NormalActivity.
 */
package club.elnovia.hxclub.app;

import android.os.Bundle;

/**
 * 其他沉浸式状态栏Activity（状态栏为半透明）
 * */
public class ImmesionWhiteActivity extends NormalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBarHalfTransparent();
    }
}
