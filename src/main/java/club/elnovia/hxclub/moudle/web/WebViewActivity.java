/*
 * Shows a url in a WebView under a title bar whose back button finishes the screen. The back key
 * steps back through the page history first. The static initWebView and destoryWebView helpers
 * turn on scripts, storage and wide-viewport fitting, keep links in the same view, and detach and
 * free a WebView.
 */
package club.elnovia.hxclub.moudle.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;

/**
 * 打开网页，标题显示在顶部
 */
public class WebViewActivity extends ImmesionWhiteActivity {

    private WebView mWebView;

    /**
     * The url and title travel as extras that onCreate reads back.
     */
    public static void newInstance(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        initWebView(this, mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // The back key leaves the screen only when there is no page history left.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Freed before super.onDestroy so the view is detached while the activity still exists.
        destoryWebView(mWebView);
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode makes a page fit the screen width at first.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the url here keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    public static void destoryWebView(WebView webView) {
        // A null view is ignored.
        if (webView == null)
            return;
        if (webView.getParent() != null)
            ((ViewGroup) webView.getParent()).removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }
}
