/*
 * Enrolment screen for a lesson. It reads spaceid and the lesson id from the intent, loads
 * enrolment data from baoming.php, and fills the course, teacher and student texts. It also keeps
 * the level and lesson-count options from that response. The user picks a level and a lesson count
 * in dialogs and picks WeChat or Alipay. Each choice calls checkCommit, which enables the commit
 * button only once all needed values are set. Commit hands the data to PayManager. The outcome
 * comes back as a PAY_SUCCESS or PAY_FAILED broadcast; success sends INFO_MODIFY and closes the
 * screen.
 */
package club.elnovia.hxclub.moudle.person.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.EnterLessonBean;
import club.elnovia.hxclub.bean.gson.homepage.EnterLevelBean;
import club.elnovia.hxclub.bean.gson.homepage.EnterShichangBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.pay.PayManager;
import club.elnovia.hxclub.ui.dialog.LevelPickDialog;
import club.elnovia.hxclub.ui.dialog.ShichangPickDialog;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报名 界面
 *
 */

public class EnterLessonActivity extends ImmesionWhiteActivity {

	private String spaceid;
	private String id;
	
	/**
	 * These are the values taken by the type field and passed to payView.
	 */
	public static final int WX_PAY = 0;
	public static final int ALI_PAY = 1;
	
	private TextView mTitleView;
	private TextView mDesView;
	// 老师
	private TextView mTXingmingView;
	private TextView mTCityView;
	private TextView mTIdeaView;
	// 学生
	private TextView mSXingmingView;
	private TextView mSAgeView;
	private TextView mSPhoneView;
	private TextView mSCityView;
	private TextView mSSexView;
	// 等级 课时 支付方式
	private TextView mLevelView;
	private TextView mShichangView;
	private TextView mWxpayView;
	private TextView mAlipayView;
	
	private TextView mCommitView;
	
	private EnterLessonActivity mActivity;
	
	/**
	 * Both option lists stay null until a successful response, and the pickers do not open before
	 * then.
	 */
	private ArrayList<EnterLevelBean> levels;
	private ArrayList<EnterShichangBean> shichangs;
	
	private String title;
	/**
	 * Kept as the server's string and passed unchanged to PayManager; checkCommit does not require
	 * it.
	 */
	private String price;
	/**
	 * Filled from the chosen EnterShichangBean's num, while levelId comes from the chosen
	 * EnterLevelBean's id.
	 */
	private String keshinum;
	private String levelId;
	// 付款方式：-1 未选择，0 微信，1 支付宝
	private int type = -1;
	
	public static void newInstance(Context context, String spaceid, String id) {
		Intent intent = new Intent(context, EnterLessonActivity.class);
		intent.putExtra("spaceid", spaceid);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_enterlesson);
		
		// initData must run before obtainData, because the request sends spaceid and id.
		initData();
		initView();
		obtainData();
		
