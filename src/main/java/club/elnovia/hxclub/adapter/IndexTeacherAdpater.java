/*
 * Binds TeacherBean rows into a list, each showing a name, a sex badge whose background depends on
 * the sex value, vip, hehuoren and hongxian labels, a price range, a rounded thumbnail and a
 * description. Tapping a bound row opens MainPageActivity for the bean's userid. The constructor
 * keeps the given list only when it has items, and notifyDataSetChanged takes whatever list it
 * receives.
 */
package club.elnovia.hxclub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.index.TeacherBean;
import club.elnovia.hxclub.moudle.person.MainPageActivity;
import club.elnovia.hxclub.util.common.BitmapUtil;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.TextUtil;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class IndexTeacherAdpater extends BaseAdapter {

    ArrayList<TeacherBean> beans = new ArrayList<>();
    BaseActivity mContext;

    public IndexTeacherAdpater(Context mContext, ArrayList<TeacherBean> beans) {
        // This cast needs the context to be a BaseActivity. The same object inflates rows, loads
        // thumbnails and starts MainPageActivity.
        this.mContext = (BaseActivity) mContext;
        // A null or empty list leaves the empty list created with the field, so the adapter shows
        // no rows.
        if(beans != null && beans.size() > 0){
            this.beans = beans;
        }
    }

    public void notifyDataSetChanged(ArrayList<TeacherBean> beans){
        this.beans = beans;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == beans ? -1 : beans.size();
    }

    @Override
    public Object getItem(int i) {
        return null == beans ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_teacher,null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView)view.findViewById(R.id.name);
            viewHolder.sex = (TextView)view.findViewById(R.id.sex);
            viewHolder.vip = (TextView)view.findViewById(R.id.vip);
            viewHolder.he = (TextView)view.findViewById(R.id.he);
            viewHolder.hx = (TextView)view.findViewById(R.id.hx);
            viewHolder.price = (TextView)view.findViewById(R.id.price);
            viewHolder.thumb = (SelectableRoundedImageView)view.findViewById(R.id.thumb);
            viewHolder.des = (TextView)view.findViewById(R.id.des);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        if(null != beans){
            final TeacherBean bean = beans.get(i);
            // Only beans with an available xingming are bound; any other row keeps whatever its
            // inflated or recycled view already shows.
            if(bean != null && CommonUtils.isAvailable(bean.getXingming())){
                viewHolder.name.setText(bean.getXingming());
                // isWoman is true only for an available sex value equal to the literal checked
                // here. Any other value, or a missing one, gets the bg_sex_man background.
                boolean isWoman = CommonUtils.isAvailable(bean.getSex()) && bean.getSex().equals("女");
                viewHolder.sex.setBackgroundResource(isWoman ? R.drawable.bg_sex_woman : R.drawable.bg_sex_man);
                TextUtil.setText(viewHolder.sex,bean.getSex());
                TextUtil.setText(viewHolder.vip,bean.getVip());
                TextUtil.setText(viewHolder.he,bean.getHehuoren());
                TextUtil.setText(viewHolder.hx,bean.getHongxian());
                // A "0" in either bound hides the price. Otherwise it reads min-max followed by a
                // fixed suffix, so minprice "100" and maxprice "300" give "100-300" and then the
                // suffix.
                if(bean.getMinprice().equals("0") || bean.getMaxprice().equals("0")){
                    viewHolder.price.setVisibility(View.GONE);
                }else{
                    // recycled rows may have hidden the price before
                    viewHolder.price.setVisibility(View.VISIBLE);
                    viewHolder.price.setText(bean.getMinprice()+"-"+bean.getMaxprice()+"元");
                }
                BitmapUtil.roundRecImageView(mContext,viewHolder.thumb,bean.getThumb());
                viewHolder.des.setText(bean.getDesc());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainPageActivity.newInstance(mContext,bean.getUserid());
                    }
                });
            }
        }
        return view;
    }

    public class ViewHolder{
        public TextView des;
        public TextView he;
        public TextView hx;
        public TextView name;
        public TextView price;
        public TextView sex;
        public SelectableRoundedImageView thumb;
        public TextView vip;
    }
}
