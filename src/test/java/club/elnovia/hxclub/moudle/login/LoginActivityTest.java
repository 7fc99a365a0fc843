/*
 * Robolectric tests of SMS login against the Stub server. requestCode types a number, taps obtain
 * and waits for the sent toast. Stub.smsCode then reads the code issued for that number, so a test
 * can type the right or a surely wrong code. After a login the static user cache is cleared so
 * UserDAO.getUser reads the stored user, which shows whether the login was really saved.
 */
package club.elnovia.hxclub.moudle.login;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // Clears the cached user so no earlier test's login carries over.
        UserDAO.sUserBean = null;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void requestCode(String mobile) throws Exception {
        ((EditText) activity.findViewById(R.id.input)).setText(mobile);
        activity.findViewById(R.id.obtain).performClick();
        // Waiting for this toast ensures the server has issued the code before smsCode reads it.
        Stub.waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsCodeLogsInAndStoresTheUser() throws Exception {
        requestCode("13900000009");
        ((EditText) activity.findViewById(R.id.code)).setText(Stub.smsCode("13900000009"));
        // The login button is enabled once a phone and code are filled in.
        assertTrue(activity.findViewById(R.id.login).isEnabled());
        activity.findViewById(R.id.login).performClick();
        Stub.waitFor(() -> activity.isFinishing());

        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // Cleared so getUser must read the saved user instead of the in-memory one.
        UserDAO.sUserBean = null;
        UserBean user = UserDAO.getUser(activity);
        assertEquals("13900000009", user.getMobile());
        assertTrue(user.getAuthid().length() > 0);
        assertTrue(Stub.asked("https://api.service.example/json/open/appsms.php"));
        assertTrue(Stub.asked("https://api.service.example/json/open/userlogin.php"));
    }

    @Test
    public void aSecondLoginWithoutLogoutIsTheStoredUser() throws Exception {
        // Two logins with different numbers and no logout; the stored user must be the last one,
        // not the first.
        for (String mobile : new String[]{"13900000007", "13900000006"}) {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            requestCode(mobile);
            ((EditText) activity.findViewById(R.id.code)).setText(Stub.smsCode(mobile));
            activity.findViewById(R.id.login).performClick();
            Stub.waitFor(() -> activity.isFinishing());
        }
        UserDAO.sUserBean = null;
        assertEquals("13900000006", UserDAO.getUser(activity).getMobile());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        requestCode("13900000008");
        ((EditText) activity.findViewById(R.id.code)).setText("000000".equals(Stub.smsCode("13900000008")) ? "111111" : "000000");
        activity.findViewById(R.id.login).performClick();
        Stub.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // A failed login leaves no stored user.
        assertNull(UserDAO.getUser(activity));
    }

    @Test
    public void emptyPhoneAsksForOne() {
        // With the phone field empty the screen toasts right away without a request, so no wait is
        // needed.
        activity.findViewById(R.id.obtain).performClick();
        assertEquals(activity.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
    }
}
