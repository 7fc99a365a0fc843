/*
 * Feeds an AdapterView one row per LessonBean, filling the title and shichang text views of a
 * recycled item_m_lesson row whose views are cached in a ViewHolder; the notifyDataSetChanged
 * overload swaps in a new list and redraws.
 */
package club.elnovia.hxclub.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.homepage.LessonBean;

import java.util.ArrayList;

/**
 * Lists the lessons whose duration can be changed: title and duration per row. Taps are left to
 * the list's item click listener.
 */
public class ManagerLessonAdapter extends BaseAdapter {
	BaseActivity context;
	ArrayList<LessonBean> beans;

	public ManagerLessonAdapter(BaseActivity context, ArrayList<LessonBean> beans){
		this.context = context;
		this.beans = beans;
	}
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return beans != null ? beans.size() : 0;
	}

	public Object getItem(int position) {
		return beans != null ? beans.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged(ArrayList<LessonBean> beans){
		// Keeps the caller's list itself, so later edits to it show up after the next refresh.
		this.beans = beans;
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated without a parent, so the layout_ attributes on the row's root in XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_m_lesson, null);
			ViewHolder holder  = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.shichang = (TextView)convertView.findViewById(R.id.shichang);
			convertView.setTag(holder);
		}
		// A recycled row reuses the holder stored in its tag instead of looking the views up
		// again.
		ViewHolder holder = (ViewHolder)convertView.getTag();
		LessonBean bean = beans.get(position);
		holder.title.setText(bean.getTitle());
		holder.shichang.setText(bean.getShichang());
		return convertView;
	}

	public class ViewHolder{
		public TextView title,shichang;
	}
}
