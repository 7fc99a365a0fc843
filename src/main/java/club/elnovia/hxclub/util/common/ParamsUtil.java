/*
 * Reads the default display's metrics for the activity's window; getWidth returns the first
 * element of the pair, the width in pixels.
 */
package club.elnovia.hxclub.util.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ParamsUtil {

    /**
     * @return {宽, 高}（像素）
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getWidth(Activity activity) {
        return getScreenSize(activity)[0];
    }
}
