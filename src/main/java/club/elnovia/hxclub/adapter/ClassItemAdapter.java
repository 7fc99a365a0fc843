/*
 * Binds a list of ClassItemBean rows, each showing its px value as an index and its title, colored
 * by whether yuedu is "Y". Clicking a row greys its title, reports the position to an optional
 * OnItemClick callback and then opens ContentActivity for the row's catid and id.
 * notifyDataSetChanged swaps in a new list.
 */
package club.elnovia.hxclub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.classinfo.ClassItemBean;
import club.elnovia.hxclub.moudle.classes.ContentActivity;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.util.ArrayList;

public class ClassItemAdapter extends BaseAdapter{

    Context context;
    public ArrayList<ClassItemBean> beans;
    public ClassItemAdapter(Context mContext,ArrayList<ClassItemBean> beans,OnItemClick onItemClick){
        this.context=mContext;
        this.beans=beans;
        this.mOnItemClick=onItemClick;
    }
    public void notifyDataSetChanged(ArrayList<ClassItemBean> beans){
        this.beans=beans;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks getView for no rows of it.
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return beans != null ? beans.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return beans != null ? i : 0;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if(null == view){
            view = LayoutInflater.from(context).inflate(R.layout.item_class,null);
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.index=(TextView) view.findViewById(R.id.index);
            viewHolder.title=(TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);
        }
        // Each row inflated by this adapter was tagged just above, so a row from this adapter
        // carries a ViewHolder tag.
        final ViewHolder  viewHolder=(ViewHolder)view.getTag();
        final ClassItemBean bean=beans.get(i);
        // Rows without an id are cleared and have no click handler.
        if(bean != null && CommonUtils.isAvailable(bean.getId())){
            viewHolder.index.setText(String.valueOf(bean.getPx()));
            viewHolder.title.setText(bean.getTitle());
            // The title is 0xff777777 grey when yuedu is "Y" and 0xffff6666 red otherwise; a click
            // turns it 0xff888888 grey straight away.
            viewHolder.title.setTextColor(bean.getYuedu().equals("Y") ? 0xff777777 : 0xffff6666 );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.title.setTextColor( 0xff888888);
                    // The callback may be null, and it runs before the content screen is started.
                    if(mOnItemClick != null){
                        mOnItemClick.onItemClick(i);
                    }
                    ContentActivity.newInstance(context,bean.getCatid(),bean.getId());
                }
            });
        } else {
            viewHolder.index.setText("");
            viewHolder.title.setText("");
            view.setOnClickListener(null);
        }
        return view;
    }

    public interface OnItemClick{
        void onItemClick(int position);
    }
    OnItemClick mOnItemClick;


    public class ViewHolder{
        public TextView index;
        public TextView title;
    }
}
