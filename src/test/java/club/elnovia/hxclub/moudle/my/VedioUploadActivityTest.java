/*
 * Follows a video from picking to playback for user 22. The upload screen starts a chooser as soon
 * as it opens, receives a file Uri as the result, uploads it and shows the result and progress. It
 * then saves the video under a title as a work. The test records every data source the media
 * player is given, then opens the video screen to check that the uploaded file's address is
 * played.
 */
package club.elnovia.hxclub.moudle.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.person.vedio.VideoShowActivity;
import club.elnovia.hxclub.moudle.person.vedio.VideoShowActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VedioUploadActivityTest {

    @Test
    public void uploadsAPickedVideoAndSavesItAsAWork() throws Exception {
        Stub.start();
        // The cached static user is cleared before the helper logs in user 22.
        UserDAO.sUserBean = null;
        VideoShowActivityTest.login("22", "许朵");
        VedioUploadActivity a = Robolectric.buildActivity(VedioUploadActivity.class).setup().get();
        // The chooser is already started during setup, so it is the next activity-for-result.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File file = new File(a.getCacheDir(), "scale.mp4");
        // 200000 zero bytes are enough for the upload to run to 100%.
        Files.write(file.toPath(), new byte[200000]);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        TextView result = a.findViewById(R.id.result);
        // The upload is asynchronous; the result label changes when it finishes, and by then
        // progress reads 100%.
        Stub.waitFor(() -> "上传结果:上传成功~".equals(result.getText().toString()));
        assertEquals("上传进度:100%", ((TextView) a.findViewById(R.id.progress)).getText().toString());
        ((EditText) a.findViewById(R.id.title)).setText("音阶");
        a.findViewById(R.id.save).performClick();
        Stub.waitFor(a::isFinishing);
        assertEquals("作品发布成功", ShadowToast.getTextOfLatestToast());

        VideoShowActivityTest.played.clear();
        // The provider records each data source and returns an empty MediaInfo, so the player can
        // be prepared without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            VideoShowActivityTest.played.add(ds);
            return new ShadowMediaPlayer.MediaInfo();
        });
        VideoShowActivity show = VideoShowActivityTest.open("22", "14");
        // The video screen must have handed the player the uploaded file's address.
        assertTrue(VideoShowActivityTest.played.contains(DataSource.toDataSource(show, Uri.parse("http://api.example/files/1.mp4"))));
    }
}
