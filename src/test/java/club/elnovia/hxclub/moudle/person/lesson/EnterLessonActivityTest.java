/*
 * Drives the lesson enrolment screen under Robolectric with a user already stored: setUp saves
 * that user before each test, open builds the activity for space 40 and a given lesson id, text
 * reads a TextView, and pick chooses the dialog entry behind a field. One test walks enrolment
 * from level and hours through the payment choice to a failed order. The other checks that a
 * lesson the server refuses leaves the commit button disabled.
 */
package club.elnovia.hxclub.moudle.person.lesson;

import android.content.Intent;
import android.widget.TextView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnterLessonActivityTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // Stored before open builds any activity; the phone field is later expected to show this
        // bean's phone number.
        UserDAO.setUser(new UserBean("41", "seedauth41", "sso41", "小陈", "陈悦", "", "13800000041"),
                RuntimeEnvironment.getApplication(), false);
    }

    private EnterLessonActivity open(String lessonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterLessonActivity.class)
                .putExtra("spaceid", "40").putExtra("id", lessonId);
        return Robolectric.buildActivity(EnterLessonActivity.class, intent).setup().get();
    }

    private static String text(EnterLessonActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pick(EnterLessonActivity a, int id) {
        a.findViewById(id).performClick();
        // Clicking the field opens a dialog, and its change button confirms the entry it currently
        // shows, so the kept value is the dialog's starting entry, here 零基础 for level and 4课时 for
        // hours.
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
    }

    @Test
    public void enrolPicksLevelAndHoursAndSaysWhyThePaymentFailed() throws Exception {
        EnterLessonActivity a = open("2");
        Stub.waitFor(() -> "一对一课".equals(text(a, R.id.title)));
        assertEquals("姓名：苏婉", text(a, R.id.tname));
        assertEquals("手机号：13800000041", text(a, R.id.sphone));

        pick(a, R.id.level);
        pick(a, R.id.num);
        assertEquals("零基础", text(a, R.id.level));
        assertEquals("4课时", text(a, R.id.num));
        // Commit stays disabled with level and hours set, and turns on only once a payment view is
        // clicked.
        assertFalse(a.findViewById(R.id.commit).isEnabled());
        a.findViewById(R.id.alipay).performClick();
        assertTrue(a.findViewById(R.id.commit).isEnabled());

        a.findViewById(R.id.commit).performClick();
        Stub.waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment toasts the reason, keeps the activity open and dismisses the latest
        // dialog.
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closedLessonShowsTheServersMessage() throws Exception {
        EnterLessonActivity a = open("4");
        Stub.waitFor(() -> "该课程暂未开放报名".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.alipay).performClick();
        // Clicking the alipay view does not enable commit for a lesson whose enrolment the server
        // refused.
        assertFalse(a.findViewById(R.id.commit).isEnabled());
    }
}
