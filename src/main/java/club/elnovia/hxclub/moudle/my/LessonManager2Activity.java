/*
 * Loads the user's lesson settings into a list and saves them. onCreate creates the adapter with
 * no data, then requests the lessons and hands the returned list to the adapter. The save request
 * carries the same four identity fields as the load request. On status "0" it broadcasts
 * "INFO_MODIFY", shows a success toast and closes. Without a logged-in user, loading opens the
 * login screen and closes, while saving just closes.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.ManagerLesson2Adapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LessonManagerBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.ui.NoScrollListView;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class LessonManager2Activity extends ImmesionWhiteActivity {

    /**
     * Self reference used as the Context inside anonymous callbacks.
     */
    LessonManager2Activity mActivity;
    NoScrollListView mListView;
    ManagerLesson2Adapter mAdapter;
    TextView mSaveView;

    public static void newInstance(Context context) {
        Intent intent = new Intent(context, LessonManager2Activity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_lessonmanager2);
        initView();
        obtainData();
    }

    private void initView() {
        mListView = (NoScrollListView) findViewById(R.id.lesssonlist);
        // Starts with a null list; obtainData later passes the server list through
        // notifyDataSetChanged.
        mListView.setAdapter(mAdapter = new ManagerLesson2Adapter(mActivity, null));

        mSaveView = (TextView) findViewById(R.id.save);
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        UserBean current = UserDAO.getUser(mActivity);
        // With no stored user or an empty userid the screen closes without saving or any message.
        if (current!=null && CommonUtils.isAvailable(current.getUserid())) {
            String url = "https://api.example/json/open/kecheng_setting.php";
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", current.getUserid());
            map.put("authid", current.getAuthid());

            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity, "保存配置失败！");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    ResultBean bean = new Gson().fromJson(result, ResultBean.class);
                    // Status "0" counts as success; any other status shows the server msg if
                    // present and keeps the screen open.
                    if (bean != null && bean.getStatus().equals("0")) {
                        Intent intent = new Intent("INFO_MODIFY");
                        // Lets every receiver registered for "INFO_MODIFY" know the user's data
                        // changed before this screen closes.
                        sendBroadcast(intent);
                        CommonUtils.toast(mActivity, "保存配置成功~");
                        finish();
                    } else {
                        if (bean != null && CommonUtils.isAvailable(bean.getMsg())) {
                            CommonUtils.toast(mActivity, bean.getMsg());
                        }
                    }
                }
            }, map, 0);
        } else {
            finish();
        }
    }

    private void obtainData() {
        UserBean currentUser = UserDAO.getUser(mActivity);
        if (currentUser != null && CommonUtils.isAvailable(currentUser.getUserid())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("userid", currentUser.getUserid());
            map.put("authid", currentUser.getAuthid());
            String url = "https://api.example/json/open/kecheng.php";
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity, "获取课程信息失败！");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    LessonManagerBean bean =
                            new Gson().fromJson(result, LessonManagerBean.class);
                    // An empty status gets a generic failure toast; a non-"0" status shows the
                    // server msg instead.
                    if (bean!=null && CommonUtils.isAvailable(bean.getStatus())) {
                        if (bean.getStatus().equals("0")) {
                            mAdapter.notifyDataSetChanged(bean.getList());
                        } else {
                            CommonUtils.toast(mActivity, bean.getMsg());
                        }
                    } else {
                        CommonUtils.toast(mActivity, "获取课程信息失败:status");
                    }
                }
            }, map, 0);
        } else {
            // No logged-in user: sends the user to log in and closes this screen.
            LoginActivity.newInstance(mActivity);
            finish();
        }
    }
}
