/*
 * Tests ClassActivity, the column page, against the stub server. open starts it for a catid and
 * waits for its loading dialog to close, loadMore reports a scroll to the list's end, and login
 * stores a seeded user; the other tests of this package call login too. The tests cover a paid and
 * a free column, lesson paging, subscribing, a reload by broadcast, and sharing.
 */
package club.elnovia.hxclub.moudle.classes;

import android.content.Intent;
import android.widget.AbsListView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassActivityTest {

    /** Stores a seed user of stubs/data/pay.json as the logged-in one, or nobody for null. */
    public static void login(String userid) {
        // sUserBean is static, so it is reset here before a user is stored.
        UserDAO.sUserBean = null;
        if (userid != null)
            UserDAO.setUser(new UserBean(userid, "seedauth" + userid, "sso" + userid, "", "", "", "138000000" + userid),
                    RuntimeEnvironment.getApplication(), false);
    }

    ClassActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        login("50");
    }

    private void open(String catid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassActivity.class).putExtra("catid", catid);
        activity = Robolectric.buildActivity(ClassActivity.class, intent).setup().get();
        loaded();
    }

    /** Waits for the answer: the loading dialog that the request put up goes. */
    static void loaded() throws Exception {
        // Runs the main looper until the latest dialog is hidden, taken as the request's answer
        // having arrived.
        Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void loadMore() throws Exception {
        // First item 0 with 4 visible of 4 puts the list at its end, and the idle state that
        // follows makes the activity ask for the next page.
        activity.onScroll(activity.mAllListView, 0, 4, 4);
        activity.onScrollStateChanged(activity.mAllListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        loaded();
    }

    @Test
    public void showsAColumnPagesItsLessonsAndSendsPaidSubscribersToBuy() throws Exception {
        open("502");
        assertEquals("名曲精讲", activity.mTitleView.getText().toString());
        assertEquals("未订阅", activity.mStatusView.getText().toString());
        assertEquals("付费订阅（30筝币）", activity.mSubcribeView.getText().toString());
        assertEquals(1, activity.mFreeListView.getChildCount());
        // The intro tab loads the column's page in the web view with the same catid.
        assertTrue(shadowOf(activity.mInfoPageView).getLastLoadedUrl().endsWith("daodu.php?catid=502"));

        activity.mLessonView.performClick();
        // After switching to the lessons tab the first page holds 3; one load brings 4, and the
        // later loads end with the finish toast.
        assertEquals(3, activity.mVipAdapter.getCount());
        loadMore();
        assertEquals(4, activity.mVipAdapter.getCount());
        loadMore();
        loadMore();
        assertEquals(activity.getString(R.string.finish), ShadowToast.getTextOfLatestToast());

        activity.mFreeListView.getChildAt(0).performClick();
        // A free lesson opens its content by id, while the paid column's subscribe button opens
        // buying.
        assertEquals("5021", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        activity.mSubcribeView.performClick();
        assertEquals(BuyClassActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Stub.asked("https://api.example/json/open/list.php"));
    }

    @Test
    public void freeSubscriptionReloadsAsSubscribed() throws Exception {
        open("501");
        assertEquals("免费订阅", activity.mSubcribeView.getText().toString());
        activity.mSubcribeView.performClick();
        Stub.waitFor(() -> "已订阅".equals(activity.mStatusView.getText().toString()));
        assertEquals("订阅成功~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.mSubcribeView.getVisibility());
        // After a free subscription the page reloads as subscribed: the button is gone and the
        // lesson list is filled.
        assertEquals(1, activity.mVipAdapter.getCount());
    }

    @Test
    public void aReloadPagesOnAgain() throws Exception {
        open("502");
        loadMore();
        loadMore();
        activity.sendBroadcast(new Intent("INFO_MODIFY"));
        loaded();
        loadMore();
        activity.mLessonView.performClick();
        // The reload starts paging over, so one load after it again brings the list to 4.
        assertEquals(4, activity.mVipAdapter.getCount());
    }

    @Test
    public void loadingMoreOnTheIntroTabKeepsLessonsOffIt() throws Exception {
        open("502");
        loadMore();
        assertEquals(View.VISIBLE, activity.mInfoPageView.getVisibility());
        // A load triggered on the intro tab must leave the lesson adapter empty.
        assertEquals(0, activity.mVipAdapter.getCount());
    }

    @Test
    public void shareHandsTheColumnToWeChat() throws Exception {
        open("502");
        activity.findViewById(R.id.topbar_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // Choosing a share target in the dialog gives the not-installed toast, as nothing is
        // installed under Robolectric.
        assertEquals("您还未安装微信客户端，无法分享", ShadowToast.getTextOfLatestToast());
    }
}
