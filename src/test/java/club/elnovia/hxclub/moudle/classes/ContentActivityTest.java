/*
 * Tests ContentActivity, the lesson page of column 502, against the stub server. A trial lesson
 * shows its title, teacher, player and web page without a login, and its script bridge opens
 * tipping, enrolment and a profile page; a paid lesson sends a logged-out user to login and a user
 * without the column to buying.
 */
package club.elnovia.hxclub.moudle.classes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.person.MainPageActivity;
import club.elnovia.hxclub.moudle.person.lesson.EnterLessonActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
    }

    private ContentActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("catid", "502").putExtra("id", id);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the screen started
     * by the action just before it.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsATrialLessonAndItsPageBridge() throws Exception {
        ClassActivityTest.login(null);
        ContentActivity a = open("5021");
        // Waiting on the title means the lesson request is answered before the other views are
        // checked.
        Stub.waitFor(() -> "《渔舟唱晚》导读".equals(a.mTitleView.getText().toString()));
        assertEquals("沈月华", a.mNameView.getText().toString());
        assertEquals(View.VISIBLE, a.mVedioPlayer.getVisibility());
        assertTrue(shadowOf(a.mWebView).getLastLoadedUrl().endsWith("lesson.php?catid=502&id=5021"));

        // The bridge is the object the activity added to the web view as "vip"; calling its
        // methods here does what the page's script would do.
        ContentActivity.ContentNativeClass vip = (ContentActivity.ContentNativeClass) shadowOf(a.mWebView).getJavascriptInterface("vip");
        vip.zanshang("502", "5021", "《渔舟唱晚》导读");
        Intent tip = shadowOf(a).getNextStartedActivity();
        assertEquals(PayShangActivity.class.getName(), tip.getComponent().getClassName());
        // Tipping carries the lesson id to PayShangActivity.
        assertEquals("5021", tip.getStringExtra("id"));
        vip.baoming("52", "1");
        assertEquals(EnterLessonActivity.class.getName(), next(a));
        vip.space("52");
        assertEquals(MainPageActivity.class.getName(), next(a));
        assertTrue(Stub.asked("https://api.dev.example/json/open/show.php"));
    }

    @Test
    public void aPaidLessonSendsToLoginThenToBuying() throws Exception {
        ClassActivityTest.login(null);
        ContentActivity a = open("5022");
        // Without a login the activity finishes with a toast and starts login.
        Stub.waitFor(a::isFinishing);
        assertEquals("请先登录后再学习~", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(a));

        ClassActivityTest.login("50");
        // User 50 is logged in but has not bought column 502 in this server's state, so the same
        // lesson now starts buying.
        ContentActivity b = open("5022");
        Stub.waitFor(b::isFinishing);
        assertEquals(BuyClassActivity.class.getName(), next(b));
    }
}
