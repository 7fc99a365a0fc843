/*
 * Binds LeaveMessageBean entries into message rows showing avatar, name, time and text, with a
 * reply prefix when the message answers someone. Tapping the avatar opens that author's main page.
 * Tapping the row or its more icon opens LeavewordManagerDialog when a user with an id is stored,
 * and the login screen otherwise. The type, spaceid and id given to the constructor are not used
 * for display; they are only passed on to that dialog along with the tapped bean.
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
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LeaveMessageBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.person.MainPageActivity;
import club.elnovia.hxclub.ui.dialog.LeavewordManagerDialog;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.TextUtil;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 留言回复
 */

public class LeavewordAdpater extends BaseAdapter {

    /**
     * May be null; getCount then reports zero rows.
     */
    private ArrayList<LeaveMessageBean> beans;
    private Context context;
    private String type;
    String spaceid;
    String id;

    /**
     * 构造函数
     */
    public LeavewordAdpater(Context context, ArrayList<LeaveMessageBean> beans, String type, String spaceid, String id) {
        this.context = context;
        this.beans = beans;
        this.spaceid = spaceid;
        this.type = type;
        this.id = id;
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
        return beans != null ? position : 0;
    }

    /**
     * Swaps the list reference and redraws; passing null empties the list.
     */
    public void notifyDataSetChanged(ArrayList<LeaveMessageBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leaveword, null);
            ViewHolder holder = new ViewHolder();
            holder.xingming = (TextView) convertView.findViewById(R.id.xingming);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.more = (ImageView) convertView.findViewById(R.id.more);
            convertView.setTag(holder);

        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Indexing is in range because getView is only called for positions below getCount.
        final LeaveMessageBean bean = beans.get(position);
        // A row whose bean is null or whose title fails CommonUtils.isAvailable is returned
        // without rebinding.
        if (bean != null && CommonUtils.isAvailable(bean.getTitle())) {

            // 头像
            ImageLoaderHelper.showImage(context, bean.getThumb(), holder.thumb);

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转主页
                    MainPageActivity.newInstance(context, bean.getUserid());
                }
            });
            // 姓名
            holder.xingming.setText(bean.getXingming());
            // 时间
            holder.time.setText(bean.getInputtime());
            // Built as an optional "回复name:" prefix followed by the message; atherLen stays 0 when
            // there is no target name.
            String title = "";
            // 回复
            int atherLen = 0;
            if (CommonUtils.isAvailable(bean.getAther())) {
                String ather = bean.getAther();
                title = "回复" + ather + ":";
                atherLen = ather.length();
            }
            title += bean.getTitle();
            if (atherLen == 0) {
                holder.title.setText(title);
            } else {
                // Styles characters 2 to atherLen + 2 with the given color value, which covers
                // only the name after the two-character prefix; for ather "Tom" and message "hi"
                // the text is "回复Tom:hi" and the range 2..5 is "Tom".
                TextUtil.setText(holder.title, title, 2, atherLen + 2, 0xFF336699);
            }

            // 更多回复
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is read at tap time, so logging in after the row was drawn takes
                    // effect without a redraw.
                    UserBean userBean = UserDAO.getUser(context);
                    if (userBean != null && CommonUtils.isAvailable(userBean.getUserid())) {
                        LeavewordManagerDialog dialog = new LeavewordManagerDialog(context, type, bean, spaceid, id);
                        dialog.show();
                    } else {
                        LoginActivity.newInstance(context);
                    }
                }
            });

            // 回复别人
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same check and dialog as the more icon, so a tap anywhere on the row also
                    // starts a reply.
                    UserBean userBean = UserDAO.getUser(context);
                    if (userBean != null && CommonUtils.isAvailable(userBean.getUserid())) {
                        LeavewordManagerDialog dialog = new LeavewordManagerDialog(context, type, bean, spaceid, id);
                        dialog.show();
                    } else {
                        LoginActivity.newInstance(context);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the five child views that are looked up once at inflation.
     */
    public class ViewHolder {
        public TextView xingming, time, title;
        public ImageView more, thumb;
    }
}
