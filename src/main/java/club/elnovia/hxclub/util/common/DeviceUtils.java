/*
 * Returns the device's ANDROID_ID setting, read through the activity's content resolver.
 */
package club.elnovia.hxclub.util.common;

import android.app.Activity;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getUniqueId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
