/*
 * Builds the home screen: a teacher list whose header holds an auto-scrolling promotion pager, an
 * icon grid and a help link, plus a location label with a picker. A pull-to-refresh runs
 * onRefresh, which requests the index URL built from the stored province, city and area;
 * updateView then fills the pager, grid and list and may replace the stored location with the one
 * the server reports. Choosing an area in PickDialog, or a changed location in PcaSP reported
 * through onInfoModify, goes through changeArea: this requests the city-switch URL and refreshes
 * only the teacher list. The Handler drives the pager, and isStop ends its chain of delayed
 * messages.
 */
package club.elnovia.hxclub.moudle.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.ClassAdapter;
import club.elnovia.hxclub.adapter.FirstPicPagerAdapter;
import club.elnovia.hxclub.adapter.IndexTeacherAdpater;
import club.elnovia.hxclub.app.BaseIndexFragment;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.index.IndexBean;
import club.elnovia.hxclub.bean.gson.index.TeacherBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.sp.PcaSP;
import club.elnovia.hxclub.ui.FixedSpeedScroller;
import club.elnovia.hxclub.ui.NoScrollGridView;
import club.elnovia.hxclub.ui.dialog.PickDialog;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.common.ParamsUtil;
import club.elnovia.hxclub.util.okhttp.CacheType;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FirstIndexFragment extends BaseIndexFragment implements OnRefreshListener, OnLoadMoreListener{
    SwipeToLoadLayout mSwipeToLoadLayout;
    ListView mListView;

    /**
     * Wraps dataList; it is created in onCreate and attached to the list in initView.
     */
    IndexTeacherAdpater mDataAdapter;
    FirstPicPagerAdapter mFirstPicPagerAdapter;
    ClassAdapter mColiconGridAdapter;

    FixedSpeedScroller mScroller;
    View contentView;

    ViewPager mPromotionPager;
    ViewGroup mPromotionIndicator;
    NoScrollGridView mColiconView;
    View mHelpView;
    private TextView mLocalView;
    private TextView mChangeLocalView;
    public PcaSP mPcaSP;

    /**
     * Current location; it is seeded from PcaSP in onCreateView and changed by obtainChangeArea
     * and changePca, and all three index request parameters come from it.
     */
    private String province;
    private String city;
    private String area;

    /**
     * Set from the index response; until a load succeeds the help button does nothing.
     */
    String help_url;
    ArrayList<TeacherBean> dataList = new ArrayList<>();

    public static FirstIndexFragment newInstance(){
        Bundle args = new Bundle();
        FirstIndexFragment fragment = new FirstIndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataAdapter = new IndexTeacherAdpater(mActivity,dataList);
        mPcaSP = new PcaSP(mActivity);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity.initStatusBarHalfTransparent();
        View contentView = inflater.inflate(R.layout.fragment_first_index, null);
        this.contentView = contentView;

        // Read before initView, because initView calls setLocalShow with these fields.
        province = mPcaSP.getPca().getProvice();
        city = mPcaSP.getPca().getCity();
        area = mPcaSP.getPca().getArea();

        initView();
        return contentView;
    }

    private void initView(){
        mSwipeToLoadLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swip_to_load);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mListView = (ListView) contentView.findViewById(R.id.swipe_target);
        // The header is added before setAdapter, so the promotion pager, icon grid and help link
        // scroll as the list's first row.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.head_firstindex, null);
        initHeadView(headView);
        mListView.addHeaderView(headView);
        mListView.setAdapter(mDataAdapter);


        mLocalView = (TextView) contentView.findViewById(R.id.local);
        setLocalShow(province,city,area);
        mChangeLocalView = (TextView)contentView.findViewById(R.id.change_local);
        mChangeLocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickDialog dialog = new PickDialog(mActivity, new PickDialog.OnChooseListener() {
                    @Override
                    public void onChoose(String province, String city, String area) {
                        changeArea(province,city,area);
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * The label is set from the passed values even when obtainChangeArea returns early because one
     * of them is empty; in that case the stored fields keep their old values.
     */
    private void changeArea(String province,String city,String area){
        obtainChangeArea(province,city,area);

        setLocalShow(province,city,area);

    }

    private void initHeadView(View headView){

        mPromotionPager = (ViewPager)headView.findViewById(R.id.promotionPager);
        mPromotionIndicator = (ViewGroup)headView.findViewById(R.id.promotionIndicator);
        mFirstPicPagerAdapter = new FirstPicPagerAdapter(mActivity,new ArrayList<>(), mPromotionPager, mPromotionIndicator);
        mPromotionPager.setAdapter(mFirstPicPagerAdapter);

        int width = ParamsUtil.getScreenSize(mActivity)[0];
        // Fixes the banner ratio at 75:32 of the screen width using integer math, e.g. a width of
        // 1080 gives 1080*32/75 = 460.
        int height  = width * 32/75;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPromotionPager.setLayoutParams(params);
        // replace the pager's scroller to control the auto-scroll duration
        try {
            // Reflection swaps the ViewPager's private scroller for a FixedSpeedScroller so the
            // Handler can set the scroll duration; on failure the exception is printed and the
            // default scroller stays in place.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(mPromotionPager.getContext(), new AccelerateInterpolator());
            mField.set(mPromotionPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mColiconView = (NoScrollGridView)headView.findViewById(R.id.iconView);
        mColiconGridAdapter = new ClassAdapter(mActivity,new ArrayList<>());
        mColiconView.setAdapter(mColiconGridAdapter);

        mHelpView = headView.findViewById(R.id.help);
        mHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CommonUtils.isAvailable(help_url)){
                    WebViewActivity.newInstance(mActivity,help_url,"帮助中心");
                }
            }
        });

    }



    private void obtainIndexData(){
        String url = "https://api.dev.example/json/open/index.php?webid=12356&port=android";
        UserBean user = UserDAO.getUser(mActivity);
        // Login parameters are added only when a user with a usable id is stored; otherwise the
        // request goes out without them.
        if(user!=null&&CommonUtils.isAvailable(user.getUserid())){
            url +="&uid="+user.getUserid()+"&authid="+user.getAuthid();
        }
        url +="&province="+province+"&city="+city+"&area="+area;
        obtainData(url);

    }

    private void obtainChangeArea(String province,String city,String area){
        String url = "https://api.dev.example/json/open/switchcity.php?webid=12356&port=android";
        UserBean user = UserDAO.getUser(mActivity);
        if(user!=null&&CommonUtils.isAvailable(user.getUserid())){
            url +="&uid="+user.getUserid()+"&authid="+user.getAuthid();
        }
        // This check comes after the user parameters are appended, but any empty value still
        // returns before the fields change or any request is sent.
        if(!CommonUtils.isAvailable(province)||!CommonUtils.isAvailable(city)||!CommonUtils.isAvailable(area)){
           return;
        }
        this.province = province;
        this.city = city;
        this.area = area;
        url +="&province="+province+"&city="+city+"&area="+area;
        mActivity.connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
                CommonUtils.toast(mActivity,mActivity.getString(R.string.error_obtaindata));
                mSwipeToLoadLayout.setRefreshing(false);
                e.printStackTrace();
            }

            @Override
            public void onResponse(String result) throws Exception {
                stopSwipeToLoad();
                IndexBean indexBean = new Gson().fromJson(result,IndexBean.class);
                // Results are applied only when parsing gave an object and neither this fragment
                // nor its activity has been destroyed, because the callback can arrive after
                // teardown.
                if(indexBean!=null&&!isDestory&&!mActivity.isDestroyed()){
                    // The city-switch response refreshes only the teacher list; the banners, icons
                    // and help link keep their current data.
                    mDataAdapter.notifyDataSetChanged(indexBean.getLaoshi());
                }
            }
        },null, CacheType.NETWORK_ELSE_CACHED, FirstIndexFragment.class.getSimpleName(),true);

    }

    private void obtainData(String url){
        Logger.d("url:"+url);
        mActivity.connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
                CommonUtils.toast(mActivity,mActivity.getString(R.string.error_obtaindata));
                mSwipeToLoadLayout.setRefreshing(false);
                e.printStackTrace();
            }

            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                stopSwipeToLoad();
                IndexBean indexBean = new Gson().fromJson(result,IndexBean.class);
                if(indexBean!=null&&!isDestory&&!mActivity.isDestroyed()){
                    updateView(indexBean);
                }
            }
        },null, CacheType.NETWORK_ELSE_CACHED, FirstIndexFragment.class.getSimpleName(),true);
    }

    private void updateView(IndexBean indexBean){
        if(indexBean!=null){
            mFirstPicPagerAdapter.notifyDataSetChanged(indexBean.getLunbotu());
            // Pending auto-scroll messages are cleared first, so repeated refreshes do not stack
            // several scroll chains.
            handler.removeMessages(0);
            // Auto-scroll runs only with two or more banners: the pager jumps to item 1, the first
            // advance comes after 3000 ms, and each later one after 4000 ms.
            if(indexBean.getLunbotu()!=null&&indexBean.getLunbotu().size()>1){
                isStop = false;
                mPromotionPager.setCurrentItem( 1);
                handler.sendEmptyMessageDelayed(0,3000);
            }else{
                isStop = true;
            }

            mColiconGridAdapter.notifyDataSetChanged(indexBean.getIcon());
            mDataAdapter.notifyDataSetChanged(indexBean.getLaoshi());

            help_url = indexBean.getHelp_url();

            // The location the server reports may replace the user's stored one.
            changePca(indexBean.getPos_province(),indexBean.getPos_city(),indexBean.getPos_area());
        }
    }

    private void changePca(String p,String c ,String a){
        // Updates if any non-empty server value differs from its current field; all three values
        // are then written together, e.g. same province and city but a new area rewrites every
        // stored value.
        if((CommonUtils.isAvailable(p)&&!p.equals(province)) || ( CommonUtils.isAvailable(c)&&!c.equals(city)) || (CommonUtils.isAvailable(a)&&!a.equals(area)) ){
            mPcaSP.setPCA(p,c,a);
            // The fields are read back from PcaSP instead of copied from p, c and a, so they match
            // what was actually stored.
            province = mPcaSP.getPca().getProvice();
            city = mPcaSP.getPca().getCity();
            area = mPcaSP.getPca().getArea();
            setLocalShow(province,city,area);
        }
    }

    private void setLocalShow(String province,String city,String area){
        // Shows the most specific non-empty part in front of the fixed label: area first, then
        // city, then province, and the bare label if all are empty.
        if(CommonUtils.isAvailable(area)){
            mLocalView.setText(area+"古筝老师");
        }else if(CommonUtils.isAvailable(city)){
            mLocalView.setText(city+"古筝老师");
        }else if(CommonUtils.isAvailable(province)){
            mLocalView.setText(province+"古筝老师");
        }else{
            mLocalView.setText("古筝老师");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the refresh indicator on; obtainIndexData is reached only through onRefresh.
        mSwipeToLoadLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        if (mSwipeToLoadLayout.isLoadingMore()) {
            mSwipeToLoadLayout.setLoadingMore(false);
        }
       obtainIndexData();
    }

    @Override
    public void onLoadMore() {
        // There is no paging; a load-more gesture only closes the indicator.
        stopSwipeToLoad();
    }

    private void stopSwipeToLoad() {
        if(mSwipeToLoadLayout.isLoadingMore()){
            mSwipeToLoadLayout.setLoadingMore(false);
        }
        if(mSwipeToLoadLayout.isRefreshing()){
            mSwipeToLoadLayout.setRefreshing(false);
        }
    }

    // auto-scrolls the promotion pager
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what ==0){
                // Once the activity is destroyed the message returns without scheduling another,
                // which ends the chain.
                if (mActivity.isDestroyed()) {
                    return;
                }
                int pos = mPromotionPager.getCurrentItem();
                pos += 1;
                mPromotionPager.setCurrentItem(pos);
                mScroller.setmDuration(500);
                if (!isStop) {
                    handler.sendEmptyMessageDelayed(0, 4000);
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the next reschedule, but a message that is already queued still runs once.
        isStop = true;
    }

    /**
     * Set by updateView, depending on the banner count, and by onDestroy; the Handler reads it.
     */
    boolean isStop = false;

    @Override
    public void onInfoModify(String action) {
        super.onInfoModify(action);
        boolean isReload = false;
        PcaSP.PCA pca = mPcaSP.getPca();
        if(pca!=null){
            // A reload is needed when a non-null stored value differs from its current field; if
            // PcaSP returns null, isReload stays false and nothing happens.
            if((pca.getProvice()!=null&&!pca.getProvice().equals(province))||(pca.getCity()!=null &&!pca.getCity().equals(city))||(pca.getArea()!=null &&!pca.getArea().equals(area))) {
                isReload = true;
            }else{
                isReload = false;
            }
        }

        if(isReload){
            // Goes through changeArea so the label, the fields and the teacher list all pick up
            // the stored location.
            changeArea(pca.getProvice(),pca.getCity(),pca.getArea());
        }

    }
}
