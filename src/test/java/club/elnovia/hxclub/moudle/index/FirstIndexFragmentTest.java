/*
 * Robolectric tests of the home tab of IndexActivity against the Stub server. start() builds the
 * activity and waits out the first load, and refresh() triggers a pull-to-refresh and waits for it
 * to end. The tests check the teacher list, its area filter and the click into a teacher's page.
 * They also check that the banner pager's dots and timed paging stay right when the Stub server's
 * banner rows change between loads. Banner rows are edited through IndexActivityTest.rows, which
 * changes what the server returns on the next request.
 */
package club.elnovia.hxclub.moudle.index;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.app.HXApp;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.person.MainPageActivity;
import club.elnovia.hxclub.sp.PcaSP;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstIndexFragmentTest {

    IndexActivity activity;
    ListView list;
    SwipeToLoadLayout swipe;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // No cached user, so the home screen loads as logged out.
        UserDAO.sUserBean = null;
        // Tab 0 is the home screen.
        HXApp.INDEX_TAG = 0;
        IndexActivityTest.network();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        list = activity.findViewById(R.id.swipe_target);
        swipe = activity.findViewById(R.id.swip_to_load);
        // The first load runs as a refresh; until it ends the list and header views are not
        // filled.
        Stub.waitFor(() -> !swipe.isRefreshing());
    }

    private void refresh() throws Exception {
        // Setting refreshing on the layout starts the same load a user's pull would.
        swipe.setRefreshing(true);
        Stub.waitFor(() -> !swipe.isRefreshing());
    }

    private int teachers() {
        // The adapter count includes the list's header views, so subtracting them leaves only
        // teacher rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void showsTheHomeAndTheTeachersOfAPickedArea() throws Exception {
        start();
        assertEquals(4, teachers());
        assertEquals(3, ((GridView) activity.findViewById(R.id.iconView)).getAdapter().getCount());
        // Two banners plus one copy at each end of the pager, which lets paging wrap around: page
        // 1 is the first banner and page 3 is the copy of the first.
        assertEquals(2 + 2, ((ViewPager) activity.findViewById(R.id.promotionPager)).getAdapter().getCount());
        assertEquals("古筝老师", ((TextView) activity.findViewById(R.id.local)).getText().toString());

        // The area is saved before the dialog opens, so the dialog's confirm button uses it, and
        // the list narrows to the one teacher there.
        new PcaSP(activity).setPCA("浙江省", "杭州市", "西湖区");
        activity.findViewById(R.id.change_local).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        Stub.waitFor(() -> teachers() == 1);
        assertEquals("西湖区古筝老师", ((TextView) activity.findViewById(R.id.local)).getText().toString());

        // The first row after the headers is the only teacher left; tapping it opens
        // MainPageActivity with that teacher's space id.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("60", next.getStringExtra("spaceid"));
        assertTrue(Stub.asked("https://api.dev.example/json/open/index.php"));
    }

    @Test
    public void bannerDotsFollowThePagesAfterARefreshWithFewerBanners() throws Exception {
        List<Object> banners = IndexActivityTest.rows("banners");
        // Added before start so the first load has three banners and three dots.
        banners.add(IndexActivityTest.row("{\"id\":\"3\",\"title\":\"名曲精讲\",\"image\":\"http://api.example/img/banner1.png\",\"type\":\"list\",\"url\":\"\",\"catid\":\"502\"}"));
        start();
        ViewPager pager = activity.findViewById(R.id.promotionPager);
        ViewGroup dots = activity.findViewById(R.id.promotionIndicator);
        pager.setCurrentItem(3);
        // Page 3 is the third banner, since page 0 is a copy of the last; so the dot at index 2 is
        // lit.
        assertTrue(dots.getChildAt(2).isActivated());
        // Removing index 2 drops the banner just added, leaving two for the refresh.
        banners.remove(2);
        refresh();
        assertEquals(2, dots.getChildCount());
        // With two banners page 2 is the second one, so only dot 1 may be lit and the old dot 0
        // must be cleared.
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(1).isActivated());
        assertFalse(dots.getChildAt(0).isActivated());
    }

    @Test
    public void bannerStepsOnceEachTurnAfterAnyRefreshes() throws Exception {
        List<Object> banners = IndexActivityTest.rows("banners");
        // Started with one banner, then given two across two refreshes, so the pager has been set
        // up three times with different sizes.
        Object second = banners.remove(1);
        start();
        banners.add(second);
        refresh();
        refresh();
        ViewPager pager = activity.findViewById(R.id.promotionPager);
        // Page 1 is the first real banner, because page 0 is a copy of the last.
        assertEquals(1, pager.getCurrentItem());
        // Three seconds of main-looper time must move exactly one page, even though the banners
        // were set up three times.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());
        // on to the copy of the first banner, which turns back to the first
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
    }
}
