/*
 * Robolectric tests of buying one VIP month with coins. buyMonth logs a user in, waits for the
 * welfare rows and confirms the default one-month choice of 20 coins. It then commits and waits
 * for the screen to finish, and the two tests tell success from a short balance by the result.
 */
package club.elnovia.hxclub.moudle.my;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.moudle.classes.ClassActivityTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
    }

    private BuyVipActivity buyMonth(String userid) throws Exception {
        ClassActivityTest.login(userid);
        BuyVipActivity a = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        // Two welfare rows mark the page's data as loaded; tapping before that would open an empty
        // choice dialog.
        Stub.waitFor(() -> a.welfareView.getChildCount() == 2);
        a.numView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        // The dialog's default choice is one month for 20 coins.
        assertEquals("1个月 20筝币", a.numView.getText().toString());
        a.mCommitView.performClick();
        // The screen finishes both on success and when it sends the user to recharge.
        Stub.waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void buysAMonthWithCoins() throws Exception {
        buyMonth("50");
        // User 50 starts with 100 coins, so 100 - 20 leaves 80, and a month is 30 days from today.
        assertEquals("开通会员成功，有效期至" + LocalDate.now().plusDays(30) + "，剩余80筝币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewCoinsOpensRecharge() throws Exception {
        BuyVipActivity a = buyMonth("51");
        // User 51 cannot pay 20 coins, so the recharge screen is opened instead.
        assertEquals(CoinRechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
