/*
 * NormalActivity subclass that calls initStatusBarTransparent right after the inherited onCreate,
 * and keeps NormalActivity's resume and pause page tracking.
 */
package club.elnovia.hxclub.app;

import android.os.Bundle;

/**
 * 其他沉浸式状态栏Activity（状态栏为透明色）
 * */
public class ImmesionTransActivity extends NormalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBarTransparent();
    }
}
