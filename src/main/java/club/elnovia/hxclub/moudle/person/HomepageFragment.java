/*
 * Shows one user's space page: a list header with cover, avatar, tags, profile details, action
 * icons, lessons, students, videos, photos and classes, and below it a paged list of
 * leave-messages. A pull-to-refresh runs three independent requests: the profile (parsed and
 * applied by updateView), the action icons, and page one of the messages. Load-more fetches the
 * next message page. The requests share spaceid, isSelf and the paging fields page, sum and
 * mLeavewords. In MY mode without a logged-in user the list is swapped for a lazily inflated
 * no-login view, and broadcasts received in onInfoModify rebuild the spaceid-bound adapters and
 * reload. Picked, shot or cropped images come back through onActivityResult and are uploaded as a
 * photo or as the cover.
 */
package club.elnovia.hxclub.moudle.person;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.ClassAdapter;
import club.elnovia.hxclub.adapter.homepage.ActionAdapter;
import club.elnovia.hxclub.adapter.homepage.LeavewordAdpater;
import club.elnovia.hxclub.adapter.homepage.LessonAdpater;
import club.elnovia.hxclub.adapter.homepage.PicAdapter;
import club.elnovia.hxclub.adapter.homepage.VideoAdapter;
import club.elnovia.hxclub.app.BaseIndexFragment;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.ActionBean;
import club.elnovia.hxclub.bean.gson.homepage.HomepageBean;
import club.elnovia.hxclub.bean.gson.homepage.LeaveDataBean;
import club.elnovia.hxclub.bean.gson.homepage.LeaveMessageBean;
import club.elnovia.hxclub.bean.gson.homepage.StudentBean;
import club.elnovia.hxclub.bean.gson.homepage.VedioBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.my.AccountSettingActivity;
import club.elnovia.hxclub.moudle.my.LessonManagerActivity;
import club.elnovia.hxclub.moudle.my.PhotoManagerActivity;
import club.elnovia.hxclub.moudle.my.VedioUploadActivity;
import club.elnovia.hxclub.moudle.person.vedio.VedioListActivity;
import club.elnovia.hxclub.moudle.share.ShareManager;
import club.elnovia.hxclub.moudle.upload.ImageUploader;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.ui.NoScrollGridView;
import club.elnovia.hxclub.ui.NoScrollListView;
import club.elnovia.hxclub.ui.PileLayout;
import club.elnovia.hxclub.ui.dialog.CameraDialog;
import club.elnovia.hxclub.ui.dialog.InputDialog;
import club.elnovia.hxclub.ui.topbar.BhsmTopbar;
import club.elnovia.hxclub.util.common.BitmapUtil;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.common.ParamsUtil;
import club.elnovia.hxclub.util.common.TextUtil;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the SwipeToLoadLayout listener for both gestures, so onRefresh and onLoadMore below are
 * driven by that layout, including refreshes started in code with setRefreshing(true).
 */
public class HomepageFragment extends BaseIndexFragment implements OnLoadMoreListener, OnRefreshListener {

    private BhsmTopbar mTopbar;

    public SwipeToLoadLayout mSwipeToLoadLayout;
    public ListView mListView;
    public TextView mTipView;

    /**
     * In MY mode the page belongs to whoever is logged in, and spaceid is replaced by that user's
     * id when a login broadcast arrives. In OTHER mode spaceid stays as passed in.
     */
    public static final String TYPE_MY = "MY";
    public static final String TYPE_OTHER = "OTHER";

    private String type;
    /**
     * Id of the space being shown. It is sent with every profile and message request, and it can
     * become null in MY mode after logout.
     */
    public String spaceid;

    /**
     * True when the logged-in user owns this page. It gates the detail toggle, the action icon
     * request, clicks on student avatars and the owner flag passed to the photo adapter.
     */
    boolean isSelf = false;
    boolean isInfoShow = false;

    /**
     * Last parsed profile. It stays null until the first successful response, and it gates the
     * add-message dialog and the identity prompt.
     */
    HomepageBean mainData;
    String manageClass_url;//管理班级地址

    /**
     * Number of message pages already appended. The next request asks for page + 1, so the server
     * pages start at 1.
     */
    int page = 0;
    /**
     * Total message count reported by the server. Zero means not yet known, and that value
     * disables the "no more" check in obtainLeaveMessage.
     */
    int sum = 0;
    /**
     * This same list instance is handed to the message adapter, so clearing or appending here
     * changes what the adapter shows.
     */
    ArrayList<LeaveMessageBean> mLeavewords = new ArrayList<>();
    public LeavewordAdpater mAdpater;
    /**
     * Whether the bottom tip text should show when the list is scrolled to its end. It is set for
     * "no more" and "none yet" and cleared after a page is appended.
     */
    boolean isHasTip = false;

    /**
     * Arguments go into a Bundle so they survive fragment re-creation. onCreate reads them back
     * before onCreateView uses type.
     */
    public static HomepageFragment newInstance(String id, String type) {
        Bundle args = new Bundle();
        args.putString("spaceid", id);
        args.putString("type", type);
        HomepageFragment fragment = new HomepageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflated from a ViewStub on first use and reused afterwards.
     */
    View noLoginView;
    View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_homepage, null);

        // initView has to run before the mode check, because that check uses mSwipeToLoadLayout
        // and mTopbar, which initView assigns.
        initView(mView);

