/*
 * Starts IndexActivity with automatic download turned off and checks what the version check does.
 * A newer version with mustInstall 0 shows an alert carrying its title and description, one with
 * mustInstall 1 shows MustInstallDialog, and an unreachable server gives a failure toast and
 * leaves the loading dialog hidden. setUp clears the user, resets HXApp.INDEX_TAG and calls
 * IndexActivityTest.network before each test, and startWithoutAutoDownload adds the version row,
 * if any, before the activity is built.
 */
package club.elnovia.hxclub.moudle.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.app.HXApp;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.index.IndexActivity;
import club.elnovia.hxclub.sp.SettingSP;
import club.elnovia.hxclub.ui.dialog.MustInstallDialog;

import static club.elnovia.hxclub.moudle.index.IndexActivityTest.network;
import static club.elnovia.hxclub.moudle.index.IndexActivityTest.row;
import static club.elnovia.hxclub.moudle.index.IndexActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
        UserDAO.sUserBean = null;
        HXApp.INDEX_TAG = 0;
        network();
    }

    /** The start checks for a new version when the automatic download is off. */
    private void startWithoutAutoDownload(String version, String mustInstall) throws Exception {
        // A null version adds no row; the failure test passes null because its request cannot
        // reach the server.
        if (version != null)
            rows("versions").add(row("{\"version\":\"" + version + "\",\"mustInstall\":\"" + mustInstall
                    + "\",\"title\":\"新版本\",\"description\":\"修复问题\",\"filename\":\"hx.apk\",\"url\":\"http://api.example/apk/hx.apk\"}"));
        // The setting is written before the activity is built, so the start already sees automatic
        // download off.
        new SettingSP(RuntimeEnvironment.getApplication()).updateAutoDown(false);
        Robolectric.buildActivity(IndexActivity.class).setup();
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        startWithoutAutoDownload("1.1.0", "0");
        Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // For version 1.1.0 the title reads 新版本(1.1.0): the row's title followed by the version in
        // parentheses.
        assertEquals("新版本(1.1.0)", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void versionThatMustBeInstalledShowsTheNotice() throws Exception {
        startWithoutAutoDownload("2.0.0", "1");
        Stub.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MustInstallDialog);
    }

    @Test
    public void failedCheckSaysSoAndTakesTheLoadingDown() throws Exception {
        // the server can't be reached: its proxy port is a closed one
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        startWithoutAutoDownload(null, null);
        Stub.waitFor(() -> ShadowToast.showedToast("获取服务器更新信息失败"));
        // The latest dialog is the loading one, which the failure path must have dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
    }
}
