/*
 * Robolectric test of the lesson tip screen against the Stub server. It logs in user 50, opens the
 * screen for one lesson and waits for the price list. It then picks Alipay and the second price
 * and commits. Because the order is not paid, it checks for the failure toast, a hidden dialog and
 * calls to both the pay and tip endpoints.
 */
package club.elnovia.hxclub.moudle.classes;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayShangActivityTest {

    @Test
    public void tipsALessonByAlipayAndShowsTheUnpaidAnswer() throws Exception {
        Stub.start();
        ClassActivityTest.login("50");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayShangActivity.class)
                .putExtra("catid", "502").putExtra("id", "5022").putExtra("title", "《渔舟唱晚》第一段");
        PayShangActivity a = Robolectric.buildActivity(PayShangActivity.class, intent).setup().get();
        // The price adapter is filled asynchronously, so clicking before it reaches three rows
        // would find no price view to tap.
        Stub.waitFor(() -> a.mAdapter.getCount() == 3);

        a.findViewById(R.id.alipay).performClick();
        // A pay method alone keeps commit disabled; an amount must also be chosen, which the next
        // two lines prove.
        assertFalse(a.mCommitView.isEnabled());
        a.mAdapter.getView(1, null, a.mPriceView).findViewById(R.id.price).performClick();
        assertTrue(a.mCommitView.isEnabled());

        a.mCommitView.performClick();
        // Waiting on the toast rather than asserting at once gives both network calls time to
        // finish before the log is checked.
        Stub.waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Stub.log().contains("GET https://pay.example/json/open/alipay/apptrade.php -> 200"));
        assertTrue(Stub.asked("https://api.dev.example/json/open/zanshang.php"));
    }
}
