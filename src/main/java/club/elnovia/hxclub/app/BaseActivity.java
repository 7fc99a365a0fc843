/*
 * Base activity that gives subclasses a POST helper built on OkHttpUtils, a lazily built loading
 * dialog, a full-screen no-network overlay whose tap repeats the request, and status bar helpers.
 * The receiver is registered in onCreate and unregistered in onDestroy, so both super calls are
 * needed. With the loading dialog on, connectNet wraps the caller's callback so the dialog is
 * dismissed before either result reaches the caller.
 */
package club.elnovia.hxclub.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.util.okhttp.CacheType;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

/**
 * 所有Activity的基类：网络请求、加载框、无网络提示、状态栏，收到CLOSE_APP时关闭
 */
public class BaseActivity extends FragmentActivity {

    private Dialog   mLoadingDialog;
    private TextView mLoadingText;
    private TextView mErrorView;

    /**
     * Each live BaseActivity registers its own copy of this receiver, so one CLOSE_APP broadcast
     * finishes all of them.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(closeReceiver, new IntentFilter("CLOSE_APP"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the window goes away with the activity.
        hideLoadding();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(closeReceiver);
    }

    public void connectNet(String url, OkHttpUtils.CallbackUI callbackUI) {
        // The overloads fill defaults in turn: no parameters, ONLY_NETWORK caching, no tag and the
        // loading dialog shown.
        connectNet(url, callbackUI, null);
    }

    public void connectNet(String url, OkHttpUtils.CallbackUI callbackUI, HashMap<String, String> map) {
        connectNet(url, callbackUI, map, CacheType.ONLY_NETWORK);
    }

    public void connectNet(String url, OkHttpUtils.CallbackUI callbackUI, HashMap<String, String> map, int cacheType) {
        connectNet(url, callbackUI, map, cacheType, null, false);
    }

    /**
     * @param hideLoadding true: 不显示加载框；false: 请求期间显示加载框，结果返回时关闭
     */
    public void connectNet(final String url, final OkHttpUtils.CallbackUI callbackUI, final HashMap<String, String> map,
                           final int cacheType, final String tag, final boolean hideLoadding) {
        // When offline, the overlay is given the same arguments so that a tap on it can repeat
        // this exact call.
        if (!OkHttpUtils.isNetworkConnected(this))
            showError(url, callbackUI, map, cacheType, tag, hideLoadding);
        OkHttpUtils.CallbackUI cb = callbackUI;
        // The wrapper dismisses the dialog first on both success and failure, then hands the
        // result to the caller's callback unchanged.
        if (!hideLoadding) {
            showLoadding();
            cb = new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    hideLoadding();
                    callbackUI.onFailure(e);
                }

                @Override
                public void onResponse(String response) throws Exception {
                    hideLoadding();
                    callbackUI.onResponse(response);
                }
            };
        }
        // With hideLoadding true the caller's own callback goes through without any wrapping.
        OkHttpUtils.requestPost(this, url, cb, cacheType, tag, map);
    }

    public void showLoadding() {
        showLoadding(null);
    }

    public void showLoadding(String msg) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing())
            return;
        // Built once on first use and reused by every later call.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.loading_dialog);
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(this));
            mLoadingText = new TextView(this);
            mLoadingText.setTextColor(Color.WHITE);
            layout.addView(mLoadingText);
            mLoadingDialog.setContentView(layout);
            // Not cancelable, so the back key cannot close it while a request runs.
            mLoadingDialog.setCancelable(false);
        }
        // Text changes only when a message is given or the dialog is hidden: showLoadding("A")
        // then showLoadding() keeps "A" on screen, while showLoadding() on a hidden dialog clears
        // the text.
        if (msg != null || !mLoadingDialog.isShowing())
            mLoadingText.setText(msg);
        mLoadingDialog.show();
    }

    public void hideLoadding() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * 显示无网络提示，点击后重新请求
     */
    public void showError(final String url, final OkHttpUtils.CallbackUI callbackUI, final HashMap<String, String> map,
                          final int cacheType, final String tag, final boolean hideLoadding) {
        // Created once and stretched over the content root; being clickable, it keeps taps from
        // reaching the views beneath it.
        if (mErrorView == null) {
            mErrorView = new TextView(this);
            mErrorView.setGravity(Gravity.CENTER);
            mErrorView.setBackgroundColor(Color.WHITE);
            mErrorView.setTextColor(Color.DKGRAY);
            mErrorView.setClickable(true);
            ((ViewGroup) findViewById(android.R.id.content)).addView(mErrorView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setText(getString(R.string.noNet));
        // The listener is replaced on each call, so a retry always repeats the latest request's
        // arguments.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before retrying; if the device is still offline, connectNet shows it
                // again.
                hideError();
                connectNet(url, callbackUI, map, cacheType, tag, hideLoadding);
            }
        });
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        if (mErrorView != null)
            mErrorView.setVisibility(View.GONE);
    }

    /**
     * 全透明状态栏
     */
    public void initStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout flags let the content draw under the status bar, which is then made fully
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 半透明状态栏
     */
    public void initStatusBarHalfTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public int getStatusBarHeight() {
        // Looks the system dimension up by name and gives 0 when it does not exist.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
