/*
 * Opens the home screen with the network set up by IndexActivityTest, waits for its refresh to
 * end, clicks help and builds WebViewActivity from the intent that click started. The page must
 * show the help title the home passed, load the help page in its WebView and finish when back is
 * clicked.
 */
package club.elnovia.hxclub.moudle.web;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.app.HXApp;
import club.elnovia.hxclub.moudle.index.IndexActivity;
import club.elnovia.hxclub.moudle.index.IndexActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void helpOpensThePageTheHomeNamesUnderItsTitle() throws Exception {
        Stub.start();
        HXApp.INDEX_TAG = 0;
        IndexActivityTest.network();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        SwipeToLoadLayout swipe = home.findViewById(R.id.swip_to_load);
        // The click waits for the refresh so that the home has loaded the title and page it hands
        // on to the web page.
        Stub.waitFor(() -> !swipe.isRefreshing());
        home.findViewById(R.id.help).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("帮助中心", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("http://api.example/json/open/html/help.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
