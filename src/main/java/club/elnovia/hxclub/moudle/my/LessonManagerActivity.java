/*
 * Loads the signed-in user's lesson list from the server and splits it into two parts. The entry
 * whose typeid is "0" goes into three fixed text views, and every other entry goes into the list.
 * The user can change each listed lesson's duration through a picker and edit the one-to-one
 * price. Durations are kept in the times map keyed by row, and the price in the price field, and
 * isNeedCommit records whether either changed. The next button posts the changes through commit()
 * if something differs; otherwise it opens LessonManager2Activity once lesson data has arrived.
 */
package club.elnovia.hxclub.moudle.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.ManagerLessonAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LessonBean;
import club.elnovia.hxclub.bean.gson.homepage.LessonManagerBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.ui.CashierInputFilter;
import club.elnovia.hxclub.ui.NoScrollListView;
import club.elnovia.hxclub.ui.dialog.TimePickDialog;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class LessonManagerActivity extends ImmesionWhiteActivity
{
	TextView mMusstLessonNameView;
	TextView mMustRsScView;
	TextView mMusicPriceView;
	NoScrollListView mLessonListView;
	EditText mOne2OnePriceView;
	/**
	 * Last price from the server or from the last click; the next button compares the edit box
	 * against it to detect a change.
	 */
	String price;
	TextView mNextView;
	LessonManagerActivity mActivity;
	ManagerLessonAdapter mAdapter;
	/**
	 * The lessons whose typeid is not "0", in server order; row i of the list view maps to element
	 * i here and to key i in times.
	 */
	ArrayList<LessonBean> mMoreLesson;
	/**
	 * Duration per row, filled from the server and overwritten by the picker; commit reads only
	 * keys 0, 1 and 2.
	 */
	HashMap<Integer, String> times = new HashMap<>();
	/**
	 * Set by a duration change or by a differing price on click, and never cleared in this class.
	 */
	boolean isNeedCommit = false;
	/**
	 * Last parsed response; the next button treats non-null as "data arrived" when nothing needs
	 * committing.
	 */
	LessonManagerBean mLessonManagerBean;
	
	public static void newInstance(Context context)
	{
		Intent intent = new Intent(context, LessonManagerActivity.class);
		context.startActivity(intent);
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_lessonmanager);
		initView();
		// initView must run first, because the response handler writes to the views and the
		// adapter it creates.
		obtainData();
	}
	
	private void obtainData()
	{
		UserBean user = UserDAO.getUser(mActivity);
		// Without a usable user id, no request is sent and the user is sent to the login screen
		// instead.
		if (user != null && CommonUtils.isAvailable(user.getUserid()))
		{
			String url = "https://dev.lessons.example/json/open/kecheng.php";
			HashMap<String, String> map = new HashMap<>();
			map.put("webid", "12356");
			map.put("port", "android");
			map.put("userid", user.getUserid());
			map.put("authid", user.getAuthid());
			connectNet(url, new OkHttpUtils.CallbackUI()
			{
				@Override public void onFailure(Exception e)
				{
					CommonUtils.toast(mActivity, "获取课程信息失败！");
				}
				
				@Override public void onResponse(String result) throws Exception
				{
					Logger.json(result);
					// Kept even when the status is not "0", so the next button can still move on
					// after such a reply.
					LessonManagerBean bean = new Gson().fromJson(result, LessonManagerBean.class);
					mLessonManagerBean = bean;
					if (bean != null && CommonUtils.isAvailable(bean.getStatus()))
					{
						if (bean.getStatus().equals("0"))
						{
							ArrayList<LessonBean> ls = new ArrayList<>();
							LessonBean mustLesson = null;
							for (int i = 0; i < bean.getList().size(); i++)
							{
								LessonBean lesson = bean.getList().get(i);
								// Only one typeid "0" entry is held as mustLesson; if several
								// appear, the last one wins.
								if (!lesson.getTypeid().equals("0"))
								{
									ls.add(lesson);
									// Keys are the list position minus one, which equals the row
									// index in ls when the typeid "0" entry is first: a four-entry
									// list starting with it gives keys 0, 1, 2 for positions 1, 2,
									// 3, which commit sends as shichang1, shichang2, shichang6.
									times.put(i - 1, lesson.getShichang());
									// The typeid "1" lesson supplies the one-to-one price, which
									// becomes both the baseline for change detection and the edit
									// box text.
									if (lesson.getTypeid().equals("1"))
									{
										price = lesson.getPrice();
										mOne2OnePriceView.setText(price);
									}
								}
								else
									mustLesson = lesson;
							}
							mMoreLesson = ls;
							// Replaces the adapter's data with the filtered list; the adapter
							// started with null data in initView.
							mAdapter.notifyDataSetChanged(ls);
							if (mustLesson != null)
							{
								mMusstLessonNameView.setText("课程名称： " + mustLesson.getTitle());
								mMustRsScView.setText("上课人数： " + mustLesson.getRenshu() + "；" + "单课时长：" + mustLesson.getShichang());
								mMusicPriceView.setText("老张定价：" + mustLesson.getPrice() + "元/人/4节");
							}
						}
						else
							CommonUtils.toast(mActivity, bean.getMsg());
					}
					else
						CommonUtils.toast(mActivity, "获取课程信息失败:status");
					
				}
			}, map, 0);
		}
		else
		{
			LoginActivity.newInstance(mActivity);
			finish();
		}
	}
	
	private void initView()
	{
		mMusstLessonNameView = (TextView) findViewById(R.id.must_lessonname);
		mMustRsScView = (TextView) findViewById(R.id.must_rs_sc);
		mMusicPriceView = (TextView) findViewById(R.id.must_price);
		mLessonListView = (NoScrollListView) findViewById(R.id.lessonlist);
		mLessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l)
			{
				// Ignores taps that arrive before the data loads or that fall past the end of the
				// list.
				if (mMoreLesson != null && i < mMoreLesson.size())
				{
					final LessonBean bean = mMoreLesson.get(i);
					new TimePickDialog(mActivity, new TimePickDialog.OnChooseListener()
					{
						@Override public void onChoose(String time)
						{
							// Choosing the duration already stored is ignored, so it does not
							// force a commit.
							if (!time.equals(times.get(i)))
							{
								isNeedCommit = true;
								times.put(i, time);
								// The bean is updated too, so the row shows the new duration after
								// the refresh.
								mMoreLesson.get(i).setShichang(time);
								mAdapter.notifyDataSetChanged(mMoreLesson);
							}
						}
					}, bean.getShichang(), bean.getTitle()).show();
				}
			}
		});
		mOne2OnePriceView = (EditText) findViewById(R.id.price);
		// CashierInputFilter governs what can be typed into the price box.
		InputFilter[] filter = { new CashierInputFilter() };
		mOne2OnePriceView.setFilters(filter);
		mNextView = (TextView) findViewById(R.id.next);
		mNextView.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				String newPrice = mOne2OnePriceView.getText().toString();
				// A duration change made earlier still forces a commit even if the price text is
				// unchanged.
				isNeedCommit = isNeedCommit || !newPrice.equals(price);
				price = newPrice;
				if (isNeedCommit)
					commit();
				else
				{
					if (mLessonManagerBean != null)
					{
						LessonManager2Activity.newInstance(mActivity);
						finish();
					}
					else
						CommonUtils.toast(mActivity, "课程数据获取失败~请检查网络后重试");
				}
			}
		});
		// Created empty; obtainData fills it once the response arrives.
		mLessonListView.setAdapter(mAdapter = new ManagerLessonAdapter(mActivity, null));
	}
	
	/**
	 * Posts the price and the three durations; on status "0" it moves on to
	 * LessonManager2Activity. A key missing from times is sent as a null value.
	 */
	private void commit()
	{
		UserBean user = UserDAO.getUser(mActivity);
		if (user != null && CommonUtils.isAvailable(user.getUserid()))
		{
			String url = "https://dev.lessons.example/json/open/kecheng_manage.php";
			HashMap<String, String> map = new HashMap<>();
			map.put("webid", "12356");
			map.put("port", "android");
			map.put("userid", user.getUserid());
			map.put("authid", user.getAuthid());
			map.put("price1", price);
			Logger.d("price:" + price);
			// Row indexes 0, 1 and 2 map to the server fields shichang1, shichang2 and shichang6.
			map.put("shichang1", times.get(0));
			map.put("shichang2", times.get(1));
			map.put("shichang6", times.get(2));
			Logger.d("1:" + times.get(0) + ":2:" + times.get(1) + ":3:" + times.get(2));
			connectNet(url, new OkHttpUtils.CallbackUI()
			{
				@Override public void onFailure(Exception e)
				{
					CommonUtils.toast(mActivity, "提交课程信息失败！");
				}
				
				@Override public void onResponse(String result) throws Exception
				{
					ResultBean bean = new Gson().fromJson(result, ResultBean.class);
					// A failure reply without a usable msg shows nothing, and the screen stays
					// open.
					if (bean != null && bean.getStatus().equals("0"))
					{
						LessonManager2Activity.newInstance(mActivity);
						finish();
					}
					else if (bean != null && CommonUtils.isAvailable(bean.getMsg()))
						CommonUtils.toast(mActivity, bean.getMsg());
				}
			}, map, 0);
		}
		else
			finish();
	}
	
}
