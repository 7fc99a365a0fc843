/*
 * Pages through the video list of space 21 with no user stored: the first load fills 10 rows, one
 * load-more brings the count to 12, and a second load-more shows the finish string as a toast.
 * Clicking the first row's thumbnail must then start VideoShowActivity with id 12.
 */
package club.elnovia.hxclub.moudle.person.vedio;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.db.UserDAO;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VedioListActivityTest {

    @Test
    public void pagesThroughASpacesVideosAndOpensOne() throws Exception {
        Stub.start();
        UserDAO.sUserBean = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioListActivity.class).putExtra("spaceid", "21");
        VedioListActivity a = Robolectric.buildActivity(VedioListActivity.class, intent).setup().get();
        Stub.waitFor(() -> a.mAdapter.getCount() == 10);
        a.mSwipeToLoadLayout.setLoadingMore(true);
        Stub.waitFor(() -> a.mAdapter.getCount() == 12);
        a.mSwipeToLoadLayout.setLoadingMore(true);
        // No wait comes before this check, so the finish toast must already be shown when
        // setLoadingMore returns.
        assertEquals(a.getString(R.string.finish), ShadowToast.getTextOfLatestToast());

        a.mAdapter.getView(0, null, a.mListView).findViewById(R.id.thumb).performClick();
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("12", show.getStringExtra("id"));
        assertTrue(Stub.asked("https://dev.server.example/json/open/zuopin.php"));
    }
}
