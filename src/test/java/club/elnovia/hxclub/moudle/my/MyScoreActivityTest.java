/*
 * Checks the score page for user 32: the header score, the local and national ranking lists, and
 * the link to the rules page. loadAll pulls up repeatedly, as a user would, until a toast signals
 * the end. After both lists are fully loaded, the description line must show ranks that match the
 * user's positions in those lists.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.score.ScorePersonBean;
import club.elnovia.hxclub.db.UserDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyScoreActivityTest {

    /**
     * The screen is assigned inside the test, so loadAll and the assertions share it.
     */
    MyScoreActivity activity;

    /** Pulls up until the server has no more, like a user would; returns the pulls that added rows. */
    private int loadAll() throws Exception {
        int pages = 0;
        // Clearing the toast means the loop stops only on a toast raised by these pulls.
        ShadowToast.reset();
        while (ShadowToast.getTextOfLatestToast() == null) {
            int before = activity.mAdapter.getCount();
            // Setting loading-more to true starts the same load a pull-up gesture would, and the
            // layout clears the flag when the page is done.
            activity.mSwipeToLoadLayout.setLoadingMore(true);
            Stub.waitFor(() -> !activity.mSwipeToLoadLayout.isLoadingMore());
            // Only pulls that grew the adapter are counted; the final pull that just raises the
            // toast adds nothing.
            pages += activity.mAdapter.getCount() > before ? 1 : 0;
        }
        // The loop stops on any toast, so this check fails if that toast was not the "finish"
        // message.
        assertEquals(activity.getString(R.string.finish), ShadowToast.getTextOfLatestToast());
        return pages;
    }

    /**
     * Returns the 1-based position of userid in the list, or 0 if it is absent; for example, an
     * entry at index 2 gives rank 3.
     */
    private static int rank(ArrayList<ScorePersonBean> list, String userid) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getUserid().equals(userid))
                return i + 1;
        return 0;
    }

    @Test
    public void scoreRanksAndPagedListsAndRules() throws Exception {
        Stub.start();
        UserDAO.setUser(new UserBean("32", "seedauth32", "sso32", "李筝", "李筝", "", "13800000032"),
                RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        TextView score = activity.findViewById(R.id.score);
        // A score of "40" shows the header has loaded; the first page then holds 5 rows.
        Stub.waitFor(() -> "40".equals(score.getText().toString()));
        assertEquals(5, activity.mAdapter.getCount());

        assertTrue(loadAll() > 0);
        for (ScorePersonBean p : activity.mLocalList)
            assertEquals("杭州市", p.getCity());
        activity.findViewById(R.id.country).performClick();
        // Switching to the national tab resets the adapter to that list's first page of 5.
        assertEquals(5, activity.mAdapter.getCount());
        assertTrue(loadAll() > 0);
        assertTrue(activity.mCountryList.size() > activity.mLocalList.size());
        String des = ((TextView) activity.findViewById(R.id.des)).getText().toString();
        // Both ranks are computed from the fully loaded lists, so loadAll must have run on both
        // tabs before this check.
        assertEquals("本地排名：" + rank(activity.mLocalList, "32") + "  全国排名：" + rank(activity.mCountryList, "32"), des);

        activity.findViewById(R.id.rule).performClick();
        Intent rule = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://api.example/json/open/html/jifen.html", rule.getStringExtra("url"));
    }
}
