package club.elnovia.hxclub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host does (see README, "Start"): the replacement server runs, the
 * manifest's Application and then its launcher activity start under Robolectric, and what the
 * first screen shows is printed. Not a test (the suite leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Stub.start();
        Application app = RuntimeEnvironment.getApplication();
        // a device's network has a type name; Robolectric's default one has none
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // the first screen is shown once its texts stop changing (its requests have come back)
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        for (int stable = 0, i = 0; stable < 25 && i < 500; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            List<String> now = texts(activity.getWindow().getDecorView(), new ArrayList<>());
            stable = now.equals(shown) ? stable + 1 : 0;
            shown = now;
        }
        System.out.println("first screen (" + activity.getClass().getSimpleName() + "):");
        for (String text : shown)
            System.out.println("  " + text);
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