		// The pay receiver is registered here and unregistered in onDestroy.
		registePayBroadcast();
	}
	
	private void initData() {
		spaceid = getIntent().getStringExtra("spaceid");
		id = getIntent().getStringExtra("id");
	}
	
	private void obtainData() {
		final String url = "https://api.server.example/json/open/baoming.php";
		UserBean user = UserDAO.getUser(mActivity);
		// Without a stored user it only toasts, and no request is made, so title, levels and
		// shichangs stay null and commit never gets enabled.
		if (user != null && CommonUtils.isAvailable(user.getUserid())) {
			HashMap<String, String> map = new HashMap<>();			
			map.put("webid", "12356");
			map.put("port", "android");
			map.put("userid", user.getUserid());
			map.put("authid", user.getAuthid());
			map.put("spaceid", spaceid);
			map.put("id", id);
			
			connectNet(url, new OkHttpUtils.CallbackUI() {
				
				@Override
				public void onResponse(String result) throws Exception {
					Logger.json(result);
					EnterLessonBean bean = new Gson().fromJson(result, EnterLessonBean.class);
					// Status "0" is success; any other status only toasts the server msg, if there
					// is one, and leaves the views empty.
					if (bean != null && CommonUtils.isAvailable(bean.getStatus()) && bean.getStatus().equals("0")) {
						updateView(bean);
					} else  if (bean != null && CommonUtils.isAvailable(bean.getMsg())){
						CommonUtils.toast(mActivity, bean.getMsg());
					}
				}
				
				@Override
				public void onFailure(Exception e) {
					CommonUtils.toast(mActivity, "获取报名信息失败！");
				}
			}, map, 0);
		} else {
			CommonUtils.toast(mActivity, "登录过期，请退出后重试~");
		}
	}
	
	private void initView() {
		mTitleView = (TextView) findViewById(R.id.title);
		mDesView = (TextView) findViewById(R.id.des);
		
		mTXingmingView = (TextView) findViewById(R.id.tname);
		mTCityView = (TextView) findViewById(R.id.tcity);
		mTIdeaView = (TextView) findViewById(R.id.tidea);
		
		mSXingmingView = (TextView) findViewById(R.id.sname);
		mSAgeView = (TextView) findViewById(R.id.sage);
		mSPhoneView = (TextView) findViewById(R.id.sphone);
		mSCityView = (TextView) findViewById(R.id.scity);
		mSSexView = (TextView) findViewById(R.id.ssex);
		
		mLevelView = (TextView) findViewById(R.id.level);
		mShichangView = (TextView) findViewById(R.id.num);
		mWxpayView = (TextView) findViewById(R.id.wxpay);
		mAlipayView = (TextView) findViewById(R.id.alipay);
		mCommitView = (TextView) findViewById(R.id.commit);
		
		mLevelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Clicks are ignored until a response has supplied a non-empty level list.
				if (levels != null && levels.size() > 0) {
					new LevelPickDialog(mActivity, new LevelPickDialog.OnChooseListener() {

						@Override
						public void onChoose(EnterLevelBean level) {
							mLevelView.setText(level.getName());
							levelId = level.getId();
							checkCommit();
						}
					}, "学筝人古筝水平", mLevelView.getText().toString(), levels).show();
				}
			}
		});
		
		mShichangView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				if (shichangs != null && shichangs.size() > 0) {
					new ShichangPickDialog(mActivity, new ShichangPickDialog.OnChooseListener() {
						
						@Override
						public void onChoose(EnterShichangBean shichang) {
							mShichangView.setText(shichang.getName());
							keshinum = shichang.getNum();
							checkCommit();
						}
					}, "课时数量", mShichangView.getText().toString(), shichangs).show();
				}
			}
		});
		
		mWxpayView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				payView(WX_PAY);
			}
		});
		
		mAlipayView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				payView(ALI_PAY);
			}
		});
		
		mCommitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Nothing happens while type is still -1; a null second argument, "baoming" and
				// "show_id" are passed to either pay method.
				if (type == ALI_PAY) {
					PayManager.alipay(mActivity, null, "baoming", spaceid, title, price, keshinum, levelId, "show_id");
				} else if (type == WX_PAY) {
					PayManager.wxpay(mActivity, null, "baoming", spaceid, title, price, keshinum, levelId, "show_id");
				}
			}
		});
	}

	private void updateView(EnterLessonBean bean) {
		if (bean.getKecheng() != null) {
			title = bean.getKecheng().getTitle();
			price = bean.getKecheng().getPrice();
			mTitleView.setText(title);
			mDesView.setText("说明：" + bean.getKecheng().getDesc());
			
			// Re-checked here because title has just become available, and a level, lesson count
			// and payment type may already be chosen.
			checkCommit();
		}
		if (bean.getLaoshi() != null) {
			mTXingmingView.setText("姓名：" + bean.getLaoshi().getXingming());
			mTCityView.setText("地区：" + bean.getLaoshi().getProvince() + bean.getLaoshi().getCity());
			mTIdeaView.setText("教学理念：" + bean.getLaoshi().getJiaoxuelinian());
		}
		if (bean.getXuesheng() != null) {
			mSXingmingView.setText("姓名：" + bean.getXuesheng().getXingming());
			mSAgeView.setText("年龄：" + bean.getXuesheng().getAge());
			mSPhoneView.setText("手机号：" + bean.getXuesheng().getMobile());
			mSCityView.setText("地区：" + bean.getXuesheng().getProvince() + bean.getXuesheng().getCity());
			mSSexView.setText("性别：" + bean.getXuesheng().getSex());
		}
		// Assigned even when the response omits them; a null list keeps the matching picker
		// closed.
		levels = bean.getLevel();
		shichangs = bean.getShichang();
	}
	
	/**
	 * The parameter shadows the field, so this.type stores the choice. For example,
	 * payView(ALI_PAY) gives Alipay the bg_r_stro background and 0xFFFF6666 text, and WeChat gets
	 * the gray stroke with 0xFF999999.
	 */
	private void payView(int type) {
		this.type = type;
		mWxpayView.setBackgroundResource(type == WX_PAY ? R.drawable.bg_r_stro : R.drawable.bg_gray_stroke);
		mWxpayView.setTextColor(type == WX_PAY?0xFFFF6666:0xFF999999);
		mAlipayView.setBackgroundResource(type == ALI_PAY ? R.drawable.bg_r_stro : R.drawable.bg_gray_stroke);
		mAlipayView.setTextColor(type == ALI_PAY?0xFFFF6666:0xFF999999);
		
		checkCommit();
	}
	
	private void checkCommit() {
		// Commit needs a payment type, a course title, a level id and a lesson count. For example,
		// with the title loaded, a level picked and type 0 but no lesson count chosen, the button
		// stays disabled.
		if (type == -1 || !CommonUtils.isAvailable(title) || !CommonUtils.isAvailable(levelId) || !CommonUtils.isAvailable(keshinum)) {
			mCommitView.setEnabled(false);
		} else {
			mCommitView.setEnabled(true);
		}
	}
	
	private void registePayBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("PAY_SUCCESS");
		filter.addAction("PAY_FAILED");
		registerReceiver(receiver, filter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Loading is hidden and any msg extra is toasted for both actions; PAY_FAILED gets no
			// other handling.
			hideLoadding();
			String msg = intent.getStringExtra("msg");
			if (CommonUtils.isAvailable(msg)) {
				CommonUtils.toast(mActivity, msg);
			}
			switch (intent.getAction()) {
			case "PAY_SUCCESS":
				CommonUtils.toast(mActivity, "报名成功：注意查收短信~");
				// INFO_MODIFY is one of the actions MainPageActivity forwards to its fragment, so
				// an open space page refreshes after enrolment.
				Intent intentp = new Intent("INFO_MODIFY");
				mActivity.sendBroadcast(intentp);
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration in onCreate.
		unregisterReceiver(receiver);
	}
}
