/*
 * Shows the user's score and two ranked lists, local ("bendi") and national ("quanguo"), with
 * tabs, pull-to-refresh and load-more. onRefresh resets paging and requests "all", which fills the
 * header and the first page of both lists. onLoadMore requests the next page for the visible tab
 * only. The lists, page counters and has-more flags are kept per tab, so switching tabs just swaps
 * which cached list the adapter shows. Every response or failure ends in stopSwipe.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.ScorePersonAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.score.MyScoreBean;
import club.elnovia.hxclub.bean.gson.homepage.score.ScorePersonBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MyScoreActivity extends ImmesionWhiteActivity implements OnLoadMoreListener, OnRefreshListener{

    MyScoreActivity mActivity;
    ListView mListView;
    ScorePersonAdapter mAdapter;
    SwipeToLoadLayout mSwipeToLoadLayout;

    TextView mScoreView, mDesView, mRuleView, mLocalView, mCountryView;
    /**
     * Kept separately so that switching tabs shows data already loaded without a new request.
     */
    ArrayList<ScorePersonBean> mLocalList = new ArrayList<>();
    ArrayList<ScorePersonBean> mCountryList = new ArrayList<>();
    String rule;

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_COUNTRY = 2;
    int type = TYPE_LOCAL;

    public static void newInstance(Context context) {
        Intent intent = new Intent(context,MyScoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        setContentView(R.layout.activity_myscore);
        initView();
        // No other code in this class requests the "all" data, so the first load depends on the
        // layout calling onRefresh.
        mSwipeToLoadLayout.setRefreshing(true);
    }

    private void initView() {
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swip_to_load);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.swipe_target);
        // The header is added before setAdapter, which older ListView versions require.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.layout_head_score,null);
        mListView.addHeaderView(headView);
        initHeadView(headView);
        mListView.setAdapter(mAdapter = new ScorePersonAdapter(mActivity, null));
    }

    private void initHeadView(View head) {
        mScoreView = (TextView) head.findViewById(R.id.score);
        mDesView = (TextView) head.findViewById(R.id.des);
        mRuleView = (TextView) head.findViewById(R.id.rule);
        mRuleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rule is set only when the "all" response arrives, so taps before that do
                // nothing.
                if (CommonUtils.isAvailable(rule)) {
                    WebViewActivity.newInstance(mActivity,rule,"积分规则");
                }
            }
        });
        mLocalView = (TextView) head.findViewById(R.id.local);
        mLocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlShow(TYPE_LOCAL);

            }
        });
        mCountryView = (TextView) head.findViewById(R.id.country);
        mCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlShow(TYPE_COUNTRY);
            }
        });
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it swaps the colors of both tabs
     * and points the adapter at that tab's cached list, without fetching anything.
     */
    private void controlShow(int type) {
        if (this.type != type) {
            this.type = type;
            mLocalView.setTextColor(type == TYPE_LOCAL ? 0xffffffff : 0xff333333);
            mLocalView.setBackgroundResource(type == TYPE_LOCAL ? R.color.red : R.color.gray);
            mCountryView.setTextColor(type == TYPE_COUNTRY ? 0xffffffff : 0xff333333);
            mCountryView.setBackgroundResource(type == TYPE_COUNTRY ? R.color.red : R.color.gray);
            mAdapter.notifyDataSetChanged(type == TYPE_LOCAL ? mLocalList : mCountryList);
        }
    }

    /**
     * page is the number of pages already loaded and is sent one-based. For example, localPage 1
     * after the first load sends page "2". Only authid is checked for the user; userid is sent
     * unchecked.
     */
    private void obtainData(final String type, int page) {
        UserBean userBean = UserDAO.getUser(mActivity);
        if (null != userBean && CommonUtils.isAvailable(userBean.getAuthid())) {
            String url = "https://api.music-app.example/json/open/jifen.php";
            HashMap<String,String> param = new HashMap<>();
            param.put("webid","12356");
            param.put("port","android");
            param.put("userid", userBean.getUserid());
            param.put("authid", userBean.getAuthid());
            param.put("type", type);
            param.put("page", String.valueOf(page + 1));
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    stopSwipe();
                    CommonUtils.toast(mActivity,"获取积分信息失败："+type);
                }

                @Override
                public void onResponse(String body) throws Exception {
                    stopSwipe();
                    Logger.json(body);
                    MyScoreBean bean = new Gson().fromJson(body, MyScoreBean.class);
                    if (bean != null) {
                        // The type string picks the handler, so these labels must match those
                        // passed by onLoadMore and onRefresh.
                        switch (type) {
                            case "bendi":
                                updateLocalData(bean);
                                break;
                            case "quanguo":
                                updateCountryData(bean);
                                break;
                            case "all":
                                updateInitView(bean);
                                break;
                        }
                    }
                }
            },param);
        } else {
            stopSwipe();
        }
    }

    /**
     * Set false once a page comes back empty or null, and reset to true by onRefresh.
     */
    private boolean isHasMoreLocal = true;
    private boolean isHasMoreCountry = true;

    private int localPage = 0;
    private int countryPage = 0;

    /**
     * An empty page marks the end of the list and leaves the counter alone. A first page
     * (localPage 0) replaces the old rows, while later pages append. The adapter is refreshed only
     * if the local tab is showing.
     */
    private void updateLocalData(MyScoreBean bean) {
        ArrayList<ScorePersonBean> datas = bean.getBendi();
        if (datas == null || datas.size() == 0) {
            isHasMoreLocal = false;
            return;
        }
        if (localPage == 0) {
            mLocalList.clear();
        }
        localPage++;
        mLocalList.addAll(datas);
        if (type == TYPE_LOCAL){
            // The first visible row is read before refreshing, then scrolled back to, so appending
            // a page does not jump the list.
            int position = mListView.getFirstVisiblePosition();
            Logger.d("position:"+position);
            mAdapter.notifyDataSetChanged(mLocalList);
            if (position > 0) {
                mListView.smoothScrollToPosition(position);
            }
        }
    }

    private void updateCountryData(MyScoreBean bean) {
        ArrayList<ScorePersonBean> datas = bean.getQuanguo();
        if (datas == null || datas.size() == 0) {
            isHasMoreCountry = false;
            return;
        }
        if (countryPage == 0) {
            mCountryList.clear();
        }
        countryPage++;
        mCountryList.addAll(datas);
        if (type == TYPE_COUNTRY){
            int position = mListView.getFirstVisiblePosition();
            Logger.d("position:"+position);
            mAdapter.notifyDataSetChanged(mCountryList);
            if (position > 0) {
                mListView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * A non-null list, even an empty one, counts as page 1 and replaces the cached rows. A null
     * list marks that tab as finished and leaves its counter at 0.
     */
    private void updateInitView(MyScoreBean bean) {
        mScoreView.setText(bean.getJifen());
        mDesView.setText("本地排名："+bean.getPaiming_bendi()+"  全国排名："+bean.getPaiming_quanguo());
        rule = bean.getGuize();
        if (bean.getBendi() != null) {
            mLocalList.clear();
            mLocalList.addAll(bean.getBendi());
            localPage++;
        }else {
            isHasMoreLocal = false;
        }
        if (bean.getQuanguo() != null) {
            mCountryList.clear();
            mCountryList.addAll(bean.getQuanguo());
            countryPage++;
        } else {
            isHasMoreCountry = false;
        }
        mAdapter.notifyDataSetChanged(type == TYPE_LOCAL ? mLocalList : mCountryList);
    }

    @Override
    public void onLoadMore() {
        switch (type) {
            case TYPE_LOCAL:
                // localPage 0 lets loading go ahead even when the flag is false. For example, if
                // "all" returned no local list, load-more still requests local page "1".
                if (isHasMoreLocal || localPage == 0) {
                    obtainData("bendi",localPage);
                } else {
                    CommonUtils.toast(mActivity,getString(R.string.finish));
                    stopSwipe();
                }
                break;
            case TYPE_COUNTRY:
                if (isHasMoreCountry || countryPage == 0) {
                    obtainData("quanguo",countryPage);
                } else {
                    CommonUtils.toast(mActivity,getString(R.string.finish));
                    stopSwipe();
                }
                break;
        }
    }

    /**
     * Both indicators are cleared, because a single response path serves both refresh and
     * load-more.
     */
    private void stopSwipe() {
        mSwipeToLoadLayout.setRefreshing(false);
        mSwipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        localPage = 0;
        countryPage = 0;
        isHasMoreLocal = true;
        isHasMoreCountry = true;
        obtainData("all",0);
    }
}
