/*
 * Shows one video work with its paged comment list. onCreate reads spaceid and id from the intent,
 * builds a list header holding the player and the work's details, registers a broadcast receiver
 * and starts a pull-to-refresh. Each refresh runs two requests side by side: obtainData fills the
 * header from the work's info, and initLeavewordData clears and reloads page one of the comments.
 * Load-more then asks for the next page until the loaded count reaches the server's total. The
 * shared fields page, sum, mLeavewords and isHasTip carry the paging state between these calls,
 * and the player follows the activity's lifecycle.
 */
package club.elnovia.hxclub.moudle.person.vedio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.homepage.LeavewordAdpater;
import club.elnovia.hxclub.app.ActivityManager;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.app.NormalActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LeaveDataBean;
import club.elnovia.hxclub.bean.gson.homepage.LeaveMessageBean;
import club.elnovia.hxclub.bean.gson.homepage.VedioInfoBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.my.ModifyVedioActivity;
import club.elnovia.hxclub.ui.VedioPlayer;
import club.elnovia.hxclub.ui.dialog.InputDialog;
import club.elnovia.hxclub.ui.dialog.MoreVedioDialog;
import club.elnovia.hxclub.ui.topbar.BhsormTopbar;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoShowActivity extends NormalActivity implements OnLoadMoreListener, OnRefreshListener {

    VedioPlayer mVedioPlayer;
    private TextView mAuthorView, mTimeView, mDescView, mDiscussView;
    public ImageView mZanView;
    public View mOtherLayout;
    public TextView mTipView;

    public ListView mListView;
    public LeavewordAdpater mAdpater;
    /**
     * Count of comment pages loaded so far; it rises only when a response adds comments.
     */
    int page = 0;
    /**
     * Total comment count reported by the server; 0 means it is not known yet, so the next request
     * is always sent.
     */
    int sum = 0;
    ArrayList<LeaveMessageBean> mLeavewords = new ArrayList<>();
    public SwipeToLoadLayout mSwipeToLoadLayout;

    private Activity activity;

    private String spaceid, id;

    /**
     * Whether the tip text should reappear when the list comes to rest on its last row.
     */
    boolean isHasTip = false;

    /**
     * Set by the DISCUSS_MODIFY broadcast so that the next successful load scrolls to the first
     * comment even from the top of the list.
     */
    private boolean isLeaveRefresh = false;

    boolean isZaned = false;

    private BhsormTopbar mTopbar;

    /**
     * Starts this screen; both extras are read back in initData before any view or request uses
     * them.
     */
    public static void newInstance(Context context, String spaceid, String id) {
        Intent intent = new Intent(context, VideoShowActivity.class);
        intent.putExtra("spaceid", spaceid);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoshow);
        activity = this;
        initData();
        initView();
        showLoadding();
        addBroadReceiver();
        // setRefreshing(true) starts the layout's refresh, which calls onRefresh, so this line
        // issues the first requests for both the info and the comments.
        mSwipeToLoadLayout.setRefreshing(true);
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        spaceid = getIntent().getStringExtra("spaceid");
    }

    private void initView() {
        mTopbar = (BhsormTopbar) findViewById(R.id.topbar);
        mTopbar.setShareVisible(false);
        // The dialog is offered only to a user with a usable id, and it receives whatever info the
        // last obtainData response stored.
        mTopbar.setMoreOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBean user = UserDAO.getUser(VideoShowActivity.this.activity);
                if (user != null && CommonUtils.isAvailable(user.getUserid()))
                    new MoreVedioDialog(VideoShowActivity.this.activity, spaceid, info).show();
            }
        });
        // Stays hidden until updateView learns that the work belongs to the current user.
        mTopbar.setMoreVisible(false);

        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swip_to_load);
        mListView = (ListView) findViewById(R.id.swipe_target);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        View headView = LayoutInflater.from(this).inflate(R.layout.head_vedioshow, null);
        initHeadView(headView);
        // The header sits at list position 0, so comment k is at position k. The scroll check
        // below depends on that offset.
        mListView.addHeaderView(headView);
        mListView.setAdapter(mAdpater = new LeavewordAdpater(activity, mLeavewords, "discuss", spaceid, id));
        mTipView = (TextView) findViewById(R.id.tip);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    int index = mListView.getLastVisiblePosition();
                    // With 5 comments the rows run from 0 (the header) to 5, so a last visible
                    // index of 5 means the bottom comment is on screen and the tip may show.
                    if (index == mLeavewords.size()) {
                        // 显示或隐藏提示文本
                        mTipView.setVisibility(isHasTip ? View.VISIBLE : View.GONE);
                    } else {
                        mTipView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    private void initHeadView(View headView) {
        mVedioPlayer = (VedioPlayer) headView.findViewById(R.id.videoPlayer);
        mVedioPlayer.init(activity, new VedioPlayer.LoadListener() {
            @Override
            public void onStart() {
                showLoadding();
            }

            @Override
            public void onStop() {
                hideLoadding();
            }
        }, new VedioPlayer.OptionListener() {
            @Override
            public void onHome() {
                ActivityManager.openIndex(activity, 0);
            }

            @Override
            public void onMore() {
                UserBean user = UserDAO.getUser(VideoShowActivity.this.activity);
                if (user != null && CommonUtils.isAvailable(user.getUserid()))
                    new MoreVedioDialog(VideoShowActivity.this.activity, spaceid, info).show();
            }

            @Override
            public void onIsMax(boolean isMax) {
                // In full-screen mode the chrome is hidden, the adapter gets null in place of the
                // list, and swiping is disabled. Leaving full screen restores all of these.
                mTopbar.setVisibility(isMax ? View.GONE : View.VISIBLE);
                mOtherLayout.setVisibility(isMax ? View.GONE : View.VISIBLE);
                mAdpater.notifyDataSetChanged(isMax?null:mLeavewords);
                mSwipeToLoadLayout.setRefreshEnabled(!isMax);
                mSwipeToLoadLayout.setLoadMoreEnabled(!isMax);
            }
        });
        mOtherLayout = headView.findViewById(R.id.otherlayout);
        mAuthorView = (TextView) headView.findViewById(R.id.author);
        mTimeView = (TextView) headView.findViewById(R.id.time);
        mZanView = (ImageView) headView.findViewById(R.id.zan);
        mZanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zan();
            }
        });
        mDescView = (TextView) headView.findViewById(R.id.desc);
        mDiscussView = (TextView) headView.findViewById(R.id.discuss);
        mDiscussView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBean user = UserDAO.getUser(VideoShowActivity.this.activity);
                // Posting a comment requires a logged-in user; anyone else is sent to the login
                // screen.
                if (user == null || !CommonUtils.isAvailable(user.getUserid())) {
                    LoginActivity.newInstance(VideoShowActivity.this.activity);
                    return;
                }
                if (spaceid != null) {
                    new InputDialog(VideoShowActivity.this.activity
                            , mDiscussView, "discuss", "add", null, null, spaceid, id).show();
                }
            }
        });
    }

    /**
     * Toggles the like. It sends the opposite of isZaned, and the icon and flag change only after
     * the request reports success.
     */
    private void zan() {
        UserBean user = UserDAO.getUser(activity);
        if (user == null || !CommonUtils.isAvailable(user.getUserid())) {
            LoginActivity.newInstance(activity);
            return;
        }
        ModifyVedioActivity.doVedio((BaseActivity) activity, mZanView, spaceid, id
                , null, null, "dianzan", !isZaned, null, null, new ModifyVedioActivity.Callback() {
                    @Override
                    public void onSuccess() {
                        CommonUtils.toast(activity, "操作成功！");
                        showZan(!isZaned);
                    }

                    @Override
                    public void onFailed() {
                        CommonUtils.toast(activity, "操作失败！");
                    }
                });
    }

    private void obtainLeaveMessage() {
        // Example: with sum 23 and 23 comments loaded, no request goes out and the "no more" tip
        // is shown. With 20 loaded, page 2 (page + 1) is requested. Right after a reset sum is 0,
        // so page 1 is always fetched.
        if (mLeavewords.size() >= sum && sum != 0) {
            isHasTip = true;
            mTipView.setText("没有更多评论了");
            mTipView.setVisibility(View.VISIBLE);
            stopSwipe();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("spaceid", spaceid);
            map.put("id", id);
            map.put("page", String.valueOf(page + 1));
            UserBean user = UserDAO.getUser(activity);
            // The user fields are added only for a logged-in user; otherwise the request carries
            // none.
            if (user != null && CommonUtils.isAvailable(user.getUserid())) {
                map.put("userid", user.getUserid());
                map.put("authid", user.getAuthid());
            }
            connectNet("https://server.example/json/open/zuopin_pinglun.php", new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(activity, "获取评论信息异常~");
                    // Both outcomes end the refresh and load-more spinners, since this request is
                    // the last one a refresh waits on here.
                    stopSwipe();
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    stopSwipe();
                    LeaveDataBean bean = new Gson().fromJson(result, LeaveDataBean.class);
                    if (bean != null) {
                        if (bean.getList() != null && bean.getList().size() > 0) {
                            sum = CommonUtils.getInt(bean.getSum());
                            // A non-empty list with a total of 0 or less is rejected without
                            // adding comments or advancing page, so the next load asks for the
                            // same page again.
                            if (sum <= 0) {
                                CommonUtils.toast(activity, "评论总数异常~");
                                return;
                            } else {
                                page++;
                                mLeavewords.addAll(bean.getList());
                                // The first visible position is captured before the adapter
                                // refresh so the view can be moved on from where the user was.
                                int position = mListView.getFirstVisiblePosition();
                                mAdpater.notifyDataSetChanged(mLeavewords);
                                if (position != 0) {
                                    mListView.smoothScrollToPosition(position + 1);
                                } else {
                                    // At the top the list stays put unless a comment change
                                    // triggered this load. In that case it scrolls to position 1,
                                    // the first comment below the header.
                                    if (isLeaveRefresh)
                                        mListView.smoothScrollToPosition(position + 1);
                                }
                                isLeaveRefresh = false;
                                isHasTip = false;
                                mTipView.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty list is reported as "no comments yet". page and sum stay as
                            // they were.
                            isHasTip = true;
                            mTipView.setText("还没有评论~");
                            mTipView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, map, 3, null, true);
        }
    }

    private void stopSwipe() {
        mSwipeToLoadLayout.setRefreshing(false);
        mSwipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onLoadMore() {
        obtainLeaveMessage();
    }

    @Override
    public void onRefresh() {
        obtainData();
        initLeavewordData();
    }

    private void initLeavewordData() {
        // Resetting sum to 0 makes the guard in obtainLeaveMessage fetch page 1. The list is
        // cleared and redrawn at once so old comments don't linger while the request is in flight.
        page = 0;
        sum = 0;
        mLeavewords.clear();
        mAdpater.notifyDataSetChanged();
        obtainLeaveMessage();
    }

    public void obtainData() {
        UserBean user = UserDAO.getUser(activity);
        // When no user is logged in, these keys carry the literal strings "userid" and "authid" as
        // their values.
        String userid = "userid";
        String authid = "authid";
        if (user != null && CommonUtils.isAvailable(user.getUserid())) {
            userid = user.getUserid();
            authid = user.getAuthid();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("webid", "12356");
        map.put("port", "android");
        map.put("userid", userid);
        map.put("authid", authid);
        map.put("spaceid", spaceid);
        map.put("id", id);
        connectNet("https://server.example/json/open/zuopinshow.php", new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
                CommonUtils.toast(activity, "获取视频信息失败~");
            }

            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                // The parsed info is kept in a field so the more dialogs can use it later.
                info = new Gson().fromJson(result, VedioInfoBean.class);
                updateView(info);
            }
        }, map);
    }

    /**
     * Last video info from the server; it is null until the first obtainData response arrives.
     */
    VedioInfoBean info;

    private void updateView(VedioInfoBean info) {
        if (info != null && CommonUtils.isAvailable(info.getStatus())) {
            // Status "0" fills the header and starts playback; any other status only shows the
            // server's message, if it sent one.
            if (info.getStatus().equals("0")) {
                // A self value of "Y" marks the work as the user's own, which turns on the more
                // options in both the top bar and the player.
                boolean isMore = info.getSelf().equals("Y");
                mTopbar.setText(info.getTitle());
                mTopbar.setMoreVisible(isMore);
                mVedioPlayer.playVedio(info.getVideourl(), info.getTitle(), isMore);
                mDescView.setText(info.getDesc());
                mAuthorView.setText(info.getXingming());
                mTimeView.setText(info.getInputtime());
                // The liked state is true only when dianzan is exactly "yes".
                showZan(CommonUtils.isAvailable(info.getDianzan()) && info.getDianzan().equals("yes"));
            } else {
                if (CommonUtils.isAvailable(info.getMsg())) {
                    CommonUtils.toast(activity, info.getMsg());
                }
            }
        }
    }

    /**
     * Keeps isZaned and the icon in step; zan reads isZaned to decide which way to toggle.
     */
    private void showZan(boolean zaned) {
        isZaned = zaned;
        mZanView.setImageResource(zaned ? R.drawable.icon_zaned : R.drawable.icon_unzaned);
    }

    @Override
    public void onBackPressed() {
        // Back handling goes entirely to the player; super is not called, so the activity closes
        // only if backPress does that itself.
        mVedioPlayer.backPress();
    }

    @Override
    public void onResume() {
        // The player resumes before and pauses before the activity's own lifecycle step.
        mVedioPlayer.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mVedioPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mVedioPlayer.destory();
        // Any exception from unregistering is swallowed so that super.onDestroy still runs.
        try {
            unregisterReceiver(registerReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public BroadcastReceiver registerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A comment change reloads only the comments and flags the reload so the list
                // scrolls to the first comment.
                case "DISCUSS_MODIFY":
                    isLeaveRefresh = true;
                    initLeavewordData();
                    break;
                case "INFO_MODIFY":
                    // An info change starts a full refresh, which runs onRefresh again.
                    mSwipeToLoadLayout.setRefreshing(true);
                    break;
            }
        }
    };

    private void addBroadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DISCUSS_MODIFY");
        filter.addAction("INFO_MODIFY");
        registerReceiver(registerReceiver, filter);
    }
}
