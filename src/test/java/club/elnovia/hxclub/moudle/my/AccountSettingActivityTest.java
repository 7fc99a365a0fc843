/*
 * Robolectric tests of the account settings screen against seeded Stub users. open() stores a user
 * and waits for the profile, and edit() drives ModifyTextActivity for a text row and hands its
 * result back as the system would. Choices made in the sex, identity and area dialogs are also
 * covered, and load() reopens the screen to check the server kept each change. Other tests cover a
 * one-time invite code, an avatar upload, rows that still open when the profile request fails, and
 * logout.
 */
package club.elnovia.hxclub.moudle.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.ui.dialog.PickDialogTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

    AccountSettingActivity activity;

    /** Logs a seed user in (account.json) and opens the screen once ziliao.php has answered. */
    private void open(String id) throws Exception {
        Stub.start();
        // The user carries only its id, auth id and sso value; the rest of the profile comes from
        // the server.
        UserDAO.setUser(new UserBean(id, "seedauth" + id, "sso" + id, "", "", "", ""), RuntimeEnvironment.getApplication(), false);
        activity = load();
    }

    private static AccountSettingActivity load() throws Exception {
        AccountSettingActivity a = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        // The mobile stays null until the profile request answers, so this marks the screen as
        // loaded.
        Stub.waitFor(() -> a.userInfo.getMobile() != null);
        return a;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row, types the value in ModifyTextActivity, commits, and hands the result back. */
    private void edit(int row, String value, String toast) throws Exception {
        // Cleared so the wait below cannot match the same toast left by an earlier edit, as when
        // two edits both answer with 修改成功.
        ShadowToast.reset();
        activity.findViewById(row).performClick();
        // The row starts ModifyTextActivity for a result; its intent is reused to build that
        // activity and to match the result back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ModifyTextActivity edit = Robolectric.buildActivity(ModifyTextActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.info)).setText(value);
        edit.findViewById(R.id.commit).performClick();
        ShadowActivity result = shadowOf(edit);
        // The result code and data that ModifyTextActivity set are delivered to the settings
        // screen as if it had finished.
        shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        Stub.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadsTheProfileAndEditsAFieldThroughModifyText() throws Exception {
        open("30");
        assertEquals("陈雅", text(R.id.name));
        assertEquals("13800000030", text(R.id.phone));
        edit(R.id.idealayout, "因材施教", "修改成功");
        edit(R.id.namelayout, "陈雅琴", "修改成功");

        // A fresh screen loads the profile again, so the values below come from the server, not
        // the old screen.
        activity = load();
        assertEquals("陈雅琴", text(R.id.name));
        assertEquals("因材施教", text(R.id.idea));
        assertTrue(Stub.asked("https://api.example/json/open/ziliao.php"));
    }

    @Test
    public void sexIdentityAndAreaAreSavedFromTheirDialogs() throws Exception {
        open("37");
        activity.findViewById(R.id.sexlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.male).performClick();
        Stub.waitFor(() -> text(R.id.sex).equals("男"));
        activity.findViewById(R.id.identitylayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Stub.waitFor(() -> text(R.id.identity).equals("老师"));
        activity.findViewById(R.id.arealayout).performClick();
        // Rolls the area picker before confirming, which changes the saved area to the one checked
        // below.
        PickDialogTest.roll(ShadowDialog.getLatestDialog().findViewById(R.id.picker_area), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        Stub.waitFor(() -> text(R.id.area).equals("江苏省苏州市吴中区"));

        activity = load();
        assertEquals("男", text(R.id.sex));
        assertEquals("老师", text(R.id.identity));
        // Choosing the teacher identity also shows the teacher-only row after reload.
        assertTrue(activity.findViewById(R.id.teachcanseelayout).isShown());
        assertEquals("江苏省苏州市吴中区", text(R.id.area));
    }

    @Test
    public void inviteCodeIsTakenOnlyOnce() throws Exception {
        // A fixed device id is set before the screen opens and the invite code is sent.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        open("33");
        // An unknown code is refused with the server's message and the flag stays false.
        edit(R.id.codelayout, "13899999999", "邀请码无效");
        assertFalse(activity.isHascode);
        // An existing user's mobile is accepted as the code; the flag flips only after the answer
        // arrives, so it is awaited.
        edit(R.id.codelayout, "13800000031", "邀请码填写成功");
        Stub.waitFor(() -> activity.isHascode);

        // Once a code is set, tapping the row only toasts and starts no editor.
        activity.findViewById(R.id.codelayout).performClick();
        assertEquals("您已填有邀请码~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("13800000031", text(R.id.code));
    }

    @Test
    public void avatarFromTheAlbumIsUploaded() throws Exception {
        // Camera permission is granted so the photo dialog opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open("34");
        activity.findViewById(R.id.thumb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An 8x8 bitmap in the data extra stands as the album's result.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
        // The thumb becomes a server file URL only after the upload request answers.
        Stub.waitFor(() -> activity.userInfo.getThumb().startsWith("http://api.example/files/"));
        assertTrue(Stub.asked("https://api.example/json/open/imgupload.php"));
    }

    @Test
    public void rowsOpenWhileTheProfileCannotBeHad() throws Exception {
        Stub.start();
        UserDAO.setUser(new UserBean("30", "seedauth30", "sso30", "", "", "", ""), RuntimeEnvironment.getApplication(), false);
        // A socket bound to a free port is closed at once, so the port is free with nothing
        // listening and connections through the HTTP proxy there fail.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        // Built without waiting, since the profile request will never succeed.
        activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        activity.findViewById(R.id.namelayout).performClick();
        assertEquals(ModifyTextActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.findViewById(R.id.sexlayout).performClick();
        // The sex dialog still opens with no profile loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitLogsOut() throws Exception {
        open("35");
        activity.findViewById(R.id.exit).performClick();
        // Exit finishes the screen and removes the stored user.
        assertTrue(activity.isFinishing());
        assertNull(UserDAO.getUser(activity));
    }
}
