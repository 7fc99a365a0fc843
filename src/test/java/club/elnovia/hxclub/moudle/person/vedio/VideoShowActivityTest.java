/*
 * Exercises the video page. setUp clears the user and records every DataSource the shadowed
 * MediaPlayer is given; login stores a seed user; open builds the activity for a space and video
 * and waits until its info is set and its refresh has stopped; send types into the latest dialog's
 * edit box and commits it. The tests cover playback and unliking, commenting and replying, the
 * owner deleting a comment, editing and deleting the video, the fullscreen box, the login redirect
 * for a logged-out like, and touch scrolling during a comment reload.
 */
package club.elnovia.hxclub.moudle.person.vedio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.my.ModifyVedioActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoShowActivityTest {

    /** What the player was handed to play. */
    public static final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Stub.start();
        UserDAO.sUserBean = null;
        // played is static, so it is cleared here to keep one test's sources out of the next.
        played.clear();
        // The provider runs for each data source the shadowed player is given; answering a default
        // MediaInfo lets setDataSource accept whatever URL the activity sets, and adding it to
        // played lets the tests assert on that URL.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /** Logs in a seed user of stubs/data/video.json: 21 owns space 21, 22 watches it. */
    public static void login(String id, String name) {
        // The auth, sso and phone values are derived from id, so login("22", ...) stores
        // seedauth22, sso22 and 13800000022.
        UserDAO.setUser(new UserBean(id, "seedauth" + id, "sso" + id, name, name, "", "138000000" + id),
                RuntimeEnvironment.getApplication(), false);
    }

    /** Opens a video as the lists do, and waits for it and its comments. */
    public static VideoShowActivity open(String spaceid, String id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VideoShowActivity.class).putExtra("spaceid", spaceid).putExtra("id", id);
        VideoShowActivity a = Robolectric.buildActivity(VideoShowActivity.class, intent).setup().get();
        // Waiting for both the loaded info and the end of the refresh means the comment list is
        // filled before callers assert on mAdpater.
        Stub.waitFor(() -> a.info != null && !a.mSwipeToLoadLayout.isRefreshing());
        return a;
    }

    static void send(String text) {
        // Uses whatever dialog was shown last, so it must follow the click that opens the comment
        // input.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText(text);
        d.findViewById(R.id.commit).performClick();
    }

    @Test
    public void showsTheVideoWithCommentsAndUnlikesIt() throws Exception {
        login("22", "许朵");
        VideoShowActivity a = open("21", "12");
        assertEquals("《月光》第一乐章", ((TextView) a.findViewById(R.id.topbar_title)).getText().toString());
        // The recorded sources are compared with one built from the same context and Uri, so the
        // check passes only if the activity set exactly this video URL.
        assertTrue(played.contains(DataSource.toDataSource(a, Uri.parse("http://api.example/video/12.mp4"))));
        // The more button is hidden for user 22, who does not own space 21; the owner tests below
        // click it.
        assertEquals(View.GONE, a.findViewById(R.id.topbar_more).getVisibility());
        assertEquals(2, a.mAdpater.getCount());
        // User 22 has already liked this video when it loads, so the click that follows removes
        // the like.
        assertTrue(a.isZaned);

        a.mZanView.performClick();
        Stub.waitFor(() -> !a.isZaned);
        // A second open builds a fresh activity that loads from the server again, so this shows
        // the unlike was stored and not only drawn.
        assertFalse(open("21", "12").isZaned);
        assertTrue(Stub.asked("https://server.example/json/open/zuopinshow.php"));
    }

    @Test
    public void commentAndReplyAreListed() throws Exception {
        login("22", "许朵");
        VideoShowActivity a = open("21", "12");
        a.findViewById(R.id.discuss).performClick();
        send("真好听");
        Stub.waitFor(() -> a.mAdpater.getCount() == 3);
        // The new comment is placed at index 0 of mLeavewords, ahead of the two loaded ones.
        assertEquals("真好听", a.mLeavewords.get(0).getTitle());

        // Clicking row 1 opens a dialog whose reply button brings up the input dialog that send
        // then fills.
        a.mAdpater.getView(1, null, a.mListView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reply).performClick();
        send("收到");
        Stub.waitFor(() -> a.mAdpater.getCount() == 4);
        assertEquals("唐老师", a.mLeavewords.get(0).getAther());
    }

    @Test
    public void ownerDeletesAComment() throws Exception {
        login("21", "唐老师");
        VideoShowActivity a = open("21", "12");
        // As owner of space 21, the dialog for row 1 offers delete; afterwards only the other seed
        // comment remains.
        a.mAdpater.getView(1, null, a.mListView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Stub.waitFor(() -> a.mAdpater.getCount() == 1);
        assertEquals("谢谢，多练习", a.mLeavewords.get(0).getTitle());
    }

    @Test
    public void ownerEditsThenDeletesTheVideo() throws Exception {
        login("21", "唐老师");
        VideoShowActivity a = open("21", "12");
        a.findViewById(R.id.topbar_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.modify).performClick();
        // The modify click starts ModifyVedioActivity, and building it from that intent lets the
        // test change the title there.
        ModifyVedioActivity m = Robolectric.buildActivity(ModifyVedioActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) m.findViewById(R.id.title)).setText("月光");
        m.findViewById(R.id.save).performClick();
        // The wait needs both the editor finishing and the show page's info carrying the new
        // title, so the change reaches the first activity without reopening it.
        Stub.waitFor(() -> m.isFinishing() && "月光".equals(a.info.getTitle()));

        a.findViewById(R.id.topbar_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Stub.waitFor(a::isFinishing);
        // Reopening the deleted video is expected to toast the server's not-found message.
        open("21", "12");
        assertEquals("视频不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullscreenBoxIsLandscape() throws Exception {
        VideoShowActivity a = open("21", "12");
        // The tv_mm click switches the video box to fullscreen; the test only asks that its layout
        // width exceed its height.
        a.findViewById(R.id.tv_mm).performClick();
        ViewGroup.LayoutParams box = a.findViewById(R.id.videoBar).getLayoutParams();
        assertTrue(box.width > box.height);
    }

    @Test
    public void likingWhileLoggedOutOpensTheLogin() throws Exception {
        VideoShowActivity a = open("21", "12");
        a.mZanView.performClick();
        // setUp cleared the user, so the like click starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingWhileCommentsReloadDoesNotThrow() throws Exception {
        VideoShowActivity a = open("21", "12");
        // The broadcast starts a comment reload; idling the main looper delivers it before the
        // touch events arrive.
        a.sendBroadcast(new Intent("DISCUSS_MODIFY"));
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // One DOWN then seven MOVE events, each 40 pixels higher, drag from y 400 up to y 120 (400
        // - 40 * 7) while the reload runs; the final wait expects the two seed comments back.
        for (int k = 0; k < 8; k++)
            a.mListView.dispatchTouchEvent(MotionEvent.obtain(t, t + k,
                    k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, 400 - 40 * k, 0));
        Stub.waitFor(() -> a.mAdpater.getCount() == 2);
    }
}
