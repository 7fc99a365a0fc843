/*
 * Robolectric tests of IndexActivity's four tabs and its Back handling, plus static helpers that
 * other index tests share. network() gives the emulated connection a type name. rows() and row()
 * reach into the Stub server's tables so a test can change what it will answer. tab() taps a tab
 * button and finds the one visible fragment among the four tagged "0" to "3". setUp resets the
 * user and tab state before building the activity, so each test starts on the home tab and logged
 * out.
 */
package club.elnovia.hxclub.moudle.index;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.app.HXApp;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.person.HomepageFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    IndexActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        UserDAO.sUserBean = null;
        HXApp.INDEX_TAG = 0;
        network();
        // The network type must be set before setup, since the activity reads it while it is
        // created.
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    /** Robolectric's network has no type name, which a device's always has (VersionUpdate reads it). */
    public static void network() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set on the active NetworkInfo object itself, so later reads of the type name by the app
        // see MOBILE.
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE");
    }

    /** The live rows of a table of the stub server's state (it runs outside the sandbox). */
    @SuppressWarnings("unchecked")
    public static List<Object> rows(String table) throws Exception {
        // The system class loader gives the class the running server uses, so its static current
        // field holds the live server and not a new copy.
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("hxstub.StubServer");
        Field f = server.getDeclaredField("current");
        f.setAccessible(true);
        Object current = f.get(null);
        f = server.getDeclaredField("db");
        f.setAccessible(true);
        // Follows StubServer.current to its db, then db.table(name) to a JSON array.
        Object db = f.get(current);
        Object array = db.getClass().getMethod("table", String.class).invoke(db, table);
        // asList gives a view over the array's live elements, so adding or removing rows changes
        // the server's next answer.
        return (List<Object>) array.getClass().getMethod("asList").invoke(array);
    }

    /** A row for rows(table).add, parsed on the server's side. */
    public static Object row(String json) throws Exception {
        // Parsed with the system loader's Gson so the element's class matches the server's list;
        // an element from the sandbox's own Gson would be a different class.
        return ClassLoader.getSystemClassLoader().loadClass("com.google.gson.JsonParser")
                .getMethod("parseString", String.class).invoke(null, json);
    }

    static Fragment tab(IndexActivity a, int id, int index) {
        a.findViewById(id).performClick();
        // Fragment transactions run on the main looper, so it is idled before the fragments are
        // read.
        shadowOf(getMainLooper()).idle();
        Fragment shown = null;
        // Fragments are tagged "0" to "3" by tab index; the one not hidden is the tab on screen,
        // and if several were visible the last would win and fail the check.
        for (int i = 0; i < 4; i++) {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (f != null && !f.isHidden())
                shown = f;
        }
        assertEquals(a.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)), shown);
        // The tab click also records the index in HXApp.INDEX_TAG, which the beat and home tests
        // set directly instead.
        assertEquals(index, HXApp.INDEX_TAG);
        return shown;
    }

    @Test
    public void switchesTabsAndLeavesOnTheSecondBack() throws Exception {
        assertTrue(tab(activity, R.id.tab_home, 0) instanceof FirstIndexFragment);
        assertTrue(tab(activity, R.id.tab_beat, 2) instanceof BeatFragment);
        assertTrue(tab(activity, R.id.tab_mine, 3) instanceof HomepageFragment);
        assertTrue(tab(activity, R.id.tab_home, 0) instanceof FirstIndexFragment);

        // The first Back only warns with the exit toast and keeps the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exitapp), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second Back's finish is checked after idling the looper.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tyTabShowsItsScreen() {
        Fragment ty = tab(activity, R.id.tab_ty, 1);
        assertTrue(ty instanceof TyFragment);
        // The tuning screen's first child view carries its title.
        assertEquals("调音", ((TextView) ((ViewGroup) ty.getView()).getChildAt(0)).getText().toString());
    }
}
