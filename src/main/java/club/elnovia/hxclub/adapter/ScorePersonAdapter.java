/*
 * Shows a ranked list of people with an avatar, name, location, score and a rank number starting
 * at 1. getView fills a row from a ScorePersonBean only when the bean has a user id, and a click
 * on that row opens the user's MainPageActivity. The constructor casts the given Context to
 * BaseActivity, so any other Context type fails there with a ClassCastException.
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
import club.elnovia.hxclub.bean.gson.homepage.score.ScorePersonBean;
import club.elnovia.hxclub.moudle.person.MainPageActivity;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ScorePersonAdapter extends BaseAdapter{
	public ArrayList<ScorePersonBean> beans;
	public BaseActivity context;
	
	public ScorePersonAdapter(Context context, ArrayList<ScorePersonBean> beans){
		this.context = (BaseActivity) context;
		this.beans = beans;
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
	
	/**
	 * Swaps the list reference and redraws; ranks are recomputed from positions, so the rank shown
	 * follows the new list's order.
	 */
	public void notifyDataSetChanged(ArrayList<ScorePersonBean> beans){
		this.beans = beans;
		super.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scoreperson, null);
			ViewHolder holder = new ViewHolder();
			holder.thumb = (CircleImageView)convertView.findViewById(R.id.thumb);
			holder.title = (TextView)convertView.findViewById(R.id.name);
			holder.city = (TextView)convertView.findViewById(R.id.city);
			holder.score = (TextView)convertView.findViewById(R.id.score);
			holder.index = (TextView)convertView.findViewById(R.id.index);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		final ScorePersonBean bean = beans.get(position);
		if(bean != null && CommonUtils.isAvailable(bean.getUserid())){
			ImageLoaderHelper.showImage(context, bean.getThumb(), holder.thumb);
			holder.title.setText(bean.getXingming());
			// Province and city are joined with no separator between them.
			holder.city.setText(bean.getProvince() + bean.getCity());
			// The score text is set only when a score is present, else cleared.
			if(CommonUtils.isAvailable(bean.getJifen())){
				holder.score.setText("积分：" + bean.getJifen());
			} else {
				holder.score.setText("");
			}
			// The rank comes from the row position, not from the bean: the first row shows "1" and
			// the tenth shows "10".
			holder.index.setText(String.valueOf(position + 1));
			
			// The listener goes on the whole row and is set again on every bind, so a recycled row
			// opens the profile of the user it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainPageActivity.newInstance(context, bean.getUserid());
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Kept in the row's tag so that only newly inflated rows run findViewById.
	 */
	public class ViewHolder{
		public CircleImageView thumb;
		public TextView title, city, score, index;
	}

}
