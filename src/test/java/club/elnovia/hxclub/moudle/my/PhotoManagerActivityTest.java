/*
 * Tests the photo manager for user 10, which loads three tiles. Tapping tile 2 asks for the camera
 * permission, opens a chooser dialog and starts a capture with request code 1010; after the
 * result, the photo is uploaded and a fourth tile appears. Tapping tile 0 deletes that photo
 * through the photo endpoint. tap() binds a holder by hand so its image can be clicked.
 */
package club.elnovia.hxclub.moudle.my;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.adapter.PicManagerAdapter;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerActivityTest {

    PhotoManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // The cached static user is cleared so that setUser stores user 10 fresh.
        UserDAO.sUserBean = null;
        UserDAO.setUser(new UserBean("10", "seedauth10", "sso10", "陈老师", "陈静", "", "13800000010"), RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(PhotoManagerActivity.class).setup().get();
        // The list loads asynchronously; each test starts only once all three tiles are there.
        Stub.waitFor(() -> activity.adapter.getItemCount() == 3);
    }

    /**
     * Creates and binds a holder for the position directly instead of relying on laid-out
     * children, then clicks its image the way a user tap would.
     */
    void tap(int position) {
        PicManagerAdapter.MasonryView h = activity.adapter.createViewHolder(activity.recyclerView, activity.adapter.getItemViewType(position));
        activity.adapter.bindViewHolder(h, position);
        h.itemView.findViewById(R.id.img).performClick();
    }

    @Test
    public void photoFromTheCameraIsAddedOnceTheCameraIsAllowed() throws Exception {
        ShadowActivity sa = shadowOf(activity);
        tap(2);
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        // The permission is granted by calling the result callback directly with
        // PERMISSION_GRANTED, which is what lets the chooser dialog appear.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult shot = sa.getNextStartedActivityForResult();
        assertEquals(1010, shot.requestCode);
        // A sample image is placed at camera.jpg in external storage before the result is
        // delivered, standing in for what a camera would have written there.
        Files.copy(new File("stubs/data/static/space/p1.png").toPath(), new File(Environment.getExternalStorageDirectory(), "camera.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        sa.receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The upload runs asynchronously; the new tile appears when it finishes, followed by the
        // success toast.
        Stub.waitFor(() -> activity.adapter.getItemCount() == 4);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedPhotoIsDeleted() throws Exception {
        // A tap on the first photo deletes it straight away; no confirmation step happens in this
        // flow.
        tap(0);
        Stub.waitFor(() -> activity.adapter.getItemCount() == 2);
        assertEquals("删除图片完成！", ShadowToast.getTextOfLatestToast());
        assertTrue(Stub.asked("https://api.example/json/open/photo.php"));
    }
}
