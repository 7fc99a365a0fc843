/*
 * Binds a list of ActionBean entries into icon-and-title cells and turns a tap on a cell into an
 * action chosen by the bean's type string. The host must be a BaseActivity, because the
 * constructor casts the context and the logout branch finishes that activity. Sign-in is not done
 * here but handed back through OnActionListener.onSign. The sign-in and VIP entries only act when
 * the bean's is_enable value is "Y". A cell whose bean is null or whose title fails
 * CommonUtils.isAvailable is cleared and gets no click handler, so a recycled view does not keep
 * the previous row's content.
 */
package club.elnovia.hxclub.adapter.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.homepage.ActionBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.my.AccountSettingActivity;
import club.elnovia.hxclub.moudle.my.BuyVipActivity;
import club.elnovia.hxclub.moudle.my.CoinRechargeActivity;
import club.elnovia.hxclub.moudle.my.MoreIconActivity;
import club.elnovia.hxclub.moudle.my.MyScoreActivity;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ActionAdapter extends BaseAdapter {
    // 上下文对象
    BaseActivity context;
    // 数据
    ArrayList<ActionBean> beans;
    // 回调监听
    OnActionListener mOnActionListener;

    /**
     * 回调监听
     */
    public interface OnActionListener {
        /**
         * 签到
         */
        void onSign();
    }

    /**
     * Throws ClassCastException unless context is a BaseActivity; the listener may be null, in
     * which case sign-in taps do nothing.
     */
    public ActionAdapter(Context context, ArrayList<ActionBean> beans, OnActionListener l) {
        this.context = (BaseActivity) context;
        this.beans = beans;
        mOnActionListener = l;
    }

    /**
     * 刷新数据
     *
     * @param beans 数据
     */
    public void notifyDataSetChanged(ArrayList<ActionBean> beans) {
        // Keeps the passed list itself as the data, so later changes to that list show after the
        // next notify.
        this.beans = beans;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return beans != null ? beans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the data changes.
        return beans != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled cell is given; the ViewHolder stored as the tag saves
            // the findViewById lookups on later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_action, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only reached when getCount is above zero, so beans is non-null here.
        final ActionBean bean = beans.get(position);
        if (bean != null && CommonUtils.isAvailable(bean.getTitle())) {
            holder.title.setText(bean.getTitle());
            // 图标
            ImageLoaderHelper.showImage(context, bean.getImage(), holder.image);

            // A new listener is set on each bind so the captured bean matches the position this
            // recycled view now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 跳转类型
                    String type = bean.getType();
                    // 是否可以点击
                    String enable = bean.getIs_enable();
                    if (CommonUtils.isAvailable(type)) {
                        switch (type) {
                            // 签到
                            case "qiandao":
                                // Only the exact value "Y" allows signing in; any other or missing
                                // value is treated as already signed in today.
                                if (CommonUtils.isAvailable(enable) && enable.equals("Y")) {
                                    if (mOnActionListener != null) {
                                        // 签到
                                        mOnActionListener.onSign();
                                    }
                                } else {
                                    CommonUtils.toast(context, "今日已签到~");
                                }
                                break;
                            // 资料
                            case "ziliao":
                                AccountSettingActivity.newInstance(context);
                                break;
                            // 购买VIP
                            case "huiyuan":
                                if (CommonUtils.isAvailable(enable) && enable.equals("Y")) {
                                    BuyVipActivity.newInstance(context);
                                } else {
                                    CommonUtils.toast(context, "VIP购买：您已是VIP或者身份不支持");
                                }
                                break;
                            // 充值正币
                            case "zhengbi":
                                CoinRechargeActivity.newInstance(context);
                                break;
                            // 积分中心
                            case "jifen":
                                MyScoreActivity.newInstance(context);
                                break;
                            // 更多图标
                            case "more":
                                MoreIconActivity.newInstance(context);
                                break;
                            // 退出登录
                            case "logout":
                                // Clears the stored user, then closes the hosting activity.
                                UserDAO.exitUser(context);
                                context.finish();
                                break;
                            default:
                                // Any type not listed above is opened as a web page with the
                                // bean's url and title.
                                WebViewActivity.newInstance(context, bean.getUrl(), bean.getTitle());
                                break;
                        }
                    } else {
                        CommonUtils.toast(context, "操作按钮类型异常！");
                    }
                }
            });
        } else {
            // Clearing the text, the pending image load and the listener stops a recycled cell
            // from showing or acting for an earlier bean.
            holder.title.setText(null);
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * 缓存对象
     */
    public class ViewHolder {
        private TextView title;
        private ImageView image;
    }
}
