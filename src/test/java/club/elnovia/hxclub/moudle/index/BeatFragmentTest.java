/*
 * Robolectric tests of the metronome tab of IndexActivity. setUp starts the Stub server, selects
 * tab 2 so the activity opens on the beat screen, and replaces the media player's source lookup so
 * every sound the metronome prepares is recorded in ticks. One test clicks play repeatedly and
 * counts live worker threads to check that only one beat keeps running. The other changes each
 * setting and plays briefly, then builds a second activity after Back to check that the settings
 * were kept.
 */
package club.elnovia.hxclub.moudle.index;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.app.HXApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeatFragmentTest {

    /**
     * Filled from a player thread and read by Stub.waitFor, so it grows while the test polls it.
     */
    final List<Object> ticks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // Tab index 2 is the beat screen, as IndexActivityTest.tab shows, so the activity shows it
        // without a tab click.
        HXApp.INDEX_TAG = 2;
        IndexActivityTest.network();
        // the device's player: each sound the metronome plays is counted
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ticks.add(source);
            // Each sound reports a 50 ms duration and no preparation delay, so playback can start
            // at once.
            return new ShadowMediaPlayer.MediaInfo(50, 0);
        });
    }

    private static String text(IndexActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(IndexActivity a, int id) {
        // Compares by the drawable resource the image was created from, so tests check which icon
        // is shown rather than pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts threads with a frame from ShowView or any class whose name begins with it, such as
     * its inner classes, so a leftover sleeping worker is counted too.
     */
    private static long beatWorkers() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith("club.elnovia.hxclub.ui.beat.ShowView"))).count();
    }

    @Test
    public void playPausePlayKeepsOneBeat() throws Exception {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        a.findViewById(R.id.play).performClick();
        a.findViewById(R.id.play).performClick();
        // Play, pause and play again; if the paused worker were still alive alongside the new one,
        // the count below would be 2.
        a.findViewById(R.id.play).performClick();
        // the first worker's sleep (500 ms at 120) is over
        Thread.sleep(800);
        assertEquals(1, beatWorkers());
        // A final click pauses so no worker outlives the test.
        a.findViewById(R.id.play).performClick();
    }

    @Test
    public void setsPlaysStopsAndKeepsItsSettings() throws Exception {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("120", text(a, R.id.speed));
        // Each control steps by one: speed 120 becomes 121, and the beat and note changes together
        // give the 3/8 shown below.
        a.findViewById(R.id.speed_p).performClick();
        a.findViewById(R.id.beat_m).performClick();
        a.findViewById(R.id.note_p).performClick();
        a.findViewById(R.id.sound_water).performClick();
        assertEquals("121", text(a, R.id.speed));
        assertEquals("3/8", text(a, R.id.beatnote));
        assertEquals(R.drawable.didared, image(a, R.id.sound_water));

        a.findViewById(R.id.play).performClick();
        assertEquals(R.drawable.icon_pause, image(a, R.id.play));
        // Two prepared sounds show the beat is really playing, not just that the icon changed.
        Stub.waitFor(() -> ticks.size() >= 2);
        a.findViewById(R.id.play).performClick();
        assertEquals(R.drawable.icon_play, image(a, R.id.play));

        // Back leaves the screen; the next activity is built fresh, so matching values there must
        // come from saved settings.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        IndexActivity next = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("121", text(next, R.id.speed));
        assertEquals("3/8", text(next, R.id.beatnote));
        assertEquals(R.drawable.didared, image(next, R.id.sound_water));
        // The strong/weak sound was never tapped, so its gray icon shows that untouched choices
        // also come back as they were.
        assertEquals(R.drawable.qiangruogray, image(next, R.id.sound_hl));
    }
}
