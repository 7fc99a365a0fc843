/*
 * Shows a menu of actions that the server supplies, along with the cache size, a clear-cache
 * control and a version check. onCreate builds the views with an empty adapter, then obtainData
 * fetches the action list and hands it to the adapter. With no logged-in user it toasts and
 * finishes instead. A row of type "logout" logs the user out, broadcasts "INFO_MODIFY" and closes
 * the screen; any other row opens its URL in a web page. Clearing the cache shows a loading dialog
 * that a Timer thread dismisses one second later through a Handler on the main thread.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.ActionBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.my.cache.CacheUtil;
import club.elnovia.hxclub.moudle.version.VersionUpdate;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.ui.NoScrollListView;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MoreIconActivity extends ImmesionWhiteActivity {

    MoreIconActivity mActivity;
    NoScrollListView mListView;
    IconListItemAdapter mAdapter;

    private View mClearView;
    private TextView mCacheView;
    private View mCheckVersionView;

    public static void newInstance(Context context){
        Intent intent = new Intent(context, MoreIconActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        setContentView(R.layout.activity_moreicon);
        // initView must come first, because the response callback in obtainData uses mAdapter.
        initView();
        obtainData();
    }

    private void obtainData() {
        UserBean userBean = UserDAO.getUser(mActivity);
        if (null == userBean || !CommonUtils.isAvailable(userBean.getUserid())) {
            CommonUtils.toast(mActivity,getString(R.string.no_user));
            finish();
            return;
        }
        String url = "https://api.music-app.example/json/open/more.php";
        HashMap<String,String> params = new HashMap<>();
        params.put("webid","12356");
        params.put("port","android");
        params.put("userid",userBean.getUserid());
        params.put("authid",userBean.getAuthid());
        connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
                CommonUtils.toast(mActivity,"获取更多操作信息异常！");
            }

            @Override
            public void onResponse(String body) throws Exception {
                Logger.json(body);
                Type type = new TypeToken<ArrayList<ActionBean>>(){}.getType();
                ArrayList<ActionBean> actionBeans = new Gson().fromJson(body ,type);
                // A null or empty list leaves the adapter untouched, so the list simply stays
                // empty.
                if (actionBeans == null || actionBeans.size() == 0) {
                    return;
                }
                mAdapter.notifyDataSetChanged(actionBeans);
            }
        }, params);
    }

    private void initView() {
        mListView = (NoScrollListView) findViewById(R.id.list);
        // The adapter starts with a null list; getCount returns 0 for it until data arrives.
        mListView.setAdapter(mAdapter = new IconListItemAdapter(mActivity,null));

        mClearView = findViewById(R.id.clear);
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        mCacheView = (TextView) findViewById(R.id.cache);
        mCacheView.setText(CacheUtil.getCache(this));

        mCheckVersionView = findViewById(R.id.checkversion);
        mCheckVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VersionUpdate(mActivity).checkVersionDo();
            }
        });

    }

    /**
     * Created on the first clear and reused for later ones; onDestroy cancels it so no pending
     * task outlives the activity.
     */
    Timer mTimer;
    /**
     * The TimerTask runs on the timer's own thread. It sends a message to this Handler, created on
     * the main thread with the activity, so the dialog is hidden on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadding();
        }
    };

    /**
     * Any earlier dialog is hidden before a new one is shown, so repeated taps do not stack
     * dialogs. The cache clears synchronously, and the toast and size text update at once; only
     * the dialog waits the 1000 ms.
     */
    private void clear(){
        hideLoadding();
        showLoadding("清理缓存");
        CacheUtil.clearCache(this);
        if (null == mTimer) {
            mTimer = new Timer();
        }
        // Hide the loading dialog after a short delay
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1000);
        CommonUtils.toast(this,"清理完成");
        mCacheView.setText(CacheUtil.getCache(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTimer) {
            mTimer.cancel();
        }
    }

    /**
     * The constructor casts its context to BaseActivity, so it must be given one; the logout
     * branch needs it for finish().
     */
    public class IconListItemAdapter extends BaseAdapter{

        BaseActivity context;
        ArrayList<ActionBean> beans;

        public IconListItemAdapter(Context context, ArrayList<ActionBean> beans) {
            this.context = (BaseActivity) context;
            this.beans = beans;
        }

        /**
         * Replaces the list reference rather than copying it, then asks the list view to redraw
         * with the new contents.
         */
        public void notifyDataSetChanged(ArrayList<ActionBean> beans){
            this.beans = beans;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, which is the state before the first response and the
            // reason getView is not called with a null beans.
            return beans != null ? beans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return beans != null ? beans.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return beans != null ? position : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(null == convertView){

                // Rows are plain TextViews built in code with the same padding, color and size.
                // The holder simply points back to the row itself.
                convertView = new TextView(context);
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.p10);
                convertView.setPadding(padding,padding,padding,padding);
                ((TextView)convertView).setTextColor(0xff666666);
                ((TextView)convertView).setTextSize(15f);

                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView;
                viewHolder.title.setBackgroundResource(R.drawable.bg_layout);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            final ActionBean bean = beans.get(position);
            // A row whose bean is null or has no title is left blank and not clickable.
            if (bean != null && CommonUtils.isAvailable(bean.getTitle())) {
                viewHolder.title.setText(bean.getTitle());
                viewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String type = bean.getType();
                        if (CommonUtils.isAvailable(type)) {
                            switch (type) {
                                case "logout":
                                    UserDAO.exitUser(context);
                                    Intent intent = new Intent("INFO_MODIFY");
                                    // sendBroadcast belongs to the enclosing activity, while
                                    // context.finish() closes the activity given to the adapter,
                                    // which here is the same one.
                                    sendBroadcast(intent);
                                    context.finish();
                                    break;
                                default:
                                    WebViewActivity.newInstance(context,bean.getUrl(),bean.getTitle());
                                    break;
                            }
                        }
                    }
                });
            } else {
                // Recycled rows must be reset here, or they would keep the previous item's text
                // and click action.
                viewHolder.title.setText("");
                viewHolder.title.setOnClickListener(null);
            }
            return convertView;
        }

        public class ViewHolder{
            public TextView title;
        }
    }
}
