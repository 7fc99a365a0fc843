/*
 * Robolectric tests of the lesson switches on LessonManager2Activity. setUp logs in teacher 40,
 * waits for the four lesson rows and takes the third row's switch, which starts on. Two tests make
 * switching fail, once by a refused connection and once by an expired login. Both check the switch
 * returns to on and is usable again. A third reorders the rows and checks each switch's state
 * follows its lesson.
 */
package club.elnovia.hxclub.moudle.my;

import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LessonBean;
import club.elnovia.hxclub.db.UserDAO;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LessonManager2ActivityTest {

    LessonManager2Activity activity;
    ListView list;
    SwitchButton pair;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        login("seedauth40");
        activity = Robolectric.buildActivity(LessonManager2Activity.class).setup().get();
        list = activity.findViewById(R.id.lesssonlist);
        // Child views exist only after the lessons load and the list lays out, so four children
        // mark the screen as ready.
        Stub.waitFor(() -> list.getChildCount() == 4);
        pair = list.getChildAt(2).findViewById(R.id.button);
        assertTrue(pair.isChecked());
    }

    /**
     * The auth id is the only field that varies, so a test can swap in one the server refuses.
     */
    private static void login(String authid) {
        UserDAO.setUser(new UserBean("40", authid, "sso40", "苏老师", "苏婉", "", "13800000040"),
                RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void networkFailureGivesTheSwitchBackAsItWas() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The HTTPS proxy now points at a port with nothing listening, so the switch request fails
        // to connect.
        System.setProperty("https.proxyPort", String.valueOf(closed));
        pair.performClick();
        Stub.waitFor(() -> "提交课程信息失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pair.isChecked());
        // The switch is back on and enabled again, so it can be tried once more.
        assertTrue(pair.isEnabled());
    }

    @Test
    public void aRowGivenAnotherLessonTakesThatLessonsSwitchState() throws Exception {
        ArrayList<LessonBean> reversed = new ArrayList<>();
        for (int i = 3; i >= 0; i--)
            reversed.add((LessonBean) activity.mAdapter.getItem(i));
        // The same four lessons in reverse order, so each row now holds a different lesson.
        activity.mAdapter.notifyDataSetChanged(reversed);
        Stub.waitFor(() -> reversed.get(0).getTitle().equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString()));
        assertTrue(list.getChildAt(0).findViewById(R.id.button).isEnabled());
        // Row 0 now holds the lesson that was last, and its switch is enabled, while the old first
        // lesson in row 3 is disabled: the state goes with the lesson, not the row.
        assertFalse(list.getChildAt(3).findViewById(R.id.button).isEnabled());
    }

    @Test
    public void refusedSwitchGoesBackAndShowsTheServersMessage() throws Exception {
        // An auth id the server rejects makes the switch request answer with its expiry message.
        login("expired");
        pair.performClick();
        Stub.waitFor(() -> "登录过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pair.isChecked());
        assertTrue(pair.isEnabled());
    }
}
