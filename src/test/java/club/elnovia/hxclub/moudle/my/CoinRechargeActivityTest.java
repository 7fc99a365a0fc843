/*
 * Robolectric test of the coin recharge screen for user 50 against the Stub server. It waits for
 * the balance of 100 before acting. It then tries a picked price with WeChat Pay, which fails for
 * lack of a WeChat client, and a typed amount with Alipay, which comes back unpaid. The Alipay
 * order's POST and the page loaded in the screen's web view are checked from the Stub log and the
 * web view's shadow.
 */
package club.elnovia.hxclub.moudle.my;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.moudle.classes.ClassActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinRechargeActivityTest {

    CoinRechargeActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        ClassActivityTest.login("50");
        activity = Robolectric.buildActivity(CoinRechargeActivity.class).setup().get();
        // The balance text turns to 100 once the user's data has loaded.
        Stub.waitFor(() -> "100".equals(((TextView) activity.findViewById(R.id.coin)).getText().toString()));
    }

    @Test
    public void paysAPickedOrTypedAmountAndShowsTheUnpaidAnswer() throws Exception {
        GridView grid = activity.findViewById(R.id.pricelist);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.price).performClick();
        // A price without a pay method leaves commit disabled.
        assertFalse(activity.findViewById(R.id.commit).isEnabled());

        activity.findViewById(R.id.wxpay).performClick();
        activity.findViewById(R.id.commit).performClick();
        // The WeChat path stops at this toast without an order.
        Stub.waitFor(() -> "您还未安装微信客户端,无法进行微信支付".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.diyprice)).setText("12");
        activity.findViewById(R.id.alipay).performClick();
        activity.findViewById(R.id.commit).performClick();
        Stub.waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed payment leaves no dialog on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Stub.log().contains("POST https://pay.example/json/open/alipay/coin.php -> 200"));
        // The web view has loaded the coin page as well.
        assertTrue(String.valueOf(shadowOf(activity.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl()).contains("html/coin.php"));
    }
}
