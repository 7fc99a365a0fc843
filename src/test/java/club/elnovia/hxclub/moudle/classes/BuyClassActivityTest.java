/*
 * Drives BuyClassActivity against the stub server. buy logs a seeded user in, waits for column
 * 502's price, presses commit and waits for the activity to finish; user 50 can pay the 30 coins
 * and user 51 can't, and the test checks the toast and the next screen for each.
 */
package club.elnovia.hxclub.moudle.classes;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.moudle.my.CoinRechargeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyClassActivityTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
    }

    private BuyClassActivity buy(String userid) throws Exception {
        ClassActivityTest.login(userid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyClassActivity.class).putExtra("catid", "502");
        BuyClassActivity a = Robolectric.buildActivity(BuyClassActivity.class, intent).setup().get();
        // Waiting for the price text means the server's answer is on screen before commit is
        // pressed.
        Stub.waitFor(() -> "30筝币".equals(((TextView) a.findViewById(R.id.price)).getText().toString()));
        a.findViewById(R.id.commit).performClick();
        Stub.waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void buysTheColumnWithCoins() throws Exception {
        buy("50");
        assertEquals("购买成功，剩余70筝币", ShadowToast.getTextOfLatestToast());
        // Opening a paid lesson of the column and seeing its title shows the purchase took effect.
        ContentActivity lesson = Robolectric.buildActivity(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("catid", "502").putExtra("id", "5022")).setup().get();
        Stub.waitFor(() -> "《渔舟唱晚》第一段".equals(lesson.mTitleView.getText().toString()));
    }

    @Test
    public void tooFewCoinsOpensRecharge() throws Exception {
        BuyClassActivity a = buy("51");
        assertEquals("筝币余额不足，请先充值~", ShadowToast.getTextOfLatestToast());
        // For user 51 the activity still finishes, and the next started screen is coin recharge.
        assertEquals(CoinRechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
