/*
 * Shows the purchase screen for one paid class and charges the logged-in user's coin balance for
 * it. The class id arrives in the launching intent. onCreate reads it, binds the views and posts
 * it with the stored user's ids to fetch the class summary and price. Tapping commit posts the
 * same parameters to the purchase endpoint. Its reply either broadcasts INFO_MODIFY so listening
 * screens reload, or opens coin recharge, and then this screen closes.
 */
package club.elnovia.hxclub.moudle.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.classinfo.BuyClassBean;
import club.elnovia.hxclub.bean.gson.classinfo.BuyClassCoinBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.my.CoinRechargeActivity;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class BuyClassActivity extends ImmesionWhiteActivity {
    BuyClassActivity mActivity;

    CircleImageView mThumbView;
    TextView mAuthorView;
    TextView mAuthorDesView;

    TextView mTitleView;
    TextView mDesView;
    TextView mPriceView;

    TextView mCommitView;


    String catid;

    /**
     * Starts this screen for the class whose id is passed; the id travels as the "catid" extra
     * that initData reads back.
     */
    public static void newInstance(Context context, String catid) {
        Intent intent = new Intent(context, BuyClassActivity.class);
        intent.putExtra("catid", catid);
        context.startActivity(intent);
    }


    /**
     * Order matters: catid must be read before obtainData sends it, and initView must bind the
     * views before any response reaches updateView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyclass);

        initData();
        initView();
        obtainData();
    }


    /**
     * Loads nothing when no user with a non-empty user id is stored, leaving the screen with its
     * layout defaults; the request is only sent for a logged-in user.
     */
    private void obtainData() {
        UserBean user = UserDAO.getUser(mActivity);
        if (user != null && CommonUtils.isAvailable(user.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", user.getUserid());
            map.put("authid", user.getAuthid());
            map.put("catid", catid);

            connectNet("https://api.example/json/open/indent.php", new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    // Network failures show a fixed toast; the screen stays open with empty
                    // fields.
                    CommonUtils.toast(mActivity, "获取购买信息失败！");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);

                    BuyClassBean bean = new Gson().fromJson(result, BuyClassBean.class);
                    // Only status "0" is treated as success; any other status shows the server's
                    // msg when it is non-empty and leaves the fields untouched.
                    if (bean != null && CommonUtils.isAvailable(bean.getStatus()) && bean.getStatus().equals("0")) {
                        updateView(bean);
                    } else if (bean != null && CommonUtils.isAvailable(bean.getMsg())) {
                        CommonUtils.toast(mActivity, bean.getMsg());
                    }
                }
            }, map);
        }
    }

    /**
     * Copies the server's class and author fields into the views; the price is kept in the price
     * field and shown with the coin unit appended, so "30" displays as 30 followed by that suffix.
     */
    private void updateView(BuyClassBean bean) {
        mTitleView.setText(bean.getCatname());
        ImageLoaderHelper.showImage(mActivity, bean.getZuozhe_thumb(), mThumbView);
        mAuthorView.setText(bean.getZuozhe_xingming());
        mAuthorDesView.setText(bean.getZuozhe_desc());
        price = bean.getPrice();
        mPriceView.setText(price + "筝币");
        mDesView.setText(bean.getDesc());
    }

    private void initData() {
        catid = getIntent().getStringExtra("catid");
    }

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.title);
        mDesView = (TextView) findViewById(R.id.des);
        mThumbView = (CircleImageView) findViewById(R.id.thumb);
        mAuthorView = (TextView) findViewById(R.id.name);
        mAuthorDesView = (TextView) findViewById(R.id.zzdesc);
        // The author description can be longer than its view, so it is made scrollable in place.
        mAuthorDesView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mPriceView = (TextView) findViewById(R.id.price);
        mCommitView = (TextView) findViewById(R.id.commit);
        mCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the request blocks repeated taps from sending
                // several purchases; both network callbacks enable it again.
                mCommitView.setEnabled(false);
                payClass();
            }
        });

    }

    /**
     * Without a stored logged-in user, this opens the login screen and closes this one instead of
     * sending anything.
     */
    private void payClass() {
        UserBean user = UserDAO.getUser(mActivity);
        if (user != null && CommonUtils.isAvailable(user.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", user.getUserid());
            map.put("authid", user.getAuthid());
            map.put("catid", catid);


            connectNet("https://api.example/json/open/coinuse/class.php", new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    mCommitView.setEnabled(true);
                }

                @Override
                public void onResponse(String result) throws Exception {
                    Logger.json(result);
                    mCommitView.setEnabled(true);
                    BuyClassCoinBean bean = new Gson().fromJson(result, BuyClassCoinBean.class);
                    // A reply with an empty status is ignored, so the screen stays open and the
                    // button is usable again.
                    if (bean != null && CommonUtils.isAvailable(bean.getStatus())) {
                        switch (bean.getStatus()) {
                            case "0":
                                // Status "0" is a completed purchase: the INFO_MODIFY broadcast is
                                // what makes ClassActivity reset to its first page and reload with
                                // the new subscription state.
                                Intent intentp = new Intent("INFO_MODIFY");
                                mActivity.sendBroadcast(intentp);
                                break;
                            case "2":
                                // Status "2" sends the user to coin recharge; any other non-empty
                                // status falls through to the toast and close below.
                                CoinRechargeActivity.newInstance(mActivity);
                                break;
                        }
                        if (CommonUtils.isAvailable(bean.getMsg())) {
                            CommonUtils.toast(mActivity, bean.getMsg());
                        }
                        // The screen closes after any reply that carries a status, whatever that
                        // status was.
                        finish();
                    }
                }
            }, map, 0);

        } else {
            LoginActivity.newInstance(mActivity);
            finish();
        }


    }

    private String price;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
