/*
 * Lists price options as tappable text items and highlights the one whose price equals the
 * selected price string. getView sets each item's name and calls changeShow to choose either the
 * highlight style or the neutral background and text color. A tap only reports the position to the
 * OnItemClick listener. The selection changes when the caller passes a new list and price to
 * notifyDataSetChanged(ArrayList, String).
 */
package club.elnovia.hxclub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.classinfo.PriceBean;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.util.ArrayList;

public class PriceAdapter extends BaseAdapter {
	Context context;
	ArrayList<PriceBean> beans;
	OnItemClick mOnItemClick;
	String price;
	
	public PriceAdapter(Context context, ArrayList<PriceBean> beans, String price, OnItemClick mOnItemClick){
		this.price = price;
		this.context = context;
		this.beans = beans;
		this.mOnItemClick = mOnItemClick;
	}
	
	/**
	 * Both the list and the selected price are replaced before redrawing, so the highlight follows
	 * the new price.
	 */
	public void notifyDataSetChanged(ArrayList<PriceBean> beans, String price){
		this.price = price;
		this.beans = beans;
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return beans != null ? beans.size() : 0;
	}

	public Object getItem(int position) {
		return beans != null ? beans.get(position) : null;
	}

	public long getItemId(int position) {
		return beans != null ? position : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_price, null);
			ViewHolder holder = new ViewHolder();
			holder.price = (TextView)convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		PriceBean bean = beans.get(position);
		if(bean != null && CommonUtils.isAvailable(bean.getPrice())){
			holder.price.setText(bean.getName());
			changeShow(holder.price, bean.getPrice());
			holder.price.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener receives only the position and has to look up the bean itself,
					// for example through getItem.
					mOnItemClick.onItemClick(position);
				}
			});
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView price;
	}
	
	/**
	 * Matching is an exact string comparison: "100" matches "100" but not "100.00", so the
	 * selected price must be written the same way as the item prices.
	 */
	private void changeShow(TextView view, String price){
		boolean check = false;
		if(price.equals(this.price)){
			check = true;
		}
		view.setBackgroundResource(check ? R.drawable.bg_r_stro : R.drawable.bg_gray_stroke);
		view.setTextColor(check ? 0xFFFF6666 : 0xFF999999);
	}
	
	public interface OnItemClick{
		void onItemClick(int pos);
	}

}
