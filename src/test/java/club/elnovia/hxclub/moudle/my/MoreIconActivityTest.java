/*
 * Exercises the "more" settings screen for logged-in user 36. setUp writes a 2 KB file into the
 * folder CacheUtil measures, so the cache size starts above zero. The tests cover the three list
 * actions (the about page, plus logging out from the third row), clearing the cache, and the
 * version check. Each test opens the screen through open(), which waits for the asynchronously
 * loaded rows.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.my.cache.CacheUtil;
import club.elnovia.hxclub.moudle.web.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreIconActivityTest {

    /**
     * The file written in setUp; the clearing test checks that it has been deleted.
     */
    File cached;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        UserDAO.setUser(new UserBean("36", "seedauth36", "sso36", "周韵", "周韵", "", "13800000036"),
                RuntimeEnvironment.getApplication(), false);
        // a page in the network cache, under the folder CacheUtil measures
        Field root = CacheUtil.class.getDeclaredField("SPATH");
        // SPATH is read by reflection, so the test builds its path from the same root CacheUtil
        // uses; get(null) works because the field is static.
        root.setAccessible(true);
        cached = new File(root.get(null) + "/HXClub/cache/net/page");
        cached.getParentFile().mkdirs();
        // 2048 bytes of zeros are enough to make the size label show something other than "0B".
        Files.write(cached.toPath(), new byte[2048]);
    }

    private MoreIconActivity open() throws Exception {
        MoreIconActivity a = Robolectric.buildActivity(MoreIconActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        // Rows load asynchronously, so the tests wait until the adapter has any before using it.
        Stub.waitFor(() -> list.getAdapter().getCount() > 0);
        return a;
    }

    @Test
    public void actionsOpenTheirPagesAndLogOut() throws Exception {
        MoreIconActivity a = open();
        ListView list = a.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        // Rows are built straight from the adapter instead of from laid-out children; a click on
        // the returned view still works because each row holds its own listener.
        TextView about = (TextView) rows.getView(0, null, list);
        assertEquals("关于我们", about.getText().toString());
        about.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The about page opens in WebViewActivity with its address passed in the "url" extra.
        assertEquals("http://api.example/json/open/html/about.html", page.getStringExtra("url"));

        // The third row logs out: the screen finishes right away and no user is stored any more.
        rows.getView(2, null, list).performClick();
        assertTrue(a.isFinishing());
        assertNull(UserDAO.getUser(a));
    }

    @Test
    public void cacheSizeShowsAndClears() throws Exception {
        MoreIconActivity a = open();
        TextView size = a.findViewById(R.id.cache);
        assertNotEquals("0B", size.getText().toString());
        a.findViewById(R.id.clear).performClick();
        // Clearing is checked with no wait: the toast, the "0B" label and the deleted file are all
        // in place as soon as the click returns.
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());
        // Only the dialog's dismissal happens later, so that one is waited for.
        Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void versionCheckSaysItIsTheNewest() throws Exception {
        MoreIconActivity a = open();
        // a device's network has a type name; Robolectric's default one has none
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
        // The reply is asynchronous, so the test waits for the "already newest" toast.
        a.findViewById(R.id.checkversion).performClick();
        Stub.waitFor(() -> "目前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
