/*
 * Follows a photo from a space's homepage into the full-screen viewer and out to storage. With no
 * user stored, the test opens space 10, clicks the second picture row of the fragment's adapter,
 * and builds PhotoActivity from the intent that click started. It then checks the page counter,
 * zooming, the loaded image and the saved file, and ends only when no thread's stack mentions
 * SaveManager, so the saving thread does not run past the test.
 */
package club.elnovia.hxclub.moudle.person.photo;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.app.DirUtil;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.person.HomepageFragment;
import club.elnovia.hxclub.moudle.person.HomepageFragmentTest;
import club.elnovia.hxclub.ui.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Test
    public void tappedPhotoOpensZoomableAndIsSaved() throws Exception {
        Stub.start();
        UserDAO.sUserBean = null;
        // The app folders are created before saving; the later check expects exactly one file in
        // HXClub/Image under external storage.
        DirUtil.initDir();
        HomepageFragment space = HomepageFragmentTest.open("10");
        // Position 1 is the second picture, which is why the counter reads 2/2; a null convertView
        // makes the adapter inflate a fresh row.
        space.mPicAdapter.getView(1, null, space.mPicListView).findViewById(R.id.pic).performClick();
        Intent intent = shadowOf(space.getActivity()).getNextStartedActivity();
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.page)).getText().toString());
        PhotoView photo = activity.mAdapter.getCurrentView().findViewById(R.id.pic);
        assertTrue(photo.canZoom());
        // A ColorDrawable counts as not loaded yet, so the wait holds until a drawable of another
        // type is set.
        Stub.waitFor(() -> photo.getDrawable() != null && !(photo.getDrawable() instanceof android.graphics.drawable.ColorDrawable));
        activity.findViewById(R.id.save).performClick();
        Stub.waitFor(() -> "图片已保存至/HXClub/Image/文件夹".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "HXClub/Image").list().length);
        // the saving thread ends
        Stub.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(t -> Arrays.toString(t).contains(SaveManager.class.getName())));
    }
}