        if (type.equals(TYPE_MY)) {
            mTopbar.hideBackHome();
            mTopbar.setMineVisible(false);
            UserBean userBean = UserDAO.getUser(mActivity);
            // In MY mode any logged-in user counts as the owner, since the page is by definition
            // their own.
            isSelf = (userBean != null && CommonUtils.isAvailable(userBean.getUserid()));
            if (isSelf) {
                // Starting the refresh state makes the layout call onRefresh through the listener
                // set in initView, which loads all data.
                mSwipeToLoadLayout.setRefreshing(true);
            } else {
                showNoLoginView();
            }
        } else {
            UserBean userBean = UserDAO.getUser(mActivity);
            // A visitor page is the user's own only when the logged-in id equals spaceid. The
            // refresh below runs even when nobody is logged in.
            isSelf = (userBean != null && CommonUtils.isAvailable(userBean.getUserid()) && userBean.getUserid().equals(spaceid));
            mSwipeToLoadLayout.setRefreshing(true);
        }

        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance. Without arguments, getArguments() is
        // null and this line throws.
        spaceid = getArguments().getString("spaceid");
        type = getArguments().getString("type");

    }

    /**
     * Fetches the owner-only action icons. When the response parses to null or an empty list, the
     * adapter keeps whatever it showed before.
     */
    private void obtainIconData() {
        if (isSelf) {
            final UserBean userBean = UserDAO.getUser(mActivity);
            if (userBean != null && CommonUtils.isAvailable(userBean.getUserid())) {
                String url = "https://xyk.dev.example/json/open/space_icon.php?webid=12356&port=android";
                // The logged URL is taken before the user id and auth id are appended.
                Logger.d("url:" + url);
                url += "&userid=" + userBean.getUserid() + "&authid=" + userBean.getAuthid();
                mActivity.connectNet(url, new OkHttpUtils.CallbackUI() {
                    @Override
                    public void onFailure(Exception e) {
                        CommonUtils.toast(mActivity, "获取操作栏信息异常！");
                    }

                    @Override
                    public void onResponse(String result) throws Exception {
                        Logger.json(result);
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // can build an ArrayList of ActionBean instead of raw maps.
                        Type listType = new TypeToken<ArrayList<ActionBean>>() {
                        }.getType();
                        ArrayList<ActionBean> beans = new Gson().fromJson(result, listType);
                        if (beans != null && beans.size() != 0)
                            mActionAdapter.notifyDataSetChanged(beans);

                    }
                });
            }
        }
    }

    /**
     * Wires the refresh and load-more listeners, adds the profile header and attaches the message
     * adapter.
     */
    private void initView(View contentView) {
        mTopbar = (BhsmTopbar) contentView.findViewById(R.id.topbar);
        mSwipeToLoadLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swip_to_load);
        mListView = (ListView) contentView.findViewById(R.id.swipe_target);

        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

        // The whole profile lives in a list header. The header takes list position 0, so message
        // rows start at position 1.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.head_homepage, null);
        initHeadView(headView);
        mListView.addHeaderView(headView);
        // The adapter is built with the current spaceid. onInfoModify builds a new one when
        // spaceid changes.
        mListView.setAdapter(mAdpater = new LeavewordAdpater(mActivity, mLeavewords, "leavewords", spaceid, spaceid));
        mTipView = (TextView) contentView.findViewById(R.id.tip);
        // Keeps the bottom tip in step with scrolling. It is shown only when the list comes to
        // rest at its last row and a tip is pending.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                /**
                 * 当不滚动时
                 */
                if (scrollState == SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    if (mListView.getLastVisiblePosition() == mLeavewords.size()) {
                        // Because of the header, the last message sits at position
                        // mLeavewords.size(). With 5 messages, rows 1 to 5 hold them, so a last
                        // visible position of 5 means the bottom is reached.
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

    public TextView mNameView, mSexView, mVipView, mHeView, mHxView;
    public TextView mIdeaView, mDetailView, mAddressView, mMobileView;
    public TextView mSchoolView, mQimengView, mShicongView;

    public CircleImageView mThumbView;
    private View mClickLayout;

    private View mShowLayout;
    private TextView mShowTextView;
    private ImageView mArrowView;
    private View mDetailLayout;

    private NoScrollGridView mActionBar;
    public View mLessonlayout;
    public TextView mLessonView, mStudentView, mJoinView, mMoreView;
    public NoScrollListView mLessonListView;
    public NoScrollGridView mIconListView;

    public ClassAdapter mClassAdapter;
    public View mJoinlayout;
    public ClassAdapter mMoreClassAdapter;
    public View mtojoinlayout;
    public NoScrollGridView mMoreIconListView;

    private ActionAdapter mActionAdapter;

    public LessonAdpater mLessonAdpater;

    public View mPiclayout;
    public NoScrollGridView mPicListView;
    public TextView mUploadView;


    public View mVideolayout;
    public NoScrollGridView mVideoListView;

    public View mStudentlayout;
    public PileLayout mStudentListView;
    public PileLayout mStudentplusListView;//超过十条展开的部分

    public VideoAdapter mVideoAdapter;
    public PicAdapter mPicAdapter;

    public TextView mMLeavewordView;//管理留言
    public TextView mMClassView;//管理订阅
    public TextView mMLessonView;//我的课程
    public TextView mMpicView;//照片管理

    public View mTopLayout;
    public ImageView mCoverView;
    public TextView mChangeCoverView;

    /**
     * Builds the header views and hooks up their clicks. Section visibility and contents are set
     * later by updateView.
     */
    private void initHeadView(View headView) {
        int width = ParamsUtil.getWidth(mActivity);
        // The cover is sized 25:9 to the screen width. For a width of 1080, height is 9720 / 25 =
        // 388 after integer division.
        int height = width * 9 / 25;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mTopLayout = headView.findViewById(R.id.toplayout);
        mTopLayout.setLayoutParams(params);
        mCoverView = (ImageView) headView.findViewById(R.id.cover);

        // The avatar takes two thirds of the cover height. With height 388 that is 776 / 3 = 258.
        int theight = height * 2 / 3;
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(theight, theight);
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mThumbView = (CircleImageView) headView.findViewById(R.id.thumb);
        mThumbView.setLayoutParams(thumbParams);
        mChangeCoverView = (TextView) headView.findViewById(R.id.changecover);
        // Changing the cover needs the camera. From Android M on the permission is requested at
        // runtime first, and onRequestPermissionsResult shows the same dialog once it is granted.
        mChangeCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCAMERAPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                    if (checkCAMERAPermission != PackageManager.PERMISSION_GRANTED) {
                        // Requesting through the fragment routes the answer to this fragment's
                        // onRequestPermissionsResult under REQUEST_CODE_ASK_CAMERA.
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                REQUEST_CODE_ASK_CAMERA);
                    } else {
                        // The 25, 9, 250, 90 arguments match the cover crop used in cropImageUri:
                        // a 25:9 aspect with a 250 by 90 output.
                        new CameraDialog(mActivity, CameraDialog.TYPE_COVER, 25, 9, 250, 90).show();
                    }
                } else {
                    new CameraDialog(mActivity, CameraDialog.TYPE_COVER, 25, 9, 250, 90).show();
                }
            }
        });


        mNameView = (TextView) headView.findViewById(R.id.name);
        mSexView = (TextView) headView.findViewById(R.id.sex);
        mVipView = (TextView) headView.findViewById(R.id.vip);
        mHeView = (TextView) headView.findViewById(R.id.he);
        mHxView = (TextView) headView.findViewById(R.id.hx);

        mClickLayout = headView.findViewById(R.id.clicklayout);
        mShowLayout = headView.findViewById(R.id.showlayout);
        // Only the owner can expand or collapse the detail block. The views it touches are looked
        // up just below, before any click can happen.
        mClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf) {
                    isInfoShow = !isInfoShow;
                    mDetailLayout.setVisibility(isInfoShow ? View.VISIBLE : View.GONE);
                    mShowTextView.setText(isInfoShow ? "收起" : "展开");
                    mArrowView.setImageResource(isInfoShow ? R.drawable.arrow_up_b : R.drawable.arrow_down_b);
                }
            }
        });
        mShowTextView = (TextView) headView.findViewById(R.id.showtext);
        mArrowView = (ImageView) headView.findViewById(R.id.arrow);
        mDetailLayout = headView.findViewById(R.id.detaillayout);
        mIdeaView = (TextView) headView.findViewById(R.id.idea);
        mDetailView = (TextView) headView.findViewById(R.id.detail);
        mAddressView = (TextView) headView.findViewById(R.id.address);
        mMobileView = (TextView) headView.findViewById(R.id.mobile);
        mSchoolView = (TextView) headView.findViewById(R.id.school);
        mQimengView = (TextView) headView.findViewById(R.id.qimeng);
        mShicongView = (TextView) headView.findViewById(R.id.shicong);

        mActionBar = (NoScrollGridView) headView.findViewById(R.id.actionbar);
        // Starts empty and is filled by obtainIconData. The sign action calls sign().
        mActionBar.setAdapter(mActionAdapter = new ActionAdapter(mActivity, null,
                new ActionAdapter.OnActionListener() {
                    @Override
                    public void onSign() {
                        sign();
                    }
                }));
        mLessonlayout = headView.findViewById(R.id.lessonlayout);
        mLessonView = (TextView) headView.findViewById(R.id.title);
        mLessonListView = (NoScrollListView) headView.findViewById(R.id.lessonlist);
        // Built with the current spaceid and rebuilt in onInfoModify when a login changes it.
        mLessonListView.setAdapter(mLessonAdpater = new LessonAdpater(mActivity, null, spaceid));
        mMLessonView = (TextView) headView.findViewById(R.id.managercl);
        mMLessonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonManagerActivity.newInstance(mActivity);
            }
        });

        mStudentlayout = headView.findViewById(R.id.studentlayout);
        mStudentView = (TextView) headView.findViewById(R.id.studenttitle);
        mStudentListView = (PileLayout) headView.findViewById(R.id.studentlist);
        mStudentplusListView = (PileLayout) headView.findViewById(R.id.studentlist1);

        mVideolayout = headView.findViewById(R.id.videolayout);
        mVideoListView = (NoScrollGridView) headView.findViewById(R.id.videolist);
        mVideoListView.setAdapter(mVideoAdapter = new VideoAdapter(mActivity, spaceid, null));
        mMoreView = (TextView) headView.findViewById(R.id.more);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VedioListActivity.newInstance(mActivity, spaceid);
            }
        });


        mUploadView = (TextView) headView.findViewById(R.id.uploadvideo);
        mUploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VedioUploadActivity.newInstance(mActivity);
            }
        });

        mPiclayout = headView.findViewById(R.id.piclayout);
        mPicListView = (NoScrollGridView) headView.findViewById(R.id.piclist);
        mPicListView.setAdapter(mPicAdapter = new PicAdapter(mActivity, null, false));
        mMpicView = (TextView) headView.findViewById(R.id.managerpic);
        mMpicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoManagerActivity.newInstance(mActivity);
            }
        });

        mJoinlayout = headView.findViewById(R.id.joinlayout);
        mJoinView = (TextView) headView.findViewById(R.id.jointitle);
        mMClassView = (TextView) headView.findViewById(R.id.manageclass);
        // manageClass_url is set only in the owner branch of updateView, so until then this click
        // does nothing.
        mMClassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isAvailable(manageClass_url)) {
                    WebViewActivity.newInstance(mActivity, manageClass_url, "管理订阅");
                }
            }
        });
        mIconListView = (NoScrollGridView) headView.findViewById(R.id.iconView);
        mIconListView.setAdapter(mClassAdapter = new ClassAdapter(mActivity, null));

        mtojoinlayout = headView.findViewById(R.id.tojoinlayout);
        mMoreIconListView = (NoScrollGridView) headView.findViewById(R.id.toiconView);
        mMoreIconListView.setAdapter(mMoreClassAdapter = new ClassAdapter(mActivity, null));

        mMLeavewordView = (TextView) headView.findViewById(R.id.managerlw);
        // Logged-in users can open the add-message dialog, but only after the profile has loaded.
        // Users who are not logged in are sent to login.
        mMLeavewordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBean userBean = UserDAO.getUser(mActivity);

                if (userBean != null && CommonUtils.isAvailable(userBean.getUserid())) {
                    if (mainData != null)
                        new InputDialog(mActivity, mMLeavewordView, "leavewords", "add", null, null, spaceid, spaceid).show();

                } else {
                    LoginActivity.newInstance(mActivity);
                }
            }
        });
    }

    /**
     * Load-more only appends the next message page. obtainLeaveMessage decides whether there is
     * one.
     */
    @Override
    public void onLoadMore() {
        obtainLeaveMessage();
    }

    /**
     * Fires three requests in parallel with no fixed order of completion. Each one stops the
     * spinner on its own.
     */
    @Override
    public void onRefresh() {
        obtainData();
        obtainIconData();
        initLeavewordData();
    }

    /**
     * Resets paging so the next call requests page 1. Because sum is set back to 0, the "no more"
     * check is skipped for that call. The adapter is told the list is empty right away.
     */
    private void initLeavewordData() {
        page = 0;
        sum = 0;
        mLeavewords.clear();
        mAdpater.notifyDataSetChanged();
        obtainLeaveMessage();
    }

    /**
     * Loads the full profile. Nothing is requested when spaceid is unavailable, which in MY mode
     * means the spinner is left as it was.
     */
    private void obtainData() {

        if (CommonUtils.isAvailable(spaceid)) {
            String url = "https://xyk.dev.example/json/open/space.php?webid=12356&port=android";
            url += "&spaceid=" + spaceid;

            Logger.d("url:" + url);

            UserBean userBean = UserDAO.getUser(mActivity);

            // The credentials are appended only when both the user id and the auth id are present.
            // obtainIconData checks only the user id.
            if (userBean != null && CommonUtils.isAvailable(userBean.getUserid()) && CommonUtils.isAvailable(userBean.getAuthid()))
                url += "&userid=" + userBean.getUserid() + "&authid=" + userBean.getAuthid();

            mActivity.connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    // Failure just ends the spinner and leaves the previous header contents in
                    // place.
                    mSwipeToLoadLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    mSwipeToLoadLayout.setRefreshing(false);
                    HomepageBean bean = new Gson().fromJson(result, HomepageBean.class);

                    updateView(bean);
                }
            }, null, 0, null, true);
        }
    }

    /**
     * Applies a parsed profile to the header. mainData is replaced even with null, and nothing
     * else happens unless the self flag is present. An owner with no identity only gets the
     * identity prompt from the owner branch, but the shared fields below are still filled.
     */
    private void updateView(HomepageBean bean) {
        mainData = bean;
        if (bean != null) {
            String self = bean.getSelf();
            if (CommonUtils.isAvailable(self)) {
                if (self.equals("Y")) {
                    mTopbar.setText("个人中心");
                    String shenfen = bean.getShenfen();
                    if (!CommonUtils.isAvailable(shenfen)) {
                        askToAddIdentity(mActivity);
                    } else {
                        // Compares against the localized student identity string. Students have no
                        // lessons or students, so both sections are hidden.
                        if (shenfen.equals(getString(R.string.student))) {
                            mLessonlayout.setVisibility(View.GONE);
                            mStudentlayout.setVisibility(View.GONE);
                        } else {
                            mLessonlayout.setVisibility(View.VISIBLE);
                            // On their own page the owner's lesson rows are not enterable.
                            mLessonAdpater.setCanEnter(false);
                            mStudentlayout.setVisibility(View.VISIBLE);
                        }
                        mChangeCoverView.setVisibility(View.VISIBLE);
                        // Every reload collapses the detail block again, in step with the toggle
                        // state used by the header click.
                        isInfoShow = false;
                        mShowLayout.setVisibility(View.VISIBLE);
                        mDetailLayout.setVisibility(View.GONE);
                        mActionBar.setVisibility(View.VISIBLE);
                        mMLessonView.setVisibility(View.VISIBLE);
                        mUploadView.setVisibility(View.VISIBLE);
                        mMpicView.setVisibility(View.VISIBLE);
                        mLessonView.setText("我的课程");
                        mStudentView.setText("我的学生（" + bean.getXuesheng_num() + "）");
                        mJoinView.setText("我参加的学习班");
                        manageClass_url = bean.getClass_dingyue_url();
                        mMClassView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // On visitor pages each section is hidden when its server count is zero, and
                    // all owner-only controls are hidden.
                    mTopbar.setText(bean.getXingming() + "主页");
                    mLessonlayout.setVisibility(bean.getKecheng_num() == 0 ? View.GONE : View.VISIBLE);
                    // Visitors can enter lessons only when the server sends baoming_show equal to
                    // "Y". A missing or empty flag means no.
                    mLessonAdpater.setCanEnter(CommonUtils.isAvailable(bean.getBaoming_show()) && bean.getBaoming_show().equals("Y"));
                    mStudentlayout.setVisibility(bean.getXuesheng_num() == 0 ? View.GONE : View.VISIBLE);
                    mVideolayout.setVisibility(bean.getZuopin_num() == 0 ? View.GONE : View.VISIBLE);
                    mPiclayout.setVisibility(bean.getPhoto_num() == 0 ? View.GONE : View.VISIBLE);
                    mJoinlayout.setVisibility(bean.getClass_dingyue_num() == 0 ? View.GONE : View.VISIBLE);
                    mtojoinlayout.setVisibility(bean.getClass_more_num() == 0 ? View.GONE : View.VISIBLE);

                    mChangeCoverView.setVisibility(View.GONE);
                    mActionBar.setVisibility(View.GONE);
                    mMLessonView.setVisibility(View.GONE);
                    mUploadView.setVisibility(View.GONE);
                    mMpicView.setVisibility(View.GONE);
                    mLessonView.setText(bean.getXingming() + "的课程");
                    mStudentView.setText(bean.getXingming() + "的学生(" + bean.getXuesheng_num() + ")");
                    mJoinView.setText(bean.getXingming() + "参加的学习班");
                    mMClassView.setVisibility(View.GONE);
                }

                // The share target is taken from the profile each time it loads.
                mTopbar.setToShareBean(new ShareManager.ToShareBean(bean.getShare_url(), bean.getShare_img(), bean.getShare_title(), bean.getDetail()));
                ImageLoaderHelper.showImage(mActivity, bean.getCover(), mCoverView);
                ImageLoaderHelper.showImage(mActivity, bean.getThumb(), mThumbView);
                mNameView.setText(bean.getXingming());
                if (bean.getBiaoqian() != null) {
                    TextUtil.setText(mSexView, bean.getBiaoqian().getSex());
                    TextUtil.setText(mVipView, bean.getBiaoqian().getShowvip());
                    TextUtil.setText(mHeView, bean.getBiaoqian().getHehuoren());
                    TextUtil.setText(mHxView, bean.getBiaoqian().getHongxian());
                }
                if (CommonUtils.isAvailable(bean.getJiaoxuelinian())) {
                    mIdeaView.setText(bean.getJiaoxuelinian());
                    mIdeaView.setVisibility(View.VISIBLE);
                } else {
                    mIdeaView.setVisibility(View.GONE);
                }

                mDetailView.setText(bean.getDetail());

                // Address and mobile are shown only when their flag is "Y", marked as visible only
                // to the owner.
                checkShowData(bean.getAddress_show(), "授课地址：" + bean.getProvince() + bean.getCity() + bean.getAddress(), mAddressView);
                checkShowData(bean.getMobile_show(), "手机号码：" + bean.getMobile(), mMobileView);

                // When the mobile flag is not "Y", the address view is reused for the
                // contact-after-signup notice, overriding what checkShowData set for the address.
                if (!(CommonUtils.isAvailable(bean.getMobile_show()) && bean.getMobile_show().equals("Y"))) {
                    mAddressView.setVisibility(View.VISIBLE);
                    mAddressView.setText("联系方式：报名后可见");
                }

                TextUtil.setText(mSchoolView, bean.getBiyeyuanxiao(), "毕业院校：");
                TextUtil.setText(mQimengView, bean.getQimenglaoshi(), "启蒙老师：");
                TextUtil.setText(mShicongView, bean.getShicong(), "师从：");

                // Lesson rows are replaced only when the count is non-zero, so a zero count leaves
                // older rows in the adapter.
                if (bean.getKecheng_num() != 0) {
                    mLessonAdpater.notifyDataSetChanged(bean.getKecheng());
                }

                // Splits students into two piles. Full tens go into the first pile and any
                // remainder into the second. For 23, tens is 2, so items 0 to 19 go first and 20
                // to 22 go to the second pile. Counts of 20 or 7 stay in one pile.
                if (bean.getXuesheng_num() != 0) {
                    if (bean.getXuesheng_num() % 10 == 0) {
                        initStudentList(mStudentListView, bean.getXuesheng());
                    } else {
                        if (bean.getXuesheng_num() <= 10) {
                            initStudentList(mStudentListView, bean.getXuesheng());
                        } else {
                            int tens = bean.getXuesheng_num() / 10;
                            // subList is a view, so it is copied into a new ArrayList to match
                            // what initStudentList takes.
                            ArrayList<StudentBean> list = new ArrayList<>(bean.getXuesheng().subList(0, tens * 10));
                            initStudentList(mStudentListView, list);
                            ArrayList<StudentBean> list1 = new ArrayList<>(bean.getXuesheng().subList(tens * 10, bean.getXuesheng_num()));
                            initStudentList(mStudentplusListView, list1);
                        }
                    }
                }

                // At most six videos are shown. The "more" link appears only when the count
                // exceeds six.
                if (bean.getZuopin_num() != 0) {
                    mVideoAdapter.notifyDataSetChanged(getVedioList(bean.getZuopin()));
                    mMoreView.setVisibility(bean.getZuopin_num() <= 6 ? View.GONE : View.VISIBLE);
                }

                // Owners always get a photo refresh, even with zero photos, and isSelf tells the
                // adapter the viewer is the owner.
                if (bean.getPhoto_num() != 0 || isSelf) {
                    mPicAdapter.notifyDataSetChanged(bean.getPhoto(), isSelf);
                }
                if (bean.getClass_dingyue_num() != 0) {
                    mClassAdapter.notifyDataSetChanged(bean.getClass_dingyue());

                }
                if (bean.getClass_more_num() != 0) {
                    mMoreClassAdapter.notifyDataSetChanged(bean.getClass_more());
                }
            }
        }
    }

    /**
     * Returns the first six videos. A null list or one of six or fewer is returned as the same
     * instance, not copied.
     */
    private ArrayList<VedioBean> getVedioList(ArrayList<VedioBean> list) {

        if (list != null && list.size() > 6) {
            ArrayList<VedioBean> beans = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                beans.add(list.get(i));
            }
            return beans;
        } else {
            return list;
        }
    }

    /**
     * Lays out round avatars in a PileLayout, hiding the layout when the list is null or empty.
     */
    public void initStudentList(PileLayout layout, ArrayList<StudentBean> beans) {
        if (beans != null && beans.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            int width = ParamsUtil.getWidth(mActivity);
            int p10 = (int) getResources().getDimension(R.dimen.p10);
            // Each avatar is one tenth of the width left after two p8 margins and one p10, plus
            // p10. With a width of 1080, p8 at 24 and p10 at 30, that is (1080 - 48 - 30) / 10 =
            // 100, plus 30 = 130.
            width = (int) ((width - 2 * getResources().getDimension(R.dimen.p8) - p10) / 10) + p10;

            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Clearing first keeps repeated refreshes from stacking duplicate avatars.
            layout.removeAllViews();
            for (int i = 0; i < beans.size(); i++) {
                // The loop index is copied into a final local so the click listener can read it
                // after the loop has moved on.
                final int finalI = i;
                CircleImageView imageView = (CircleImageView) inflater.inflate(R.layout.item_thumb, layout, false);
                Glide.with(this).load(beans.get(i).getThumb()).into(imageView);
                // Only the owner can open a student's page by tapping the avatar.
                if (isSelf) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainPageActivity.newInstance(mActivity, beans.get(finalI).getUserid());
                        }
                    });
                }

                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, width);
                layout.addView(imageView, params);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows text only when the flag is exactly "Y". A null, empty or any other flag hides the
     * view.
     */
    private void checkShowData(String showFlag, String str, TextView textView) {
        if (CommonUtils.isAvailable(showFlag) && showFlag.equals("Y")) {
            textView.setText(str + "（仅自己可见）");
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Kept so repeated prompts reuse the dialog while it is open.
     */
    AlertDialog identityDialog;

    /**
     * Shows a non-cancelable prompt whose only action opens account settings and dismisses it. If
     * the dialog is already showing, show() is simply called again.
     */
    public void askToAddIdentity(Context mContext) {
        if (identityDialog != null && identityDialog.isShowing()) {
            identityDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(false);
            identityDialog = builder.create();
            identityDialog.show();
            // The custom layout is put on the window after show(), once the dialog window exists,
            // replacing the builder's default content.
            identityDialog.getWindow().setContentView(R.layout.dialog_noidentity);
            WindowManager.LayoutParams lp = identityDialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            identityDialog.getWindow().setAttributes(lp);
            // The dialog background comes from the color resource, so only the custom layout's own
            // look is seen.
            identityDialog.getWindow().setBackgroundDrawableResource(R.color.translate);
            TextView title = (TextView) identityDialog.getWindow().findViewById(R.id.todo);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountSettingActivity.newInstance(mContext);
                    identityDialog.dismiss();
                }
            });

        }
    }

    /**
     * Reacts to app-wide broadcasts. Profile, photo and login changes reload the page or switch to
     * the no-login view. Message changes reload only the message list.
     */
    @Override
    public void onInfoModify(String broadCast) {
        super.onInfoModify(broadCast);
        switch (broadCast) {
            case "INFO_MODIFY":
            case "PHOTO_MODIFY":
            case "LOGIN_SUCCESS": {
                UserBean userBean = UserDAO.getUser(mActivity);
                // A logged-out MY page has no space to show, so spaceid and the share target are
                // cleared before the no-login view appears.
                if (type.equals(TYPE_MY) && (userBean == null || !CommonUtils.isAvailable(userBean.getUserid()))) {
                    spaceid = null;
                    isSelf = false;
                    mTopbar.setToShareBean(null);
                    showNoLoginView();
                } else {
                    if (type.equals(TYPE_MY)) {
                        spaceid = userBean.getUserid();
                        isSelf = true;
                        hideLoginView();
                        // These adapters captured the old spaceid when built, so they are rebuilt
                        // with the logged-in user's id before the messages reload.
                        mListView.setAdapter(mAdpater = new LeavewordAdpater(mActivity, mLeavewords, "leavewords", spaceid, spaceid));
                        mLessonListView.setAdapter(mLessonAdpater = new LessonAdpater(mActivity, null, spaceid));
                        mVideoListView.setAdapter(mVideoAdapter = new VideoAdapter(mActivity, spaceid, null));
                        initLeavewordData();
                    }
                    // Visitor pages fall through to here too, refreshing profile and icons, for
                    // example after the viewer logs in and isSelf may change.
                    obtainData();
                    obtainIconData();
                }

                break;
            }
            case "LEAVEWORD_MOTIDY":
                // Flags the next appended page to scroll to the first message even when the list
                // is at its top.
                isLeaveRefresh = true;
                initLeavewordData();
                break;
        }

    }

    /**
     * Each time the page becomes visible, the owner is prompted again to add an identity while the
     * last profile still has none.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mainData != null) {
                String self = mainData.getSelf();
                String shenfen = mainData.getShenfen();
                if (CommonUtils.isAvailable(self) && self.equals("Y")) {
                    if (!CommonUtils.isAvailable(shenfen)) {
                        askToAddIdentity(mActivity);
                    }
                }

            }
        }
    }


    /**
     * Dispatches image results. 1011 and 1010 upload a gallery or camera picture as a photo. 2011
     * and 2012 upload a cover from the intent extras or from the cropped file. 2010 sends the
     * camera shot to cropping first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1011:

                    Cursor cursor = null;
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // The file path comes from the MediaStore DATA column. A null Uri, a null
                        // cursor or a missing column all throw and end in the toast below.
                        cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

                        updatePic(bitmap);
                    } catch (Exception e) {
                        if (cursor != null) cursor.close();
                        CommonUtils.toast(mActivity, "图片选择异常！！");
                    }

                    break;
                case 1010:

                    // Camera shots are read back from the shared camera.jpg in the root of
                    // external storage.
                    Uri photoUri = CommonUtils.getUri(mActivity, new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
                    Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(mActivity, photoUri);

                    updatePic(bitmap);

                    break;

                case 2011:
                    try {
                        Bundle extras = data.getExtras();
                        Bitmap photo = (Bitmap) extras.get("data");
                        modifyCover(photo);
                    } catch (Exception e) {
                        CommonUtils.toast(mActivity, "图片选择异常！！");
                    }

                    break;
                case 2010:

                    // The cover shot is not uploaded directly. It goes to the crop activity with
                    // the 25:9 settings.
                    Uri imgUri = CommonUtils.getUri(mActivity, new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
                    cropImageUri(CameraDialog.TYPE_COVER, imgUri, 25, 9, 250, 90);

                    // Returning here skips super.onActivityResult for this case only.
                    return;
                case 2012:

                    // Reads the crop output, which cropImageUri directs into the same camera.jpg
                    // file.
                    Bitmap bitmap1 = BitmapUtil.decodeUriAsBitmap(mActivity, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
                    modifyCover(bitmap1);

                    break;
            }
        }


        // Reached for every other case and for every non-OK result, so the base class still sees
        // them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the bitmap as the cover. The header shows the local bitmap only after the server
     * accepts it, and both outcomes clear the loading state.
     */
    private void modifyCover(final Bitmap bitmap) {
        ImageUploader.Callback callback = new ImageUploader.Callback() {
            @Override
            public void onFailure() {
                CommonUtils.toast(mActivity, "封面修改失败");
                mActivity.hideLoadding();
            }

            @Override
            public void onSuccess() {
                mCoverView.setImageBitmap(bitmap);
                mActivity.hideLoadding();
            }
        };
        ImageUploader.upload(mActivity, "cover", bitmap, callback);
    }

    public static final int REQUEST_CODE_ASK_CAMERA = 902;

    /**
     * Only the first grant result of the camera request is checked. Other codes go to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new CameraDialog(mActivity, CameraDialog.TYPE_COVER, 25, 9, 250, 90).show();
                } else {
                    CommonUtils.toast(mActivity, getString(R.string.permission_refused));
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Starts the system crop action and has it write a JPEG of outputX by outputY into camera.jpg.
     * With return-data false the result is read from that file, not from the intent.
     */
    private void cropImageUri(int type, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the crop app is granted read access to the input Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        File out = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
        // Creates the parent directory if needed so the crop app can write its output.
        if (!out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        // The result code encodes the crop type. onActivityResult then reads the cropped file in
        // its 2012 case.
        startActivityForResult(intent, type * 100 + CameraDialog.CROP);

    }

    /**
     * Uploads a photo. On success the bitmap is recycled and only the photo grid is refetched, not
     * the whole profile.
     */
    private void updatePic(final Bitmap bitmap) {
        ImageUploader.Callback callback = new ImageUploader.Callback() {
            @Override
            public void onFailure() {
                CommonUtils.toast(mActivity, "上传照片失败");
                mActivity.hideLoadding();
            }

            @Override
            public void onSuccess() {
                mActivity.hideLoadding();

                if (bitmap != null && !bitmap.isRecycled()) {
                    // 回收
                    bitmap.recycle();
                }
                System.gc();
                obtainPhotoData();
            }
        };
        ImageUploader.upload(mActivity, "photo", bitmap, callback);
    }

    /**
     * Calls the same profile endpoint as obtainData but applies only the photo part. When the
     * photo count is zero the grid is left untouched.
     */
    private void obtainPhotoData() {
        if (CommonUtils.isAvailable(spaceid)) {
            String url = "https://xyk.dev.example/json/open/space.php?webid=12356&port=android";
            url += "&spaceid=" + spaceid;

            Logger.d("photourl:" + url);

            UserBean userBean = UserDAO.getUser(mActivity);

            if (userBean != null && CommonUtils.isAvailable(userBean.getUserid()) && CommonUtils.isAvailable(userBean.getAuthid()))
                url += "&userid=" + userBean.getUserid() + "&authid=" + userBean.getAuthid();

            mActivity.connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    mSwipeToLoadLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    mSwipeToLoadLayout.setRefreshing(false);
                    HomepageBean bean = new Gson().fromJson(result, HomepageBean.class);
                    if (bean != null) {
                        if (bean.getPhoto_num() != 0) {
                            mPicAdapter.notifyDataSetChanged(bean.getPhoto(), isSelf);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a sign-in as form fields for logged-in users. Status "0" broadcasts INFO_MODIFY, which
     * comes back through onInfoModify to reload the page. The server message is shown whatever the
     * status.
     */
    private void sign() {

        UserBean userBean = UserDAO.getUser(mActivity);

        if (userBean != null && CommonUtils.isAvailable(userBean.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", userBean.getUserid());
            map.put("authid", userBean.getAuthid());
            mActivity.connectNet("https://xyk.dev.example/json/open/qiandao.php", new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity, "签到失败~");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    ResultBean r = new Gson().fromJson(result, ResultBean.class);
                    if (r != null) {
                        if (r.getStatus().equals("0")) {
                            Intent intent = new Intent("INFO_MODIFY");
                            mActivity.sendBroadcast(intent);

                        }
                        CommonUtils.toast(mActivity, r.getMsg());
                    }
                }
            }, map, 0);
        }
    }

    /**
     * Set by the message-change broadcast and cleared after the next appended page.
     */
    private boolean isLeaveRefresh = false;

    //=========================================留言====================================
    private void obtainLeaveMessage() {
        // Paging stops once the loaded count reaches the known total. With sum 25 and 25 loaded,
        // no request is made and the tip says there are no more.
        if ((mLeavewords.size() >= sum) && sum != 0) {
            isHasTip = true;
            mTipView.setText("没有更多留言了");
            mTipView.setVisibility(View.VISIBLE);
            stopSwipe();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("spaceid", spaceid);
            // page counts completed pages, so this asks for the next one. After a reset it asks
            // for page 1.
            map.put("page", String.valueOf(page + 1));

            UserBean userBean = UserDAO.getUser(mActivity);

            if (userBean != null && CommonUtils.isAvailable(userBean.getUserid())) {
                map.put("userid", userBean.getUserid());
                map.put("authid", userBean.getAuthid());
            }
            mActivity.connectNet("https://xyk.dev.example/json/open/liuyan.php", new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity, "获取留言信息异常~");
                    stopSwipe();
                }

                @Override
                public void onResponse(String result) throws Exception {
                    // Both spinners stop as soon as any response arrives, before parsing.
                    stopSwipe();

                    LeaveDataBean bean = new Gson().fromJson(result, LeaveDataBean.class);
                    if (bean != null) {
                        if (bean.getList() != null && bean.getList().size() > 0) {
                            // The total is refreshed from every non-empty page. A non-positive
                            // total is treated as an error: nothing is appended and page does not
                            // advance.
                            sum = CommonUtils.getInt(bean.getSum());
                            if (sum <= 0) {
                                CommonUtils.toast(mActivity, "留言总数异常~");
                            } else {
                                page = page + 1;
                                mLeavewords.addAll(bean.getList());
                                // The first visible position is read before the data changes so
                                // the list can be nudged by one row after the update.
                                int position = mListView.getFirstVisiblePosition();
                                mAdpater.notifyDataSetChanged(mLeavewords);

                                if (position != 0) {
                                    mListView.smoothScrollToPosition(position + 1);
                                } else {
                                    // At the top, the list scrolls only after a message-change
                                    // broadcast, bringing the first message row into view below
                                    // the header.
                                    if (isLeaveRefresh) {
                                        mListView.smoothScrollToPosition(position + 1);
                                    }
                                }
                                isLeaveRefresh = false;
                                isHasTip = false;
                                mTipView.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty or missing list marks the tip as pending and shows the
                            // none-yet text, leaving page and sum unchanged.
                            isHasTip = true;
                            mTipView.setText("还没有留言~");
                            mTipView.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }, map, 3, null, true);
        }
    }

    /**
     * Ends both refresh and load-more, because either gesture can lead to a message request.
     */
    private void stopSwipe() {
        mSwipeToLoadLayout.setRefreshing(false);
        mSwipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Brings the list back after login. The no-login view exists only if it was inflated earlier.
     */
    public void hideLoginView() {
        if (noLoginView != null) {
            noLoginView.setVisibility(View.GONE);
        }
        mSwipeToLoadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list, clears loading and error overlays, and shows the no-login view, inflating it
     * from the ViewStub on first use.
     */
    public void showNoLoginView() {
        mSwipeToLoadLayout.setVisibility(View.GONE);
        mActivity.hideLoadding();
        mActivity.hideError();
        if (noLoginView != null) {
            noLoginView.setVisibility(View.VISIBLE);
        } else {
            // A ViewStub removes itself when inflated, so this lookup returns null once the view
            // exists. The null check covers that.
            ViewStub noLoginvs = (ViewStub) mView.findViewById(R.id.nologin);
            if (noLoginvs != null) {
                noLoginView = noLoginvs.inflate();

                if (noLoginView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    int p44 = (int) mActivity.getResources().getDimension(R.dimen.p44);
                    // From Lollipop on, the view is pushed down by the status bar height plus p44,
                    // leaving the space above it uncovered.
                    params.setMargins(0, mActivity.getStatusBarHeight() + p44, 0, 0);
                    noLoginView.setLayoutParams(params);
                }

            }
        }

        if (noLoginView != null) {
            View toLogin = noLoginView.findViewById(R.id.tologin);
            if (toLogin != null) {
                toLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.newInstance(mActivity);
                    }
                });
            }
            View noLoginBgView = noLoginView.findViewById(R.id.nologinview);
            // Consumes every touch so taps do not reach the hidden list underneath.
            noLoginBgView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }
}
