/*
 * Lists lessons with a title, a price line and an on/off switch, and saves each switch change to
 * the server. getView fills a row from a LessonBean and attaches a click listener that passes the
 * switch's state to commit. commit posts that state through the hosting BaseActivity's connectNet,
 * together with the stored user's ids and the lesson's typeid. The switch stays disabled while a
 * request is pending and is flipped back when no user is stored or the request fails. A save
 * answered with status "0" sends the "INFO_MODIFY" broadcast.
 */
package club.elnovia.hxclub.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LessonBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerLesson2Adapter extends BaseAdapter {
	BaseActivity context;
	ArrayList<LessonBean> beans;
	
	public ManagerLesson2Adapter(BaseActivity context, ArrayList<LessonBean> beans){
		this.context = context;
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
	 * Replaces the list reference before redrawing; a null list makes getCount return 0 and leaves
	 * the list empty.
	 */
	public void notifyDataSetChanged(ArrayList<LessonBean> beans){
		this.beans = beans;
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Views are inflated only when no recycled row is offered; the ViewHolder kept in the
			// tag lets later binds skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_m_lesson2, null);
			ViewHolder holder  = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.price_des = (TextView)convertView.findViewById(R.id.price_des);
			holder.button = (SwitchButton)convertView.findViewById(R.id.button);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		final LessonBean bean = beans.get(position);
		if(bean != null && CommonUtils.isAvailable(bean.getId())){
			holder.title.setText(bean.getTitle());
			String txt = "";
			// Lessons with typeid "0" are priced per person for 4 sessions, and their switch is
			// disabled; the others' switch is enabled.
			if(bean.getTypeid().equals("0")){
				txt = bean.getPrice() + "元/人/4节，";
				holder.button.setEnabled(false);
			} else {
				txt = bean.getPrice() + "元/节，";
				holder.button.setEnabled(true);
			}
			holder.price_des.setText(txt + bean.getDesc());
			// The switch shows on only when status equals "on" exactly; any other value, such as
			// "off", shows it off.
			holder.button.setChecked(bean.getStatus().equals("on"));
			final ViewHolder finalHolder = holder;
			// The listener is set again on every bind because rows are recycled; the bean captured
			// here belongs to this position, so a reused row submits the lesson it now shows.
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean checked = finalHolder.button.isChecked();
					commit(finalHolder.button, checked, bean);
				}
			});
		}
		return convertView;
	}
	
	public class ViewHolder{
		public TextView title,price_des;
		public SwitchButton button;
	}
	
	/**
	 * Disabling the switch first keeps further taps from starting a second request until a
	 * callback re-enables it.
	 */
	private void commit(final SwitchButton button, final boolean checked, LessonBean bean){
		button.setEnabled(false);
		UserBean mUserBean = UserDAO.getUser(context);
		// Without a stored user or user id nothing is sent, and the switch is set back to its
		// previous state, undoing the tap.
		if(mUserBean == null || !CommonUtils.isAvailable(mUserBean.getUserid())){
			button.setEnabled(true);
			button.setChecked(!checked);
			return;
		}
		String location = "https://app.example/json/open/kecheng_save.php";

		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("webid", "12356");
		mHashMap.put("port", "android");
		mHashMap.put("userid", mUserBean.getUserid());
		mHashMap.put("authid", mUserBean.getAuthid());
		mHashMap.put("typeid", bean.getTypeid());
		// The state read at click time becomes the requested status: checked true sends "on",
		// false sends "off".
		mHashMap.put("status", checked ? "on" : "off");
		context.connectNet(location, new OkHttpUtils.CallbackUI() {
			@Override
			public void onFailure(Exception e) {
				button.setEnabled(true);
				button.setChecked(!checked);
				CommonUtils.toast(context, "提交课程信息失败！");
			}

			@Override
			public void onResponse(String result) throws Exception {
				button.setEnabled(true);
				Gson mGson = new Gson();
				ResultBean mResultBean = mGson.fromJson(result, ResultBean.class);
				// Status "0" counts as success and triggers the broadcast. Otherwise, when the
				// result carries a message, the switch is reverted and the message is shown.
				if(mResultBean != null && mResultBean.getStatus().equals("0")){
					Intent in = new Intent("INFO_MODIFY");
					context.sendBroadcast(in);
				} else {
					if(mResultBean != null && CommonUtils.isAvailable(mResultBean.getMsg())){
						button.setChecked(checked ? false : true);
						CommonUtils.toast(context, mResultBean.getMsg());
					}
				}
			}
		}, mHashMap, 0);
	}
}
