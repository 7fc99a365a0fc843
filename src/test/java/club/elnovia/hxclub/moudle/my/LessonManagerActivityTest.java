/*
 * Drives lesson pricing across both setup screens and back. It logs in account 40, opens
 * LessonManagerActivity, changes the first lesson's duration through the picker dialog and edits
 * the price. It then follows the intent that "next" starts into LessonManager2Activity, flips the
 * fourth row's switch and saves. Finally it opens the first screen again to check that every
 * change came back from the server.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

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
import club.elnovia.hxclub.ui.dialog.PickDialogTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // The user has to be stored before any activity is built, because each screen reads it
        // when it starts.
        UserDAO.setUser(new UserBean("40", "seedauth40", "sso40", "苏老师", "苏婉", "", "13800000040"),
                RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Waits for mLessonManagerBean, which is set once the lesson configuration has arrived, so the
     * price and lesson list are filled before the test reads them.
     */
    private LessonManagerActivity open() throws Exception {
        LessonManagerActivity a = Robolectric.buildActivity(LessonManagerActivity.class).setup().get();
        Stub.waitFor(() -> a.mLessonManagerBean != null);
        return a;
    }

    @Test
    public void durationPriceAndSwitchAreSavedAndShowOnReload() throws Exception {
        LessonManagerActivity a = open();
        assertEquals("老张定价：480元/人/4节", ((TextView) a.findViewById(R.id.must_price)).getText().toString());
        EditText price = a.findViewById(R.id.price);
        assertEquals("200", price.getText().toString());

        ListView list = a.findViewById(R.id.lessonlist);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Rolls the time picker three steps; the assertion below shows that this lands on 90
        // minutes for the first lesson.
        PickDialogTest.roll(ShadowDialog.getLatestDialog().findViewById(R.id.picker_time), 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        // Runs the queued main-thread work so the list row redraws before its duration text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90分钟", ((TextView) list.getChildAt(0).findViewById(R.id.shichang)).getText().toString());
        price.setText("220");
        a.findViewById(R.id.next).performClick();
        // Pressing "next" finishes this screen and starts the second one; the started intent is
        // handed to that screen unchanged.
        Stub.waitFor(a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        LessonManager2Activity b = Robolectric.buildActivity(LessonManager2Activity.class, next).setup().get();
        ListView list2 = b.findViewById(R.id.lesssonlist);
        // The second screen fills its list asynchronously, so the test waits for all four rows
        // before touching row 3.
        Stub.waitFor(() -> list2.getChildCount() == 4);
        SwitchButton group = list2.getChildAt(3).findViewById(R.id.button);
        group.performClick();
        // Save is pressed only after the switch reports enabled, so the toggle has settled first.
        Stub.waitFor(group::isEnabled);
        b.findViewById(R.id.save).performClick();
        Stub.waitFor(b::isFinishing);
        assertEquals("保存配置成功~", ShadowToast.getTextOfLatestToast());

        LessonManagerActivity again = open();
        assertEquals("220", ((EditText) again.findViewById(R.id.price)).getText().toString());
        // The switch in the second screen's fourth row comes back as the third entry of
        // mMoreLesson.
        assertEquals("90分钟", again.mMoreLesson.get(0).getShichang());
        assertEquals("on", again.mMoreLesson.get(2).getStatus());
        assertTrue(Stub.asked("https://dev.lessons.example/json/open/kecheng.php"));
    }
}
