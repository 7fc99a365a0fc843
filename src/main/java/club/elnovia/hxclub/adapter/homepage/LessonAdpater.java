/*
 * Lists LessonBean entries for one space as rows with a title, a price, a description and an enter
 * button. The enter button is shown only while setCanEnter holds true. A tap on it opens
 * EnterLessonActivity for the space and lesson, or the login screen when no user with an id is
 * stored. A tap elsewhere on the row only redirects to login when the user is logged out.
 */
package club.elnovia.hxclub.adapter.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LessonBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.person.lesson.EnterLessonActivity;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.util.ArrayList;

/**
 * 在线课堂 list适配器
 */

public class LessonAdpater extends BaseAdapter {
    public Context context;
    public ArrayList<LessonBean> beans;
    private String spaceid;
    private boolean canEnter = false;

    /**
     * A null or empty list leaves beans null, so the adapter starts with zero rows.
     */
    public LessonAdpater(Context context, ArrayList<LessonBean> beans, String spaceid) {
        this.context = context;
        this.spaceid = spaceid;
        if (beans != null && beans.size() > 0) {
            this.beans = beans;
        }
    }

    /**
     * 设置"进入" 是否可见
     */
    public void setCanEnter(boolean canEnter) {
        // Affects rows bound after this call; rows already on screen change only after the adapter
        // is notified.
        this.canEnter = canEnter;
    }

    public void notifyDataSetChanged(ArrayList<LessonBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lesson, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.pricetext = (TextView) convertView.findViewById(R.id.pricetext);
            holder.destext = (TextView) convertView.findViewById(R.id.destext);
            holder.handon = (TextView) convertView.findViewById(R.id.handon);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // These early returns hand back the row untouched when there is no data, when the position
        // is past the end, or when the lesson lacks a usable title.
        if (beans == null) {
            return convertView;
        }

        if (position >= beans.size()) {
            return convertView;
        }
        final LessonBean lesson = beans.get(position);
        if (lesson == null || !CommonUtils.isAvailable(lesson.getTitle())) {
            return convertView;
        }

        holder.title.setText(lesson.getTitle());
        holder.pricetext.setText(lesson.getDanyuan());
        // A typeid of "0" shows the bili value in the description slot; any other or missing
        // typeid shows desc.
        if (CommonUtils.isAvailable(lesson.getTypeid()) && lesson.getTypeid().equals("0")) {
            holder.destext.setText(lesson.getBili());
        } else {
            holder.destext.setText(lesson.getDesc());
        }
        holder.handon.setVisibility(canEnter ? View.VISIBLE : View.GONE);
        // 进入课堂
        holder.handon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user is looked up at tap time, so the button follows the current login
                // state.
                UserBean bean = UserDAO.getUser(context);
                if (bean == null || !CommonUtils.isAvailable(bean.getUserid())) {
                    LoginActivity.newInstance(context);
                } else {
                    EnterLessonActivity.newInstance(context, spaceid, lesson.getId());
                }
            }
        });

        // 未登录时跳转登录
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user's tap on the row body does nothing; only the enter button opens
                // the lesson.
                UserBean bean = UserDAO.getUser(context);
                if (bean == null || !CommonUtils.isAvailable(bean.getUserid())) {
                    LoginActivity.newInstance(context);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView handon, title, destext, pricetext;
    }

}
