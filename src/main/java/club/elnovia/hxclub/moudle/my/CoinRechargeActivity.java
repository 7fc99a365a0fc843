/*
 * Shows the user's coin balance and lets them top it up. onCreate wires the views, loads the
 * balance, ad banner, preset prices and an embedded web page, and registers for payment result
 * broadcasts. The price comes from a tapped preset, which clears the custom field, or from the
 * custom field, whose text becomes price on every edit; both refresh the adapter with the current
 * price. Picking WeChat or Alipay sets type, and commit is enabled only when type is set and price
 * is available, then hands price to PayManager. A "PAY_SUCCESS" broadcast reloads everything.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.CoinAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.CoinRechargeBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.pay.PayManager;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.ui.CashierInputFilter;
import club.elnovia.hxclub.ui.NoScrollGridView;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.common.ParamsUtil;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class CoinRechargeActivity extends ImmesionWhiteActivity {
    /**
     * Values stored in type by payView; type keeps -1 until a method is picked.
     */
    public static final int WX_PAY = 0;
    public static final int ALI_PAY = 1;
    CoinRechargeActivity mActivity;

    TextView mCoinView;
    ImageView mADthumbView;

    NoScrollGridView mPriceListView;
    CoinAdapter mAdapter;
    /**
     * Null until the first successful load; the adapter, the item click handler and the text
     * watcher all read this field.
     */
    ArrayList<CoinAdapter.CoinPriceBean> mPriceList;

    EditText mDiyPriceView;

    TextView mWxpayView;
    TextView mAlipayView;
    TextView mCommitView;

    /**
     * -1 means no payment method chosen, which keeps the commit button disabled.
     */
    private int type=-1;
    /**
     * Shared by preset taps and the custom field, so whichever changed last decides what is paid.
     */
    String price;
    WebView mWebView;

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, CoinRechargeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_recharge);
        initView();
        obtainData();
        // Listens for both success and failure so either result hides the loading indicator and
        // shows its message.
        registePayBroadcast();
    }

    private void obtainData() {
        UserBean currentUser = UserDAO.getUser(mActivity);
        if (currentUser != null && CommonUtils.isAvailable(currentUser.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", currentUser.getUserid());
            map.put("authid", currentUser.getAuthid());
            String url = "https://api.example/json/open/android/coin.php";
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity, "获取赞赏信息失败！");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    final CoinRechargeBean bean = new Gson().fromJson(result, CoinRechargeBean.class);
                    // Only status "0" fills the screen; other statuses show the server msg if
                    // present.
                    if (bean != null && CommonUtils.isAvailable(bean.getStatus())
                            && bean.getStatus().equals("0")) {
                        updateView(bean);
                    } else if (bean != null && CommonUtils.isAvailable(bean.getMsg())) {
                        CommonUtils.toast(mActivity, bean.getMsg());
                    }
                }
            }, map);
        } else {
            CommonUtils.toast(mActivity, "登录过期，请退出后重试~");
        }
    }

    private void updateView(final CoinRechargeBean bean) {
        mCoinView.setText(bean.getCoin());
        int width = ParamsUtil.getWidth(mActivity);
        // Banner spans the full width with height width/8 by integer division, e.g. 1080 px wide
        // gives 135 px tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width/8);
        mADthumbView.setLayoutParams(params);
        ImageLoaderHelper.showImage(mActivity, bean.getAd_thumb(), mADthumbView);
        mADthumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ad_url of this response with an empty title.
                WebViewActivity.newInstance(mActivity, bean.getAd_url(), "");
            }
        });

        mPriceList = bean.getStore();
        // The current price is passed along with the new list, so a selection made before a reload
        // is handed to the adapter again.
        mAdapter.notifyDataSetChanged(mPriceList, price);

        // The page loaded here can call back into the app through the "vip" interface added in
        // initView.
        mWebView.loadUrl(bean.getWeb_url());
    }

    private void initView() {
        mCoinView = (TextView) findViewById(R.id.coin);
        mADthumbView = (ImageView) findViewById(R.id.adthumb);

        mPriceListView = (NoScrollGridView) findViewById(R.id.pricelist);
        // The adapter is built while mPriceList and price are still null; the real list reaches it
        // later through notifyDataSetChanged.
        mPriceListView.setAdapter(mAdapter = new CoinAdapter(mActivity, mPriceList, price, new CoinAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Ignores taps before data arrives and positions past the end of the list.
                if (mPriceList!=null && position < mPriceList.size()) {
                    // Clearing the field runs the TextWatcher at once, which sets price to an
                    // empty string; the preset price must be assigned after this line or it would
                    // be wiped.
                    mDiyPriceView.setText("");
                    price = mPriceList.get(position).getPrice();
                    Logger.d("price1:"+price);
                    mAdapter.notifyDataSetChanged(mPriceList, price);
                    checkCommit();
                }
            }
        }));

        mDiyPriceView = (EditText) findViewById(R.id.diyprice);
        InputFilter[] filters = new InputFilter[1];
        // Typed text passes CashierInputFilter before the watcher turns it into price.
        filters[0] = new CashierInputFilter();
        mDiyPriceView.setFilters(filters);
        mDiyPriceView.addTextChangedListener(mTextWatcher);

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
                // With type still -1 neither branch runs, though checkCommit keeps the button
                // disabled in that case.
                if (type == ALI_PAY) {
                    PayManager.alipay(mActivity, price);
                } else if (type == WX_PAY) {
                    PayManager.wxpay(mActivity, price);
                }
            }
        });

        mWebView = (WebView) findViewById(R.id.webview);
        WebViewActivity.initWebView(mActivity, mWebView);
        // Page JavaScript reaches ContentNativeClass under the name "vip".
        mWebView.addJavascriptInterface(new ContentNativeClass(), "vip");

    }

    /**
     * Highlights the chosen method with a red stroke and 0xFFFF6666 text, resets the other to a
     * gray stroke and 0xFF999999, then re-checks the commit button.
     */
    private void payView(int pay) {
        this.type = pay;
        mWxpayView.setBackgroundResource(pay == WX_PAY ?
                R.drawable.bg_r_stro : R.drawable.bg_gray_stroke);
        mWxpayView.setTextColor(pay == WX_PAY ?
                0xFFFF6666 : 0xFF999999);

        mAlipayView.setBackgroundResource(pay == ALI_PAY ?
                R.drawable.bg_r_stro : R.drawable.bg_gray_stroke);
        mAlipayView.setTextColor(pay == ALI_PAY ?
                0xFFFF6666 : 0xFF999999);
        checkCommit();
    }

    private void checkCommit() {
        if (type != -1 && CommonUtils.isAvailable(price)) {
            mCommitView.setEnabled(true);
        } else {
            mCommitView.setEnabled(false);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit overwrites price, so typing after picking a preset replaces the preset
            // price, and an empty field leaves price empty.
            price = s.toString();
            mAdapter.notifyDataSetChanged(mPriceList, price);
            checkCommit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "PAY_FAILED" only hides the indicator and shows its message; "PAY_SUCCESS" also
            // reloads balance and prices.
            hideLoadding();
            String msg = intent.getStringExtra("msg");
            if (CommonUtils.isAvailable(msg)) {
                CommonUtils.toast(mActivity, msg);
            }
            switch (intent.getAction()) {
                case "PAY_SUCCESS":// 支付成功
                    obtainData();
                    break;
                default:
                    break;
            }
        }
    };

    private void registePayBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCESS");
        filter.addAction("PAY_FAILED");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, then the WebView is torn down before the base class finishes
        // destruction.
        unregisterReceiver(receiver);
        WebViewActivity.destoryWebView(mWebView);
        super.onDestroy();
    }

    public class ContentNativeClass {
        @JavascriptInterface
        public void coin(String url) {
            WebViewActivity.newInstance(mActivity, url, "我的订单");
        }
    }
}
