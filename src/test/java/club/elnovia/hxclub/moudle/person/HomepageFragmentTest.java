/*
 * Tests the personal space fragment as MainPageActivity and the "mine" tab host it, for visitors
 * and for the owner. Helpers log users in by id, open a space and wait for its data, build action
 * bar tiles from the adapter, and type into the input dialog that is showing. The tests cover what
 * visitors see and what owners see. They also cover sign-in, guestbook paging and posting, reply
 * and delete, and changing the cover image. Each test starts logged out; a user is stored only
 * when the test calls login.
 */
package club.elnovia.hxclub.moudle.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.Stub;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.ActionBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.index.IndexActivity;
import club.elnovia.hxclub.moudle.index.IndexActivityTest;
import club.elnovia.hxclub.moudle.my.AccountSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // The static user is cleared so that a test without login acts as a guest.
        UserDAO.sUserBean = null;
    }

    static void login(String userid, String authid) {
        // All fields are derived from the id; for example, userid "12" gives sso12, u12, n12 and
        // the mobile 138000000012.
        UserDAO.setUser(new UserBean(userid, authid, "sso" + userid, "u" + userid, "n" + userid, "", "1380000000" + userid), RuntimeEnvironment.getApplication(), false);
    }

    /** Another's (or one's own) space, as MainPageActivity opens it, once its page and messages came. */
    public static HomepageFragment open(String spaceid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class).putExtra("spaceid", spaceid);
        // The fragment is reached through the activity's mFragment after a full setup.
        HomepageFragment f = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get().mFragment;
        // Waits for the page data and then either at least one message or the empty-guestbook tip;
        // space 11 only ever sets the tip.
        Stub.waitFor(() -> f.mainData != null && (f.mLeavewords.size() > 0 || f.isHasTip));
        return f;
    }

    static View tile(HomepageFragment f, int position) {
        GridView bar = f.getView().findViewById(R.id.actionbar);
        // The tile is built straight from the adapter; a click on it still works because each tile
        // holds its own listener.
        return bar.getAdapter().getView(position, null, bar);
    }

    static void toast(String text) throws Exception {
        Stub.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String title(HomepageFragment f, int i) {
        // Returns null while the list is shorter than i+1, so the waits below can poll before rows
        // arrive.
        return f.mLeavewords.size() > i ? f.mLeavewords.get(i).getTitle() : null;
    }

    /** Types into the InputDialog that is showing and sends. */
    static void send(String text) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editText)).setText(text);
        input.findViewById(R.id.commit).performClick();
    }

    @Test
    public void anothersSpaceShowsItsSections() throws Exception {
        login("12", "seedauth12");
        HomepageFragment f = open("10");
        // A visitor sees "N" for self: two pictures, the student section shown, and the video
        // section and action bar hidden.
        assertEquals("N", f.mainData.getSelf());
        assertEquals(2, f.mPicAdapter.getCount());
        assertEquals(View.VISIBLE, f.mStudentlayout.getVisibility());
        assertEquals(View.GONE, f.mVideolayout.getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.actionbar).getVisibility());
        assertEquals(10, f.mLeavewords.size());
    }

    @Test
    public void recreatedSpaceKeepsOneFragment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class).putExtra("spaceid", "10");
        MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class, intent).setup().recreate().get();
        List<Fragment> spaces = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomepageFragment).collect(Collectors.toList());
        // After a recreate, exactly one HomepageFragment must exist and it must be mFragment; a
        // second copy would mean the restored fragment was not reused.
        assertEquals(Collections.singletonList(a.mFragment), spaces);
    }

    @Test
    public void myTabAfterLoginActsOnTheNewOwnersSpace() throws Exception {
        IndexActivityTest.network();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "mine" tab's fragment is stored under tag "3" and exists before anyone logs in.
        HomepageFragment f = (HomepageFragment) index.getSupportFragmentManager().findFragmentByTag("3");
        UserDAO.setUser(new UserBean("10", "seedauth10", "sso10", "陈老师", "陈静", "", "13800000010"), index, true);
        // Storing user 10 after the tab exists has to make the fragment load that owner's page.
        Stub.waitFor(() -> f.mainData != null);
        Stub.waitFor(() -> f.mLeavewords.size() == 10);
        f.mAdpater.getView(0, null, f.mListView).performClick();
        // Only the owner gets a visible delete button in a message's dialog.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void ownSpaceShowsTheActionBarAndOpensDetailsOnTheFirstTap() throws Exception {
        login("10", "seedauth10");
        HomepageFragment f = open("10");
        // The owner's action bar fills with 6 tiles asynchronously.
        Stub.waitFor(() -> f.getView().<GridView>findViewById(R.id.actionbar).getCount() == 6);
        View details = f.getView().findViewById(R.id.detaillayout);
        assertEquals(View.GONE, details.getVisibility());
        // The first tap on the click area reveals the hidden details.
        f.getView().findViewById(R.id.clicklayout).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
    }

    @Test
    public void ownerWithoutIdentityIsAskedForIt() throws Exception {
        login("11", "seedauth11");
        open("11");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.todo).performClick();
        // The dialog starts AccountSettingActivity from the application context, so the intent is
        // read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signingInCountsOncePerDay() throws Exception {
        login("10", "seedauth10");
        HomepageFragment f = open("10");
        Stub.waitFor(() -> f.getView().<GridView>findViewById(R.id.actionbar).getCount() == 6);
        tile(f, 0).performClick();
        toast("签到成功，积分+5");
        GridView bar = f.getView().findViewById(R.id.actionbar);
        // The tile's item flips is_enable to "N" after the sign-in succeeds.
        Stub.waitFor(() -> ((ActionBean) bar.getAdapter().getItem(0)).getIs_enable().equals("N"));
        tile(f, 0).performClick();
        // The second tap is checked with no wait: a disabled tile shows its message at once.
        assertEquals("今日已签到~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInAgainElsewhereShowsTheServersMessage() throws Exception {
        login("10", "seedauth10");
        HomepageFragment f = open("10");
        Stub.waitFor(() -> f.getView().<GridView>findViewById(R.id.actionbar).getCount() == 6);
        // The sign-in is posted straight to the server, so the fragment still shows the tile as
        // enabled when it is tapped.
        HttpURLConnection c = (HttpURLConnection) new URL("http://xyk.dev.example/json/open/qiandao.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("webid=12356&port=android&userid=10&authid=seedauth10".getBytes());
        assertEquals(200, c.getResponseCode());
        tile(f, 0).performClick();
        // The tap then shows the server's "already signed in" message.
        toast("今天已经签到过了，明天再来~");
    }

    @Test
    public void guestbookPagesToTheEnd() throws Exception {
        // Guests can page the guestbook: the second page adds one message, giving 11.
        HomepageFragment f = open("10");
        f.onLoadMore();
        Stub.waitFor(() -> f.mLeavewords.size() == 11);
        f.onLoadMore();
        // The third load shows the end tip straight after the call, with no wait.
        assertEquals("没有更多留言了", f.mTipView.getText().toString());
        assertEquals(View.VISIBLE, f.mTipView.getVisibility());
    }

    @Test
    public void messagesAreAddedRepliedToAndDeletedByTheOwner() throws Exception {
        login("12", "seedauth12");
        HomepageFragment f = open("10");
        f.mMLeavewordView.performClick();
        send("老师，周六见");
        toast("发送成功！");
        Stub.waitFor(() -> "老师，周六见".equals(title(f, 0)));

        // The user is switched to the owner without reopening the space; the message dialog
        // follows whoever is logged in when it is tapped.
        UserDAO.exitUser(f.getActivity());
        login("10", "seedauth10");
        f.mAdpater.getView(0, null, f.mListView).performClick();
        Dialog manage = ShadowDialog.getLatestDialog();
        manage.findViewById(R.id.reply).performClick();
        send("好的");
        // The reply is added at the top of the list.
        Stub.waitFor(() -> "好的".equals(title(f, 0)));
        assertEquals("李响", f.mLeavewords.get(0).getAther());

        f.mAdpater.getView(1, null, f.mListView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        toast("删除成功！");
        // Deleting the second row brings the list back to 10 and moves the next message into that
        // row.
        Stub.waitFor(() -> f.mLeavewords.size() == 10 && "期待新作品".equals(title(f, 1)));
        assertTrue(Stub.asked("https://api.server.example/json/open/liuyan_post.php"));
    }

    @Test
    public void refusedMessageEnablesItsButtonAgain() throws Exception {
        // The authid "stale" makes the server refuse the post.
        login("12", "stale");
        HomepageFragment f = open("10");
        f.mMLeavewordView.performClick();
        assertTrue(f.mMLeavewordView.isEnabled());
        send("你好");
        // The button is disabled while the message is sent and enabled again after the failure
        // toast.
        assertFalse(f.mMLeavewordView.isEnabled());
        toast("发送失败！");
        assertTrue(f.mMLeavewordView.isEnabled());
    }

    @Test
    public void emptyGuestbookKeepsItsTipAtTheBottom() throws Exception {
        HomepageFragment f = open("11");
        assertEquals("还没有留言~", f.mTipView.getText().toString());
        // With no messages, the tip row is the only visible position.
        assertEquals(0, f.mListView.getLastVisiblePosition());
        shadowOf(f.mListView).getOnScrollListener().onScrollStateChanged(f.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // An idle scroll must not hide the tip.
        assertEquals(View.VISIBLE, f.mTipView.getVisibility());
    }

    @Test
    public void ownerWithoutPhotosGetsTheAddCell() throws Exception {
        login("12", "seedauth12");
        HomepageFragment f = open("12");
        assertEquals(1, f.mPicAdapter.getCount());
        // An owner with no photos gets a single cell of view type 1, the add cell.
        assertEquals(1, f.mPicAdapter.getItemViewType(0));
    }

    @Test
    public void coverIsChangedFromTheAlbumOnceTheCameraIsAllowed() throws Exception {
        login("10", "seedauth10");
        HomepageFragment f = open("10");
        // The test waits for the current cover to load before changing it.
        Stub.waitFor(() -> f.mCoverView.getDrawable() != null);
        Activity activity = f.getActivity();
        ShadowActivity sa = shadowOf(activity);
        f.mChangeCoverView.performClick();
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        // Granting the permission lets the dialog open; its album button then starts a pick with
        // request code 2011.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(2011, pick.requestCode);
        Bitmap picked = Bitmap.createBitmap(250, 90, Bitmap.Config.ARGB_8888);
        // The picked image comes back as a bitmap in the "data" extra.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        toast("上传成功");
        // After the upload toast, the cover shows that same bitmap.
        assertEquals(picked, ((BitmapDrawable) f.mCoverView.getDrawable()).getBitmap());
        f.onRefresh();
        // A refresh then returns the cover as an address under the server's files path.
        Stub.waitFor(() -> f.mainData.getCover().startsWith("http://api.example/files/"));
    }
}
