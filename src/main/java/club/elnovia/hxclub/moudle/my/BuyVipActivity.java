/*
 * Lets a logged-in user buy a membership with coins. onCreate builds the views, requests the
 * membership benefits and price levels, and registers a receiver for "PAY_SUCCESS". The benefit
 * rows are rebuilt from the response, and the stored price levels feed the picker opened from
 * numView. A chosen level sets price and enables the commit button. Commit disables the button and
 * posts price with the user's ids. When the response has a status, the screen broadcasts
 * "INFO_MODIFY" for "0" or opens coin recharge for "4", then finishes.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.classinfo.BuyClassCoinBean;
import club.elnovia.hxclub.bean.gson.homepage.BuyFuliBean;
import club.elnovia.hxclub.bean.gson.homepage.BuyJiageBean;
import club.elnovia.hxclub.bean.gson.homepage.BuyVipBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.ui.dialog.PricePickDialog;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class BuyVipActivity extends ImmesionWhiteActivity {

    /**
     * Self reference used as the Context inside anonymous callbacks, where this would mean the
     * inner class instead.
     */
    BuyVipActivity mActivity;

    LinearLayout welfareView;
    TextView numView;

    /**
     * Price levels from the last successful load; null until then, so tapping numView does nothing
     * before data arrives.
     */
    private ArrayList<BuyJiageBean> prices;
    /**
     * Price of the level last picked in the dialog; checkCommit tests it and payVip sends it as
     * the "price" parameter.
     */
    private String price;
    TextView mCommitView;

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, BuyVipActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_buyvip);
        // initView must run before obtainData, because the response handler writes into
        // welfareView, which is looked up there.
        initView();
        obtainData();

        // Registered once per creation; onDestroy unregisters it.
        registePayBroadcast();
    }

    private void obtainData() {
        String url = "https://api.example/json/open/vipuser.php";
        UserBean user = UserDAO.getUser(mActivity);
        // With no stored user or an empty userid, no request is made and prices stays null, so the
        // picker stays inert.
        if (user != null && CommonUtils.isAvailable(user.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", user.getUserid());
            map.put("authid", user.getAuthid());
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity, "获取会员福利失败！");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    BuyVipBean bean = new Gson().fromJson(result, BuyVipBean.class);
                    // Only status "0" counts as success; any other status shows the server msg if
                    // there is one, otherwise nothing.
                    if (bean != null && CommonUtils.isAvailable(bean.getStatus()) && bean.getStatus().equals("0")) {
                        updateView(bean);
                    } else {
                        if (bean != null && CommonUtils.isAvailable(bean.getMsg())) {
                            CommonUtils.toast(mActivity, bean.getMsg());
                        }
                    }
                }
            }, map, 0);
        } else {
            CommonUtils.toast(mActivity, "登录过期，请退出后重试~");
        }
    }

    /**
     * Fills the benefit list, then replaces prices wholesale so the next tap on numView offers the
     * new levels.
     */
    private void updateView(BuyVipBean bean) {
        if (bean != null) {
            updateWelfareView(bean.getFuli());
        }

        prices = bean.getJiage();
    }

    /**
     * Rebuilds only for a non-empty list; a null or empty list leaves the views already in
     * welfareView untouched.
     */
    private void updateWelfareView(ArrayList<BuyFuliBean> beans) {
        if (beans!=null && beans.size()>0) {
            welfareView.removeAllViews();
            for (BuyFuliBean bean : beans) {
                TextView textView = new TextView(mActivity);
                textView.setTextColor(Color.GRAY);
                textView.setTextSize(14);
                // Each row reads id, a dot, then title, so id "2" with title "T" shows "2.T".
                textView.setText(bean.getId()+"."+bean.getTitle());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // The dimension is converted to pixels and truncated to int, then used as left,
                // right and bottom margin with no top margin.
                int margin = (int) getResources().getDimension(R.dimen.p5);
                params.setMargins(margin,0,margin,margin);
                welfareView.addView(textView, params);
            }
        }
    }

    private void initView() {
        welfareView = (LinearLayout) findViewById(R.id.welfare);
        numView = (TextView) findViewById(R.id.num);
        numView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the levels load, or with an empty list, are ignored.
                if (prices != null && prices.size() > 0) {
                    new PricePickDialog(mActivity, new PricePickDialog.OnChooseListener() {
                        @Override
                        public void onChoose(BuyJiageBean level) {
                            // The dialog receives its title, the current label of numView and the
                            // levels; the chosen level's text becomes the new label.
                            numView.setText(PricePickDialog.showText(level));
                            price = level.getPrice();
                            checkCommit();
                        }
                    }, "会员时长", numView.getText().toString(), prices).show();
                }
            }
        });
        mCommitView = (TextView) findViewById(R.id.commit);
        mCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot send a second purchase; both
                // network callbacks turn it back on.
                mCommitView.setEnabled(false);
                payVip();
            }
        });
    }

    private void payVip() {
        UserBean user = UserDAO.getUser(mActivity);
        if (user!=null && CommonUtils.isAvailable(user.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", user.getUserid());
            map.put("authid", user.getAuthid());
            // Sends whatever level was picked last.
            map.put("price", price);
            String url = "https://api.example/json/open/coinuse/huiyuan.php";
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    mCommitView.setEnabled(true);
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    mCommitView.setEnabled(true);
                    BuyClassCoinBean bean = new Gson().fromJson(result, BuyClassCoinBean.class);
                    // A null bean or empty status leaves the screen open with the button
                    // re-enabled and shows no message.
                    if (bean!=null && CommonUtils.isAvailable(bean.getStatus())) {
                        switch (bean.getStatus()) {
                            case "0":
                                // Status "0" tells every receiver registered for "INFO_MODIFY"
                                // that the user's data changed.
                                Intent intent = new Intent("INFO_MODIFY");
                                mActivity.sendBroadcast(intent);
                                break;
                            // Status "4" opens coin recharge; the message and finish below still
                            // run afterwards.
                            case "4":
                                CoinRechargeActivity.newInstance(mActivity);
                                break;
                            default:
                                break;
                        }
                        if (CommonUtils.isAvailable(bean.getMsg())) {
                            CommonUtils.toast(mActivity, bean.getMsg());
                        }
                        // Reached for every status once one is present, including unknown ones, so
                        // the screen always closes after a parsed reply.
                        finish();
                    }
                }
            }, map, 0);
        } else {
            // Without a logged-in user the purchase is not attempted; the login screen opens and
            // this one closes.
            LoginActivity.newInstance(mActivity);
            finish();
        }
    }

    /**
     * The button is enabled exactly when price passes CommonUtils.isAvailable.
     */
    private void checkCommit() {
        if (CommonUtils.isAvailable(price)) {
            mCommitView.setEnabled(true);
        } else {
            mCommitView.setEnabled(false);
        }
    }

    /**
     * Handles payment broadcasts: hides the loading indicator, shows the "msg" extra if present,
     * and on success re-broadcasts "INFO_MODIFY" and closes.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoadding();
            String msg = intent.getStringExtra("msg");
            if (CommonUtils.isAvailable(msg)) {
                CommonUtils.toast(mActivity, msg);
            }
            // The filter admits only "PAY_SUCCESS", so this registration never reaches the default
            // branch.
            switch (intent.getAction()) {
                case "PAY_SUCCESS":// 支付成功
                    Intent modifyIntent = new Intent("INFO_MODIFY");
                    mActivity.sendBroadcast(modifyIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void registePayBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCESS");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as the IllegalArgumentException for a receiver
        // that is not registered, is swallowed so destruction completes.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {}
    }
}
