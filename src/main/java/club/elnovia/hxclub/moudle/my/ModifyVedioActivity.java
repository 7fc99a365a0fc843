/*
 * Lets the user edit a video's title and description, and provides a shared static helper that
 * sends that and other video actions to one server endpoint. newInstance passes the video bean and
 * spaceid as extras, and onCreate reads them before building the views. The two text watchers
 * enable the save button only while both fields are non-empty and at least one differs from the
 * original. Saving calls doVedio with MODIFY_VEDIO. On success it toasts, broadcasts "INFO_MODIFY"
 * and closes the screen.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.VedioInfoBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.ui.topbar.BhsormTopbar;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class ModifyVedioActivity extends ImmesionWhiteActivity{
    /**
     * Values for doVedio's type parameter, sent as the "type" request field; this screen itself
     * only sends MODIFY_VEDIO.
     */
    public static final String MODIFY_VEDIO = "save";
    public static final String DEL_VEDIO = "del";
    public static final String DEL_DISCUSS = "delpl";
    public static final String DISCUSS_VEDIO = "pinglun";
    public static final String DISCUSS_MODIFY = "DISCUSS_MODIFY";
    public static final String ZAN_VEDIO = "dianzan";
    /**
     * Kept so the anonymous listeners and callbacks below can reach the activity without
     * qualifying this.
     */
    private ModifyVedioActivity mActivity;

    private VedioInfoBean bean;
    private EditText mTitleView,mDesView;
    private TextView mSaveView;
    private String spaceid;

    /**
     * The bean travels as a Serializable extra, because initData reads it back with
     * getSerializableExtra.
     */
    public static void newInstance(Context context, String spaceid, VedioInfoBean vedioInfoBean) {
        Intent intent = new Intent(context,ModifyVedioActivity.class);
        intent.putExtra("bean",vedioInfoBean);
        intent.putExtra("spaceid",spaceid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        setContentView(R.layout.activity_modifyvedio);
        // initData must run first, because initView calls bean.getTitle() and bean.getDesc() and
        // would hit a null bean otherwise.
        initData();
        initView();
    }

    private void initData() {
        bean = (VedioInfoBean) getIntent().getSerializableExtra("bean");
        spaceid = getIntent().getStringExtra("spaceid");
    }

    private void initView() {
        BhsormTopbar topbar = (BhsormTopbar) findViewById(R.id.topbar);
        topbar.setMoreVisible(false);
        topbar.setShareVisible(false);
        mSaveView = (TextView) findViewById(R.id.save);
        mTitleView = (EditText) findViewById(R.id.title);
        // The text is set before the watcher is attached, so filling in the original title does
        // not trigger checkSave.
        mTitleView.setText(bean.getTitle());
        mTitleView.addTextChangedListener(mTitleWatcher);
        mDesView = (EditText) findViewById(R.id.des);
        mDesView.setText(bean.getDesc());
        mDesView.addTextChangedListener(mDesWatcher);
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mTitleView.getText().toString();
                String des = mDesView.getText().toString();
                // isZan is false and ather is null here, so the request sends leixing "no" and
                // leaves out the ather fields.
                doVedio(mActivity,mSaveView,spaceid,bean.getId(),title,des,MODIFY_VEDIO,false,null, null, new Callback() {
                    @Override
                    public void onSuccess() {
                        CommonUtils.toast(mActivity,"操作成功~");
                        // The "INFO_MODIFY" broadcast is sent before finish(), so receivers hear
                        // about the edit while the activity is still alive.
                        Intent intent = new Intent("INFO_MODIFY");
                        mActivity.sendBroadcast(intent);
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        CommonUtils.toast(mActivity,"操作失败！");
                    }
                });
            }
        });
    }

    // Sends a video action (save, delete, comment, like) to the server; the view stays disabled while the request runs.
    public static void doVedio(final BaseActivity context, final View view, String spaceid, final String id, String title, String des,
                               final String type, boolean isZan, String ather, String ather_id, final Callback callback) {
        // With no stored user or no usable userid, it returns without disabling the view or
        // calling either callback, so the caller gets no signal at all.
        UserBean userBean = UserDAO.getUser(context);
        if (userBean == null || !CommonUtils.isAvailable(userBean.getUserid())) {
            return;
        }
        view.setEnabled(false);
        String url = "https://api.music-app.example/json/open/zuopin_role.php";
        HashMap<String,String> params = new HashMap<>();
        params.put("webid","12356");
        params.put("port","android");
        params.put("userid",userBean.getUserid());
        params.put("authid",userBean.getAuthid());
        params.put("type",type);
        params.put("spaceid",spaceid);
        params.put("id",id);
        // Empty or null text is replaced by the literal "title" or "des". Actions such as delete
        // or like, which have no text, still send non-empty fields.
        title = CommonUtils.isAvailable(title) ? title : "title";
        params.put("title", title);
        des = CommonUtils.isAvailable(des) ? des : "des";
        params.put("desc", des);
        params.put("leixing", isZan ? "yes" : "no");
        // ather_id is sent only together with a usable ather. ather_id itself is not checked, so
        // it may be sent as null.
        if (CommonUtils.isAvailable(ather)) {
            params.put("ather", ather);
            params.put("ather_id", ather_id);
        }
        context.connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
                // The view is re-enabled on both the failure and the response path, which undoes
                // the setEnabled(false) above.
                view.setEnabled(true);
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onResponse(String body) throws Exception {
                Logger.json(body);
                view.setEnabled(true);
                // Only status "0" counts as success. Any other status shows the server's msg if
                // there is one, and does not call onFailed. A null result or a missing status
                // calls neither callback; onFailed fires only on a network failure.
                ResultBean resultBean = new Gson().fromJson(body,ResultBean.class);
                if (resultBean != null && CommonUtils.isAvailable(resultBean.getStatus())) {
                    if (resultBean.getStatus().equals("0")) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else if (CommonUtils.isAvailable(resultBean.getMsg())) {
                        CommonUtils.toast(context,resultBean.getMsg());
                    }
                }
            }
        }, params);
    }

    /**
     * Enables save only when there is a real change. For example, with original title "A" and
     * description "B": typing "A2" enables it, typing back "A" disables it, and clearing the
     * description disables it regardless of the title.
     */
    private void checkSave() {
        String title = mTitleView.getText().toString();
        String des = mDesView.getText().toString();
        if (CommonUtils.isAvailable(title) && CommonUtils.isAvailable(des)) {
            if (!title.equals(bean.getTitle()) || !des.equals(bean.getDesc())) {
                mSaveView.setEnabled(true);
            } else {
                mSaveView.setEnabled(false);
            }
        } else {
            mSaveView.setEnabled(false);
        }
    }

    /**
     * Both watchers call checkSave on every change, so the button state always reflects both
     * fields together.
     */
    TextWatcher mTitleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkSave();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher mDesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkSave();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Lets doVedio's callers react to the result. onSuccess means the server returned status "0",
     * and onFailed means the request itself failed.
     */
    public interface Callback{
        void onSuccess();
        void onFailed();
    }
}
