/*
 * Lists the works of one space, fetched page by page from a JSON endpoint, with pull-to-refresh
 * and load-more. A refresh resets page and num and then fetches page 1; each load-more fetches the
 * next page. The field page counts the pages already loaded and num holds the total the server
 * reports, and obtainData uses both to decide whether to fetch. The shared list beans is replaced
 * by the first page, appended to by later pages, and then handed to the adapter.
 */
package club.elnovia.hxclub.moudle.person.vedio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.homepage.VideoListAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.VedioBean;
import club.elnovia.hxclub.bean.gson.homepage.VedioListBean;
import club.elnovia.hxclub.db.UserDAO;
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

public class VedioListActivity extends ImmesionWhiteActivity implements OnRefreshListener,OnLoadMoreListener{

    VedioListActivity mActivity;
    //============================《常规变量》===============================
    //控件对象
    SwipeToLoadLayout mSwipeToLoadLayout;
    ListView mListView;
    //数据对象
    String spaceid;
    VideoListAdapter mAdapter;
    ArrayList<VedioBean> beans = new ArrayList<>();
    /**
     * Pages loaded so far; the request sends page+1.
     */
    int page = 0;
    /**
     * Total number of works reported by the server, 0 until a response reports one; while it is 0
     * the end-of-list check is skipped.
     */
    int num = 0;

    //============================《自定义函数》===============================
    public static void newInstance(Context context,String spaceid) {
        Intent intent = new Intent(context, VedioListActivity.class);
        intent.putExtra("spaceid", spaceid);
        context.startActivity(intent);
    }

    //============================《系统函数》===============================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_vediolist);
        initData();
        initView();
        // No fetch is made directly here; the first load is expected to come through the refresh
        // listener set in initView.
        mSwipeToLoadLayout.setRefreshing(true);
    }

    private void initData() {
        spaceid = getIntent().getStringExtra("spaceid");
    }

    private void initView() {
        BhsormTopbar mTopbar = (BhsormTopbar) findViewById(R.id.topbar);
        mTopbar.setMoreVisible(false);
        mTopbar.setShareVisible(false);
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swip_to_load);
        mListView = (ListView) findViewById(R.id.swipe_target);
        // The adapter starts with a null list and is filled after the first successful response.
        mListView.setAdapter(mAdapter = new VideoListAdapter(
                mActivity,spaceid,null));
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        page = 0;
        num = 0;
        obtainData();
    }

    @Override
    public void onLoadMore() {
        obtainData();
    }

    private void obtainData() {
        // End check: with num 25 and 25 beans already loaded, a further load-more only shows the
        // finish toast and stops the spinner. Because onRefresh sets num to 0 first, a refresh
        // always fetches.
        if (beans.size() >= num && num != 0){
            CommonUtils.toast(mActivity, getString(R.string.finish));
            stopSwipe();
            return;
        }
        UserBean user = UserDAO.getUser(mActivity);
        // These literal values are sent when no user is stored or when the stored ids are not
        // available.
        String userid = "userid", authid = "authid";
        if (user != null && CommonUtils.isAvailable(user.getUserid())) {
            userid = user.getUserid();
        }
        if (user != null && CommonUtils.isAvailable(user.getAuthid())) {
            authid = user.getAuthid();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("webid", "12356");
        map.put("port", "android");
        map.put("userid", userid);
        map.put("authid", authid);
        map.put("spaceid", spaceid);
        // Server pages start at 1, so page 0 requests page 1.
        map.put("page", String.valueOf(page+1));

        connectNet("https://dev.server.example/json/open/zuopin.php", new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception exception) {
                stopSwipe();
            }

            @Override
            public void onResponse(String result) throws Exception {
                // The spinner is stopped first so that it clears whatever the response contains.
                stopSwipe();
                Logger.json(result);
                VedioListBean listBean = new Gson().fromJson(result,VedioListBean.class);
                // A missing list or a zero count ends here without changing page or num.
                if (listBean == null || listBean.getZuopin_num() <= 0){
                    // a refresh that finds no works empties the list
                    if (listBean != null && page == 0){
                        beans.clear();
                        mAdapter.notifyDataSetChanged(beans);
                    }
                    return;
                }
                num = listBean.getZuopin_num();
                if (page == 0){
                    // The first page replaces the list object, so beans then refers to the list
                    // parsed from the response.
                    beans = listBean.getZuopin();
                }else{
                    beans.addAll(listBean.getZuopin());
                }
                // Counts this page as loaded, so the next load-more sends the following page
                // number.
                page ++;
                //保存当前列表视角位置
                int positon = mListView.getFirstVisiblePosition();
                //更新列表
                mAdapter.notifyDataSetChanged(beans);
                //定位到刷新前视角
                mListView.smoothScrollToPosition(positon);
            }
        },map);
    }

    /**
     * Both indicators are cleared because either a refresh or a load-more may have started the
     * fetch.
     */
    private void stopSwipe() {
        mSwipeToLoadLayout.setRefreshing(false);
        mSwipeToLoadLayout.setLoadingMore(false);
    }
}
