/*
 * Displays one class: a header with cover, title, subscription state and subscribe button, three
 * tabs (intro web page, lesson list, author web page), a block of trial lessons and a paged lesson
 * list. Everything sits inside one ListView, with the header holding the tabs and panes and a
 * footer acting as a loading indicator. obtainData fetches one page per call. updateView fills the
 * header and appends lessons, and scrolling to the end while idle asks for the next page. An
 * INFO_MODIFY broadcast, sent after a free subscription here or a purchase in BuyClassActivity,
 * resets paging and reloads from the first page.
 */
package club.elnovia.hxclub.moudle.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.ClassItemAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.classinfo.ClassInfoBean;
import club.elnovia.hxclub.bean.gson.classinfo.ClassItemBean;
import club.elnovia.hxclub.bean.gson.classinfo.ColumnBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.share.ShareManager;
import club.elnovia.hxclub.ui.topbar.BhsmTopbar;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;
import club.elnovia.hxclub.util.okhttp.CacheType;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassActivity extends ImmesionWhiteActivity implements AbsListView.OnScrollListener {
    /**
     * Tab selectors for controlShow: TYPE_DD shows the intro web page, TYPE_KC the lesson list,
     * TYPE_ZZ the author web page.
     */
    public static final int TYPE_DD = 1;
    public static final int TYPE_KC = 2;
    public static final int TYPE_ZZ = 3;

    ClassActivity mActivity;
    BhsmTopbar mTopbar;
    ListView mAllListView;
    ClassItemAdapter mVipAdapter;

    View mListPageView;
    WebView mInfoPageView;
    WebView mAuthorPageView;


    TextView mAuthorView;
    TextView mIntroView;
    TextView mLessonView;


    ImageView mThumbView;
    TextView mTitleView;
    TextView mDesView;
    TextView mStatusView;
    TextView mSubcribeView;

    View mFreeView;
    LinearLayout mFreeListView;
    View mAllView;

    ArrayList<ClassItemBean> mVipList = new ArrayList<>();

    /**
     * Number of lesson pages loaded so far; the next request asks for page + 1, so the server's
     * pages count from 1.
     */
    int page = 0;
    /**
     * Currently shown tab; it starts at 0, which matches no TYPE_ constant, so the first
     * controlShow call always applies.
     */
    int type;
    private boolean isSub = false;
    /**
     * Cleared once the server returns a page with no lessons; obtainData then stops requesting
     * until a reload sets it back.
     */
    private boolean isHasMorevip = true;
    /**
     * Set from the column's vip flag: "0" means the subscribe button subscribes directly instead
     * of opening the purchase screen.
     */
    boolean isFree = false;

    String catid;

    public static void newInstance(Context context, String catid) {
        Intent intent = new Intent(context, ClassActivity.class);
        intent.putExtra("catid", catid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // registePayBroadcast runs last so no reload can be triggered before the views and adapter
        // exist.
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_class);

        initData();
        initView();
        obtainData();

        registePayBroadcast();
    }


    private void initData() {
        catid = getIntent().getStringExtra("catid");
    }

    private void obtainData() {
        // A reload (page 0) always goes to the network; later pages are refused with a "finished"
        // toast once the server has run out of lessons.
        if (!isHasMorevip && page != 0) {
            CommonUtils.toast(mActivity, getString(R.string.finish));
        } else {
            String url = "https://api.example/json/open/list.php?webid=12356&port=android&catid=" + catid + "&page=" + (page + 1);
            UserBean user = UserDAO.getUser(mActivity);
            if (user != null && CommonUtils.isAvailable(user.getUserid())) {
                // User ids are appended only for a logged-in user; anonymous visitors get the same
                // request without them.
                url += "&userid=" + user.getUserid() + "&authid=" + user.getAuthid();
            }
            // isLoading blocks onScrollStateChanged from firing a second request while this one is
            // pending, and the footer shows progress meanwhile.
            isLoading = true;
            loadmoreView.setVisibility(View.VISIBLE);
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    isLoading = false;
                    loadmoreView.setVisibility(View.GONE);
                    CommonUtils.toast(mActivity, "获取学习班数据失败~");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    isLoading = false;
                    loadmoreView.setVisibility(View.GONE);
                    Logger.json(result);
                    ClassInfoBean bean = new Gson().fromJson(result, ClassInfoBean.class);
                    updateView(bean);
                }
            });

        }
    }

    /**
     * Runs for every page, so the header, share data, both web pages and the trial lessons are
     * refreshed each time, not only on the first page.
     */
    private void updateView(ClassInfoBean bean) {
        ColumnBean baseinf = bean.getColumn();
        mTopbar.setText(baseinf.getCatname());
        mTopbar.setToShareBean(new ShareManager.ToShareBean(baseinf.getShare_url(), baseinf.getShare_img(), baseinf.getShare_title(), baseinf.getShare_desc()));

        ImageLoaderHelper.showImage(mActivity, baseinf.getCover(), mThumbView, R.drawable.bd_promotion, null);
        mTitleView.setText(baseinf.getCatname());
        // A dingyue value of "99" marks the user as subscribed: the status label changes and the
        // subscribe button is hidden.
        isSub = baseinf.getDingyue().equals("99");
        mStatusView.setText(isSub ? "已订阅" : "未订阅");
        mDesView.setText(baseinf.getDesc());
        if (baseinf.getDingyue().equals("99")) {
            mSubcribeView.setVisibility(View.GONE);
        } else {
            mSubcribeView.setVisibility(View.VISIBLE);
            isFree = baseinf.getVip().equals("0");
            mSubcribeView.setText(isFree ? "免费订阅" : "付费订阅（" + baseinf.getPrice() + "筝币）");
        }

        mInfoPageView.loadUrl(bean.getColumn().getDaodu());
        mAuthorPageView.loadUrl(bean.getZuozhe().getZuozhe_url());

        updateFreeListView(bean.getList_try());

        // a reload from the first page replaces the lessons already shown
        if (page == 0) {
            mVipList.clear();
            // The default tab after a reload is the lesson list for subscribers and the intro page
            // for everyone else.
            controlShow(baseinf.getDingyue().equals("99") ? TYPE_KC : TYPE_DD);
        }
        ArrayList<ClassItemBean> viplist = bean.getList_other();
        if (viplist != null && viplist.size() > 0) {
            mVipList.addAll(viplist);
            // The adapter receives the list only while the lesson tab is active and null
            // otherwise, matching controlShow.
            mVipAdapter.notifyDataSetChanged(type == TYPE_KC ? mVipList : null);
            // page advances only on a non-empty result. Example: page 0 requests page=1 and gets
            // 10 lessons, so page becomes 1. The next scroll requests page=2; if that is empty,
            // isHasMorevip turns false and the following scroll only shows the toast.
            page++;
        } else {
            isHasMorevip = false;
        }
    }

    /**
     * Rebuilds the trial lesson rows from scratch on each call, so repeated loads never duplicate
     * them; an empty or null list hides the whole trial block.
     */
    private void updateFreeListView(ArrayList<ClassItemBean> beans) {
        if (beans != null && beans.size() > 0) {
            mFreeView.setVisibility(View.VISIBLE);
            mFreeListView.removeAllViews();
            for (final ClassItemBean bean : beans) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_class, null);
                TextView index = (TextView) view.findViewById(R.id.index);
                TextView title = (TextView) view.findViewById(R.id.title);
                index.setText(String.valueOf(bean.getPx()));
                title.setText(bean.getTitle());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each trial row opens that lesson's content using the ids captured from
                        // its own bean.
                        ContentActivity.newInstance(mActivity, bean.getCatid(), bean.getId());
                    }
                });
                mFreeListView.addView(view);
            }
        } else {
            mFreeView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the requested tab is already shown. Otherwise it colours the active label
     * white on red and the others dark gray on gray, and shows only the matching pane.
     */
    private void controlShow(int type) {
        if (this.type != type) {
            this.type = type;

            mIntroView.setTextColor(type == TYPE_DD ? Color.WHITE : 0xff666666);
            mIntroView.setBackgroundResource(type == TYPE_DD ? R.color.red : R.color.gray);

            mLessonView.setTextColor(type == TYPE_KC ? Color.WHITE : 0xff666666);
            mLessonView.setBackgroundResource(type == TYPE_KC ? R.color.red : R.color.gray);

            mAuthorView.setTextColor(type == TYPE_ZZ ? Color.WHITE : 0xff666666);
            mAuthorView.setBackgroundResource(type == TYPE_ZZ ? R.color.red : R.color.gray);

            mInfoPageView.setVisibility(type == TYPE_DD ? View.VISIBLE : View.GONE);
            mListPageView.setVisibility(type == TYPE_KC ? View.VISIBLE : View.GONE);
            mVipAdapter.notifyDataSetChanged(type == TYPE_KC ? mVipList : null);
            mAuthorPageView.setVisibility(type == TYPE_ZZ ? View.VISIBLE : View.GONE);
        }
    }

    private View loadmoreView;

    private void initView() {
        mTopbar = (BhsmTopbar) findViewById(R.id.topbar);
        mAllListView = (ListView) findViewById(R.id.alllist);
        // The footer starts hidden and is only shown while obtainData has a request in flight.
        loadmoreView = LayoutInflater.from(mActivity).inflate(R.layout.layout_classic_footer, null);
        loadmoreView.setVisibility(View.GONE);

        View headView = LayoutInflater.from(mActivity).inflate(R.layout.layout_head_class, null);
        initHeadView(headView);

        mAllListView.setOnScrollListener(this);
        mAllListView.addHeaderView(headView);
        // Added as non-selectable so taps on the loading footer do nothing.
        mAllListView.addFooterView(loadmoreView, null, false);
        mAllListView.setAdapter(mVipAdapter = new ClassItemAdapter(mActivity, mVipList, new ClassItemAdapter.OnItemClick() {
            @Override
            public void onItemClick(int index) {
                if (mVipList != null) {
                    // Marks the tapped lesson as read ("Y") in the shared list.
                    mVipList.get(index).setYuedu("Y");
                }
            }
        }));


        mSubcribeView = (TextView) findViewById(R.id.subcribe);
        mSubcribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribing requires a logged-in user; otherwise the login screen opens and this
                // screen stays.
                UserBean user = UserDAO.getUser(mActivity);
                if (user != null && CommonUtils.isAvailable(user.getUserid())) {
                    if (isFree) {
                        subFree();
                    } else {
                        BuyClassActivity.newInstance(mActivity, catid);
                    }
                } else {
                    LoginActivity.newInstance(mActivity);
                }
            }
        });

    }

    /**
     * All header views, including the two web views and the lesson pane container, live inside the
     * list header, so the whole page scrolls as one list.
     */
    private void initHeadView(View headView) {
        mThumbView = (ImageView) headView.findViewById(R.id.thumb);
        mTitleView = (TextView) headView.findViewById(R.id.title);
        mStatusView = (TextView) headView.findViewById(R.id.status);
        mDesView = (TextView) headView.findViewById(R.id.des);

        mIntroView = (TextView) headView.findViewById(R.id.intro);
        mIntroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlShow(TYPE_DD);
            }
        });
        mLessonView = (TextView) headView.findViewById(R.id.lesson);
        mLessonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlShow(TYPE_KC);
            }
        });
        mAuthorView = (TextView) headView.findViewById(R.id.author);
        mAuthorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlShow(TYPE_ZZ);
            }
        });

        mInfoPageView = (WebView) headView.findViewById(R.id.infopage);
        initWebView(mInfoPageView);
        mAuthorPageView = (WebView) headView.findViewById(R.id.authorpage);
        initWebView(mAuthorPageView);
        mListPageView = headView.findViewById(R.id.listpage);

        mFreeView = headView.findViewById(R.id.freeview);
        mAllView = headView.findViewById(R.id.allview);
        mFreeListView = (LinearLayout) headView.findViewById(R.id.freelist);
    }


    /**
     * Sends nothing when no user is logged in. On status "0" the INFO_MODIFY broadcast is also
     * caught by this activity's own receiver, which reloads the page so the status label and
     * button change.
     */
    private void subFree() {
        UserBean user = UserDAO.getUser(mActivity);
        if (user != null && CommonUtils.isAvailable(user.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", user.getUserid());
            map.put("authid", user.getAuthid());
            map.put("catid", catid);

            connectNet("https://api.example/json/open/dingyue.php", new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity, "免费订阅失败！");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    ResultBean bean = new Gson().fromJson(result, ResultBean.class);
                    if (bean != null && bean.getStatus().equals("0")) {
                        Intent intent = new Intent("INFO_MODIFY");
                        sendBroadcast(intent);
                        CommonUtils.toast(mActivity, "订阅成功~");
                    } else if (bean != null && CommonUtils.isAvailable(bean.getMsg())) {
                        CommonUtils.toast(mActivity, bean.getMsg());
                    }
                }
            }, map, CacheType.ONLY_NETWORK);
        }
    }


    private void registePayBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("INFO_MODIFY");
        registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any loading indicator left by the web views is dismissed before the reload starts.
            hideLoadding();

            // An optional "msg" extra is shown as a toast when it is non-empty.
            String msg = intent.getStringExtra("msg");
            if (CommonUtils.isAvailable(msg)) {
                CommonUtils.toast(mActivity, msg);
            }

            switch (intent.getAction()) {
                case "INFO_MODIFY":
                    // Resetting page and isHasMorevip makes obtainData treat the next call as a
                    // fresh first-page load, and updateView then clears the old lessons.
                    page = 0;
                    isHasMorevip = true;
                    obtainData();
                    break;
            }
        }
    };

    /**
     * Both web views get the same setup; their loading progress drives a shared indicator showing
     * the percentage until the page reaches 100.
     */
    private void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside the web view.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on an SSL error stops that page from loading.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    hideLoadding();
                } else {
                    showLoadding(newProgress + "%");
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The receiver is unregistered inside a try so an unregister failure cannot interrupt the
        // rest of the teardown.
        hideLoadding();
        destoryWebView(mInfoPageView);
        destoryWebView(mAuthorPageView);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * The web view is detached from its parent before destroy so the header no longer holds a
     * destroyed view.
     */
    private void destoryWebView(WebView webView) {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }


    private int last_index;
    private int total_index;
    private boolean isLoading;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last visible position equals the item count only when the final row, the footer, is
        // on screen. Example: header, 10 lessons and footer give 12 items; first visible 3 plus 9
        // visible is 12, so stopping there loads the next page unless a request is pending.
        if (last_index == total_index && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) obtainData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the values for onScrollStateChanged, which only receives the scroll state.
        last_index = firstVisibleItem + visibleItemCount;
        total_index = totalItemCount;
        System.out.println("last:  " + last_index);
        System.out.println("total:  " + total_index);
    }

}
