/*
 * Tests the province, city and area picker. The first dialog opens on the area saved in PcaSP and
 * only the area wheel is rolled; the second rolls the province wheel, after which the city and
 * area follow the new province and the choice is saved back. roll scrolls a WheelView to a row and
 * releases it.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.sp.PcaSP;
import club.elnovia.hxclub.ui.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickDialogTest {

    /**
     * Set by each dialog's callback to province, city and area joined with slashes.
     */
    String chosen;

    /** Drags the wheel so that row index sits in the middle, and lets go. */
    public static void roll(WheelView wheel, int index) {
        // Idling first lets layout run, so the first row has a height to measure.
        shadowOf(Looper.getMainLooper()).idle();
        // The wheel's first child holds the rows; the offset is index times row height, so index 3
        // with 50-pixel rows scrolls to 150.
        int rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        wheel.scrollTo(0, index * rowHeight);
        long now = SystemClock.uptimeMillis();
        // The ACTION_UP is the release the wheel reacts to; idling 500 ms of looper time runs what
        // it posts in that span.
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void opensOnTheSavedAreaAndAProvinceResetsCityAndArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PcaSP(activity).setPCA("浙江省", "宁波市", "鄞州区");
        PickDialog dialog = new PickDialog(activity, (p, c, a) -> chosen = p + "/" + c + "/" + a);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        roll((WheelView) dialog.findViewById(R.id.picker_area), 1);
        dialog.findViewById(R.id.change).performClick();
        // Index 1 of the area wheel under the saved province and city gives 江北区, showing the
        // dialog opened on 宁波市.
        assertEquals("浙江省/宁波市/江北区", chosen);

        dialog = new PickDialog(activity, (p, c, a) -> chosen = p + "/" + c + "/" + a);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        roll((WheelView) dialog.findViewById(R.id.picker_province), 3);
        dialog.findViewById(R.id.change).performClick();
        // Rolling to province index 3 gives 广东省, and city and area come from that province rather
        // than staying 宁波市 and 鄞州区.
        assertEquals("广东省/广州市/越秀区", chosen);
        // Reading PcaSP again shows that the confirm click stored the new choice.
        PcaSP.PCA saved = new PcaSP(activity).getPca();
        assertEquals("广东省/广州市/越秀区", saved.getProvice() + "/" + saved.getCity() + "/" + saved.getArea());
    }
}
