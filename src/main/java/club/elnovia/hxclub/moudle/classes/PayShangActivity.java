/*
 * Lets a logged-in user tip for a course. It loads the available price levels, lets the user pick
 * a price and a payment method, and enables the commit button only once both are chosen. Commit
 * hands the order to PayManager. A receiver registered in onCreate and unregistered in onDestroy
 * listens for PAY_SUCCESS and PAY_FAILED broadcasts, shows any msg they carry, and closes the
 * screen on success.
 */
package club.elnovia.hxclub.moudle.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.PriceAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.classinfo.PriceBean;
import club.elnovia.hxclub.bean.gson.classinfo.ZanshangBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.pay.PayManager;
import club.elnovia.hxclub.ui.NoScrollGridView;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：赞赏
 */
public class PayShangActivity extends ImmesionWhiteActivity {

    PayShangActivity mActivity;

    TextView mTitleView;

    NoScrollGridView mPriceView;
    PriceAdapter mAdapter;

    TextView mWxpayView;
    TextView mAlipayView;
    TextView mCommitView;
    /**
     * -1 means no payment method is chosen yet; payView sets it to WX_PAY or ALI_PAY.
     */
    private int type = -1;

    String catid,id;
    String title;

    /**
     * Null until the price request succeeds, so the adapter is first built with a null list.
     */
    ArrayList<PriceBean> mPriceList;
    /**
     * Null until a level is tapped, which keeps checkCommit from enabling the commit button.
     */
    String price;

    public static void newInstance(Context context,String catid,String id,String title){
        Intent intent = new Intent(context,PayShangActivity.class);
        intent.putExtra("catid",catid);
        intent.putExtra("id",id);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_payshang);

        initData();
        initView();
        obtainData();//获取赞赏的价格区间
        // Registered here and unregistered in onDestroy, so the two calls stay paired for the
        // activity's lifetime.
        registePayBroadcast();
    }

    /**
     * Sends nothing without a stored user who has a usable user id, and shows a login-expired
     * toast instead. Otherwise it posts the parameter map; status "0" refreshes the price grid,
     * and any other status shows msg if present.
     */
    private void obtainData(){
        UserBean user = UserDAO.getUser(mActivity);
        if(user!=null&& CommonUtils.isAvailable(user.getUserid())){

            HashMap<String,String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port","android");
            map.put("userid",user.getUserid());
            map.put("authid",user.getAuthid());

            map.put("catid",catid);
            map.put("id",id);

            connectNet("https://api.dev.example/json/open/zanshang.php", new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity,"获取赞赏信息失败！");
                }
                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    //解析
                    ZanshangBean bean = new Gson().fromJson(result, ZanshangBean.class);
                    if(bean!=null&& CommonUtils.isAvailable(bean.getStatus())&&bean.getStatus().equals("0")){
                        updateView(bean);
                    }else{
                        if(bean!=null&& CommonUtils.isAvailable(bean.getMsg())){
                            CommonUtils.toast(mActivity,bean.getMsg());
                        }
                    }
                }
            },map);
        }else{
            CommonUtils.toast(mActivity,"登录过期，请退出后重试~");
        }
    }

    private void updateView(ZanshangBean bean){
        mPriceList = bean.getLevel();
        // Passes the current selection along with the list so the adapter can mark the chosen
        // price.
        mAdapter.notifyDataSetChanged(mPriceList,price);
    }

    private void initData(){
        catid = getIntent().getStringExtra("catid");
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
    }

    private void initView(){
        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(title);

        mPriceView = (NoScrollGridView) findViewById(R.id.pricelist);
        mPriceView.setAdapter(mAdapter = new PriceAdapter(mActivity,mPriceList,price,new PriceAdapter.OnItemClick() {
            @Override
            public void onItemClick(int index) {
                // Ignores taps before the list loads or beyond its end; for example, with 3
                // levels, index 3 is dropped.
                if(mPriceList!=null&&index<mPriceList.size()){
                    price = mPriceList.get(index).getPrice();
                    mAdapter.notifyDataSetChanged(mPriceList,price);
                    checkCommit();
                }
            }
        }));

        mWxpayView = (TextView) findViewById(R.id.wxpay);
        mWxpayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payView(WX_PAY);
            }
        });
        mAlipayView = (TextView) findViewById(R.id.alipay);
        mAlipayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payView(ALI_PAY);
            }
        });
        mCommitView = (TextView) findViewById(R.id.commit);
        mCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type of -1 matches neither branch, and checkCommit keeps the button disabled
                // in that state anyway.
                if (type == ALI_PAY) {
                    PayManager.alipay(mActivity,catid,"zanshang"
                            ,"spaceid","title",price,"keshinum"
                            ,"levelId",id);
                } else if (type == WX_PAY) {
                    PayManager.wxpay(mActivity,catid,"zanshang"
                            ,"spaceid","title",price,"keshinum"
                            ,"levelId",id);
                }
            }
        });
    }

    /**
     * Only the chosen method gets the red stroke and text; the other goes gray. Commit is then
     * rechecked because the method just changed.
     */
    private void payView(int type) {
        this.type = type;
        mWxpayView
                .setBackgroundResource((type == WX_PAY) ? R.drawable.bg_r_stro
                        : R.drawable.bg_gray_stroke);
        mWxpayView.setTextColor((type == WX_PAY) ? Color.parseColor("#ff6666")
                : Color.parseColor("#999999"));

        mAlipayView
                .setBackgroundResource((type == ALI_PAY) ? R.drawable.bg_r_stro
                        : R.drawable.bg_gray_stroke);
        mAlipayView.setTextColor((type == ALI_PAY) ? Color.parseColor("#ff6666")
                : Color.parseColor("#999999"));

        checkCommit();
    }

    /**
     * Example: type ALI_PAY with price still null leaves commit disabled; after a price tap it
     * becomes enabled.
     */
    private void checkCommit() {
        if (type == -1||!CommonUtils.isAvailable(price)) {
            mCommitView.setEnabled(false);
        } else {
            mCommitView.setEnabled(true);
        }
    }

    public static final int WX_PAY = 0;
    public static final int ALI_PAY = 1;

    private void registePayBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCESS");
        filter.addAction("PAY_FAILED");
        registerReceiver(receiver,filter);
    }

    /**
     * Both actions hide the loading indicator and show msg if present; only PAY_SUCCESS closes the
     * screen, while PAY_FAILED leaves it open for another try.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoadding();
            String msg = intent.getStringExtra("msg");
            if(CommonUtils.isAvailable(msg)){
                CommonUtils.toast(mActivity,msg);
            }
            String action = intent.getAction();
            switch (action){
                case "PAY_SUCCESS":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(receiver);
    }
}
