/*
 * Covers changing the logged-in account's mobile number. In the accepted case, a code is requested
 * for the new number and entered, and the change is confirmed. The test then logs in with that
 * number through LoginActivity to show it reaches the same userid. In the refused case, a number
 * that already belongs to another account is rejected and the stored user is left alone.
 */
package club.elnovia.hxclub.moudle.my;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ModifyMobileActivityTest {

    /**
     * A new screen is built in setUp for each test, after user 31 is stored, so no state carries
     * over between tests.
     */
    ModifyMobileActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        UserDAO.setUser(new UserBean("31", "seedauth31", "sso31", "王琴", "王琴", "", "13800000031"),
                RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(ModifyMobileActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void codeSentToTheNewMobileMovesTheAccountThere() throws Exception {
        type(R.id.input, "13900000031");
        activity.findViewById(R.id.obtain).performClick();
        Stub.waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Stub.smsCode gives the code that was sent to this number, so the test enters exactly
        // what the server expects.
        type(R.id.code, Stub.smsCode("13900000031"));
        activity.findViewById(R.id.login).performClick();
        Stub.waitFor(() -> activity.isFinishing());
        UserBean user = UserDAO.getUser(activity);
        assertEquals("13900000031", user.getMobile());
        // The mobile changes but the authid does not, which shows the number moved within the same
        // account rather than a new account being created.
        assertEquals("seedauth31", user.getAuthid());

        // the new mobile now logs in to the same account
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input)).setText("13900000031");
        // The toast text is cleared first; otherwise the wait below would match the "发送成功！" left
        // over from the first request and return too early.
        ShadowToast.reset();
        login.findViewById(R.id.obtain).performClick();
        Stub.waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.code)).setText(Stub.smsCode("13900000031"));
        login.findViewById(R.id.login).performClick();
        Stub.waitFor(() -> login.isFinishing());
        // Logging in with the new number gives userid 31, the account from setUp.
        assertEquals("31", UserDAO.getUser(login).getUserid());
        assertTrue(Stub.asked("https://dev.lessons.example/json/open/replacephone.php"));
    }

    @Test
    public void aMobileOfAnotherAccountIsRefused() throws Exception {
        type(R.id.input, "13800000030");
        type(R.id.code, "123456");
        activity.findViewById(R.id.login).performClick();
        // The refusal arrives as a toast, and the screen must stay open.
        Stub.waitFor(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The stored mobile is still the original 13800000031.
        assertEquals("13800000031", UserDAO.getUser(activity).getMobile());
    }
}
