/*
 * Shows and edits the signed-in user's profile. onCreate loads the stored user, requests the
 * profile from the server and fills each row. Each row then opens a text editor, a chooser dialog
 * or the camera and crop flow. Text results come back through onActivityResult and dialog choices
 * through callbacks, and both end in a modify method that posts one field. On status "0" that
 * method updates the row and the cached userInfo, then broadcasts INFO_MODIFY, which this
 * activity's own receiver answers by fetching the whole profile again.
 */
package club.elnovia.hxclub.moudle.my;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.UserInfoBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.upload.ImageUploader;
import club.elnovia.hxclub.sp.PcaSP;
import club.elnovia.hxclub.ui.dialog.CameraDialog;
import club.elnovia.hxclub.ui.dialog.IdentityDialog;
import club.elnovia.hxclub.ui.dialog.PickDialog;
import club.elnovia.hxclub.ui.dialog.SexDialog;
import club.elnovia.hxclub.util.common.BitmapUtil;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.DeviceUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

public class AccountSettingActivity extends ImmesionWhiteActivity {
	/**
	 * Set to this in onCreate before anything else, so the anonymous listeners and network
	 * callbacks can pass it as the Context.
	 */
	AccountSettingActivity activity;
	/**
	 * Broadcast action sent by infoModify and matched by the receiver registered in
	 * registeBroadReceiver; being public, other classes can listen for the same action.
	 */
	public static final String INFO_MODIFY = "INFO_MODIFY";
	/**
	 * Request code passed to requestPermissions in pickIMG and matched in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_CODE_ASK_CAMERA = 902;
	CircleImageView mThumbView;
	TextView mNameView;
	TextView mSexView;
	TextView mIdentityView;
	TextView mAreaView;
	TextView mDoorplatView;
	TextView mCodeView;
	TextView mPhoneView;
	TextView mSchoolView;
	TextView mStudyageView;
	TextView mTeacherView;
	TextView mLearnView;
	TextView mIdeaView;
	View mNameLayout;
	View mSexLayout;
	View mIdentityLayout;
	View mAreaLayout;
	View mDoorplatLayout;
	View mCodeLayout;
	View mPhoneLayout;
	View mTeachCanSeeLayout;
	View mschoolLayout;
	View mStudyageLayout;
	View mTeacherLayout;
	View mLearnLayout;
	View mIdeaLayout;
	View mExitView;
	// 用户信息（资料取到之前为空白）
	UserInfoBean userInfo = new UserInfoBean();
//  判断是否已填邀请码
	boolean isHascode = false;

	/**
	 * Plain start with no extras; everything shown is loaded from UserDAO and the server inside
	 * onCreate.
	 */
	public static void newInstance(Context context) {
		Intent intent = new Intent(context, AccountSettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// The layout must be set before initView looks up views by id, or every findViewById
		// returns null.
		setContentView(R.layout.activity_mysetting);
		// The profile request starts before the views are bound; updateView writes into fields set
		// by initView, so the response callback must not run before initView returns.
		obtainData();
		initView();
		// Registered here and unregistered in onDestroy, so reloads triggered by INFO_MODIFY only
		// happen while the activity exists.
		registeBroadReceiver();
	}

	/**
	 * 获得用户信息
	 */
	private void obtainData() {
		// With no stored user, or a user whose id is not available, nothing is requested and every
		// row keeps its layout text.
		UserBean user = UserDAO.getUser(activity);
		if (user != null && CommonUtils.isAvailable(user.getUserid())) {
			// Current time in whole seconds, for example 123456789 ms gives timeid 123456, and it
			// is sent as its own parameter.
			String timeid = String.valueOf(System.currentTimeMillis() / 1000);
			// 两次MD5生成校验码
			String md5 = CommonUtils.getMD5("YOUR_SYSCODE_SALT" + timeid);
			// The first MD5 covers the fixed salt plus timeid, and its hex result is hashed again
			// with authid, so the code changes every second. Edit requests use getSyscode instead,
			// which leaves timeid out.
			String syscode = CommonUtils.getMD5(md5 + user.getAuthid());
			String url = "https://api.example/json/open/ziliao.php";
			// 参数
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("webid", "12356");
			params.put("port", "android");
			params.put("userid", user.getUserid());
			params.put("authid", user.getAuthid());
			params.put("timeid", timeid);
			params.put("syscode", syscode);
			// 发送请求
			connectNet(url, new OkHttpUtils.CallbackUI() {
				@Override
				public void onFailure(Exception e) {
					CommonUtils.toast(activity, "获取个人资料失败");
				}
				@Override
				public void onResponse(String result) throws Exception {
					// Raw response goes to the JSON logger before parsing.
					Logger.json(result);
					 Gson gson = new Gson();
					 //gson解析json
					 userInfo = gson.fromJson(result, UserInfoBean.class);
					if(userInfo!=null){
						// Here status is compared as an int 0, while the edit responses parsed
						// into ResultBean compare status as the string "0".
						if (userInfo.getStatus() == 0) {
							updateView();
						} else {
							CommonUtils.toast(activity, userInfo.getMsg());
						}
					}
				}
			}, params, 0);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Binds the value views first and the clickable row containers second; the row listeners
		// below read userInfo at click time, not at bind time.
		mThumbView = (CircleImageView) findViewById(R.id.thumb);
		mNameView = (TextView) findViewById(R.id.name);
		mSexView = (TextView) findViewById(R.id.sex);
		mIdentityView = (TextView) findViewById(R.id.identity);
		mAreaView = (TextView) findViewById(R.id.area);
		mDoorplatView = (TextView) findViewById(R.id.doorplat);
		mCodeView = (TextView) findViewById(R.id.code);
		mPhoneView = (TextView) findViewById(R.id.phone);
		mSchoolView = (TextView) findViewById(R.id.school);
		mStudyageView = (TextView) findViewById(R.id.studyage);
		mTeacherView = (TextView) findViewById(R.id.teacher);
		mLearnView = (TextView) findViewById(R.id.learn);
		mIdeaView = (TextView) findViewById(R.id.idea);
		// 点击的layout点击控件
		mNameLayout = findViewById(R.id.namelayout);
		mSexLayout = findViewById(R.id.sexlayout);
		mIdentityLayout = findViewById(R.id.identitylayout);
		mAreaLayout = findViewById(R.id.arealayout);
		mDoorplatLayout = findViewById(R.id.doorplatlayout);
		mCodeLayout = findViewById(R.id.codelayout);
		mPhoneLayout = findViewById(R.id.phonelayout);
		mTeachCanSeeLayout = findViewById(R.id.teachcanseelayout);
		mschoolLayout = findViewById(R.id.schoollayout);
		mStudyageLayout = findViewById(R.id.studyagelayout);
		mTeacherLayout = findViewById(R.id.teacherlayout);
		mLearnLayout = findViewById(R.id.learnlayout);
		mIdeaLayout = findViewById(R.id.idealayout);
		mExitView = findViewById(R.id.exit);
		
		/**
		 * 修改照片
		 */
		mThumbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickIMG();
			}
		});
		/**
		 * 修改姓名
		 */
		mNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current value so the editor can start from it; the request code
				// MODIFY_NAME routes the result to modifyName in onActivityResult.
				ModifyTextActivity.newInstance(activity,
						ModifyTextActivity.MODIFY_NAME, "姓名",
						userInfo.getXingming());
			}
		});
		/**
		 * 修改性别
		 */
		mSexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog选择
				pickSex();
			}
		});
		/**
		 * 修改身份
		 */
		mIdentityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chosen identity comes back through the dialog callback to modifyIdentity
				// rather than through onActivityResult.
				pickIndentity();
			}
		});
		/**
		 * 修改地区
		 */
		mAreaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Area is chosen as a province, city and area triple from PickDialog and saved by
				// modifyPca.
				pickPCA();
			}
		});
		/**
		 * 修改门牌号
		 */
		mDoorplatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Door number is stored on the server under the "address" field, see modifyDoor.
				ModifyTextActivity.newInstance(activity,
						ModifyTextActivity.MODIFY_DOOR, "门牌", userInfo.getAddress());
			}
		});
		/**
		 * 修改邀请码
		 */
		mCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isHascode is set only in updateView when the server returns a y_code. A code
				// entered here is therefore blocked on later clicks only after the INFO_MODIFY
				// reload has run.
				if (isHascode) {
					CommonUtils.toast(activity, "您已填有邀请码~");
				} else {
					ModifyTextActivity.newInstance(activity,
							ModifyTextActivity.MODIFY_YCODE, "邀请码", userInfo.getY_code());
				}
			}
		});
		/**
		 * 修改手机号码
		 */
		mPhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone has no case in onActivityResult; the number shown here changes only when
				// updateView runs again.
				ModifyMobileActivity.newInstance(activity);
			}
		});
		/**
		 * 修改毕业院校
		 */
		mschoolLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the following text rows uses its own ModifyTextActivity request code,
				// and the matching case in onActivityResult calls one modify method per code.
				ModifyTextActivity.newInstance(activity,
						ModifyTextActivity.MODIFY_SCHOOL, "毕业院校", userInfo.getBiyeyuanxiao());
			}
		});
		/**
		 * 修改开始学筝年龄
		 */
		mStudyageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyTextActivity.newInstance(activity,ModifyTextActivity.MODIFY_AGE, "几岁开始学筝", userInfo.getKaishixizheng());
			}
		});
		/**
		 * 修改启蒙老师
		 */
		mTeacherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyTextActivity.newInstance(activity,ModifyTextActivity.MODIFY_TEACHER, "启蒙老师", userInfo.getQimenglaoshi());
			}
		});
		/**
		 * 修改师从
		 */
		mLearnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyTextActivity.newInstance(activity,ModifyTextActivity.MODIFY_LEARN, "师从",userInfo.getShicong());
			}
		});
		/**
		 * 修改教学理念
		 */
		mIdeaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyTextActivity.newInstance(activity,ModifyTextActivity.MODIFY_IDEA, "教学理念", userInfo.getJiaoxuelinian());
			}
		});
		/**
		 * 退出登录
		 */
		mExitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored user through UserDAO before closing, so later calls to
				// UserDAO.getUser on other screens see the signed-out state.
				UserDAO.exitUser(activity);
				finish();
			}
		});
	}
	/**
	 * 更新视图
	 */
	private void updateView(){
		// Each text row is written only when its value is available, so an empty server field
		// leaves the row's previous text in place instead of clearing it.
		if (userInfo != null) {
			// Loads the avatar URL into the circle view, with default_avatar as the placeholder.
			ImageLoaderHelper.showImage(activity,userInfo.getThumb(), mThumbView,R.drawable.default_avatar, null);
			if (CommonUtils.isAvailable(userInfo.getXingming()))
				mNameView.setText(userInfo.getXingming());
			if (CommonUtils.isAvailable(userInfo.getSex()))
				mSexView.setText(userInfo.getSex());
			if (CommonUtils.isAvailable(userInfo.getShenfen())) {
				mIdentityView.setText(userInfo.getShenfen());
				// The teacher-only block is shown only when the identity equals the teacher string
				// resource. If identity is not available this line is skipped and the visibility
				// stays as it was.
				mTeachCanSeeLayout.setVisibility(userInfo.getShenfen().equals(getString(R.string.teacher))?View.VISIBLE:View.GONE);
			}
			// The area row is written when at least one of the three parts is available.
			if (CommonUtils.isAvailable(userInfo.getProvince())
					|| CommonUtils.isAvailable(userInfo.getCity())
					|| CommonUtils.isAvailable(userInfo.getArea())) {
				// The three parts are joined with no separator, the same way modifyPca writes them
				// after a successful edit.
				mAreaView.setText(userInfo.getProvince()+ userInfo.getCity()+ userInfo.getArea());
				 PcaSP pcaSP = new PcaSP(activity);
				 // Stores the triple through PcaSP each time the profile loads.
				 pcaSP.setPCA(userInfo.getProvince(), userInfo.getCity(), userInfo.getArea());
			}
			if (CommonUtils.isAvailable(userInfo.getAddress()))
				mDoorplatView.setText(userInfo.getAddress());
			if (CommonUtils.isAvailable(userInfo.getY_code())) {
				mCodeView.setText(userInfo.getY_code());
				// Once any invite code has been returned, the code row refuses further edits.
				isHascode = true;
			}
			if (CommonUtils.isAvailable(userInfo.getMobile()))
				mPhoneView.setText(userInfo.getMobile());
			if (CommonUtils.isAvailable(userInfo.getBiyeyuanxiao()))
				mSchoolView.setText(userInfo.getBiyeyuanxiao());
			if (CommonUtils.isAvailable(userInfo.getKaishixizheng()))
				mStudyageView.setText(userInfo.getKaishixizheng());
			if (CommonUtils.isAvailable(userInfo.getQimenglaoshi()))
				mTeacherView.setText(userInfo.getQimenglaoshi());
			if (CommonUtils.isAvailable(userInfo.getShicong()))
				mLearnView.setText(userInfo.getShicong());
			if (CommonUtils.isAvailable(userInfo.getJiaoxuelinian()))
				mIdeaView.setText(userInfo.getJiaoxuelinian());
		}
	}

	/**
	 * 选择地区
	 */
	private void pickPCA() {
		// The listener forwards the three chosen strings unchanged; modifyPca decides whether
		// anything actually changed.
		PickDialog mPickDialog = new PickDialog(this,new PickDialog.OnChooseListener() {
			@Override
			public void onChoose(String province, String city,String area) {
				modifyPca(province, city, area);
			}
		});
		mPickDialog.show();
	}
	/**
	 * 选择身份
	 */
	private void pickIndentity(){
		// The current identity is handed to the dialog, and the callback string goes to
		// modifyIdentity, which ignores empty or unchanged values.
		IdentityDialog mIdentityDialog = new IdentityDialog(this,userInfo.getShenfen(),new IdentityDialog.DialogCallBackListener(){
			@Override
			public void callBack(String msg) {
				modifyIdentity(msg);
			}});
		mIdentityDialog.show();
	}
	/**
	 * 选择性别
	 */
	private void pickSex() {
		// Same pattern as identity: the current sex goes in and the callback result goes to
		// modifySEX.
		SexDialog mSexDialog = new SexDialog(this,userInfo.getSex(),new SexDialog.DialogCallBackListener() {
			@Override
			public void callBack(String msg) {
				modifySEX(msg);
			}
		});
		mSexDialog.show();
	}
	/**
	 * 选择头像
	 */
	private void pickIMG() {
		// Runtime permission checks apply only from Android M (API 23); below that the camera
		// permission is granted at install time and the dialog opens directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查是否获取该权限
			int checkCAMERAPermission = ContextCompat.checkSelfPermission(
					this, Manifest.permission.CAMERA);
			if (checkCAMERAPermission != PackageManager.PERMISSION_GRANTED) {
				// Returns without showing the dialog; if the user grants the request,
				// onRequestPermissionsResult opens it.
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA },
						REQUEST_CODE_ASK_CAMERA);
				return;
			}
			new CameraDialog(activity).show();
		} else {
			new CameraDialog(activity).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		// 申请相机权限
		case REQUEST_CODE_ASK_CAMERA:
			// grantResults is empty when the request is cancelled, so the length check comes
			// before reading index 0.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new CameraDialog(activity).show();
			} else {
				CommonUtils.toast(this, getString(R.string.permission_refused));
			}
			break;
			
		default:
			// Any other request code is passed to the superclass unchanged.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * 设置回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled editor, camera or crop changes nothing; every
		// text editor returns its value in the "info" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ModifyTextActivity.MODIFY_NAME:// 姓名
				String name = data.getStringExtra("info");
				modifyName(name);
				break;
			case ModifyTextActivity.MODIFY_DOOR:// 门牌
				String door = data.getStringExtra("info");
				modifyDoor(door);
				break;
			case ModifyTextActivity.MODIFY_YCODE:// 邀请码
				String code = data.getStringExtra("info");
				modifyCode(code);
				break;
			case ModifyTextActivity.MODIFY_SCHOOL:// 毕业院校
				String school = data.getStringExtra("info");
				modifySchool(school);
				break;
			case ModifyTextActivity.MODIFY_AGE:// 几岁开始学筝
				String age = data.getStringExtra("info");
				modifyAge(age);
				break;
			case ModifyTextActivity.MODIFY_TEACHER:// 启蒙老师
				String teacher = data.getStringExtra("info");
				modifyTeacher(teacher);
				break;
			case ModifyTextActivity.MODIFY_LEARN:// 师从教师
				String learn = data.getStringExtra("info");
				modifyLearn(learn);
				break;
			case ModifyTextActivity.MODIFY_IDEA:// 教学理念
				String idea = data.getStringExtra("info");
				modifyIdea(idea);
				break;
			case CameraDialog.CAMERA:// 头像-拍照
				// After a capture, the photo is read from camera.jpg in the external storage root.
				File file = new File(Environment.getExternalStorageDirectory(),
						"camera.jpg");
				// Starts a 180 by 180 crop that writes back to the same file. The return skips
				// super.onActivityResult for this case, and the CROP case finishes the flow.
				cropImageUri(Uri.fromFile(file), 180, 180);
				return;
			case CameraDialog.ALBUM:// 头像-相册
				try {
					// The album result is taken as a Bitmap in the "data" extra; any exception,
					// such as missing extras, ends in the selection-error toast.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					modifyThumb(bitmap);
				} catch (Exception e) {
					CommonUtils.toast(activity, "图片选择异常！！");
				}
				break;
			case CameraDialog.CROP:// 头像修改
				// 从剪切图片返回的数据
				Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(
						AccountSettingActivity.this, Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "camera.jpg")));
				modifyThumb(bitmap);
				break;
			}
		}
		// Reached for every request code except CAMERA, which returns early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared edit pattern used by every text field: skip when the value is empty or equals the
	 * cached one, reload the stored user, and post type plus content. On status "0" the method
	 * updates the row and cache and broadcasts INFO_MODIFY. With no usable stored user it shows
	 * no_user and closes the screen.
	 */
	private void modifyIdea(String idea) {
		if (CommonUtils.isAvailable(idea) && !idea.equals(userInfo.getJiaoxuelinian())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				// Edit requests send getSyscode(authid) and no timeid, unlike the profile fetch in
				// obtainData.
				params.put("syscode", getSyscode(user.getAuthid()));
				// The type value names the server field, "jiaoxuelinian" here, and content carries
				// the new text.
				params.put("type", "jiaoxuelinian");
				params.put("content", idea);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "教学理念修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								// The view and cache are updated from the local value, then
								// infoModify makes the receiver fetch the full profile again.
								mIdeaView.setText(idea);
								userInfo.setJiaoxuelinian(idea);
								infoModify();
							}
							// The server message is shown whether or not the status was "0".
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Same flow as modifyIdea, writing the server field "shicong" and the mLearnView row.
	 */
	private void modifyLearn(String learn) {
		if (CommonUtils.isAvailable(learn) && !learn.equals(userInfo.getShicong())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "shicong");
				params.put("content", learn);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "师从修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mLearnView.setText(learn);
								userInfo.setShicong(learn);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Same flow as modifyIdea, writing the server field "qimenglaoshi" and the mTeacherView row.
	 */
	private void modifyTeacher(String teacher) {
		if (CommonUtils.isAvailable(teacher) && !teacher.equals(userInfo.getQimenglaoshi())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "qimenglaoshi");
				params.put("content", teacher);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "启蒙老师修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mTeacherView.setText(teacher);
								userInfo.setQimenglaoshi(teacher);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Same flow as modifyIdea for "kaishixizheng"; the age is sent exactly as typed, with no
	 * numeric check here.
	 */
	private void modifyAge(String age) {
		if (CommonUtils.isAvailable(age) && !age.equals(userInfo.getKaishixizheng())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "kaishixizheng");
				params.put("content", age);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "几岁开始学筝修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mStudyageView.setText(age);
								userInfo.setKaishixizheng(age);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Same flow as modifyIdea for "biyeyuanxiao", updating the school row.
	 */
	private void modifySchool(String school) {
		if (CommonUtils.isAvailable(school) && !school.equals(userInfo.getBiyeyuanxiao())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "biyeyuanxiao");
				params.put("content", school);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "毕业院校修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mSchoolView.setText(school);
								userInfo.setBiyeyuanxiao(school);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Invite codes go to a different endpoint than the other edits. The request has no syscode and
	 * no type, and adds a device id from DeviceUtils as macid.
	 */
	private void modifyCode(final String code) {
		if (CommonUtils.isAvailable(code) && !code.equals(userInfo.getY_code())) {
			// Logs the code before the user check, so it is logged even if no request is sent.
			Logger.d("code:" + code);
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/yaoqing.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("y_code", code);
				params.put("macid", DeviceUtils.getUniqueId(activity));
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "填写邀请码失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Logger.json(result);
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							// isHascode is not set here; the reload triggered by infoModify
							// reaches updateView, which sets it once the server returns the code.
							if (r.getStatus().equals("0")) {
								mCodeView.setText(code);
								userInfo.setY_code(code);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Same flow as modifyIdea for the server field "address", shown in the door-number row.
	 */
	private void modifyDoor(String door) {
		if (CommonUtils.isAvailable(door) && !door.equals(userInfo.getAddress())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "address");
				params.put("content", door);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "门牌号修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mDoorplatView.setText(door);
								userInfo.setAddress(door);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Uploads the bitmap under the field name "thumb"; ImageUploader reports the outcome through
	 * the callback, not a return value.
	 */
	private void modifyThumb(final Bitmap bitmap) {
		ImageUploader.Callback callback = new ImageUploader.Callback() {
			@Override
			public void onSuccess() {
				// 修改本地图像
				hideLoadding();
				// Shows the local bitmap right away instead of waiting for the reload triggered by
				// infoModify to fetch the new image URL.
				mThumbView.setImageBitmap(bitmap);
				infoModify();
			}

			@Override
			public void onFailure() {
				CommonUtils.toast(activity, "头像修改失败");
				// The loading indicator is hidden in both outcomes so it never stays on screen
				// after a failure.
				hideLoadding();
			}
		};
		ImageUploader.upload(activity, "thumb", bitmap, callback);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY) {
		// Uses the system crop action; aspectX and aspectY of 1 force a square, and
		// outputX/outputY set the result size.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true); // 缩放图片
		// Input and output are the same URI, so the crop overwrites camera.jpg in place.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 输出图片的地址
		// With return-data false the crop returns no bitmap in the intent, which is why the CROP
		// case decodes the file.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// The result comes back under CameraDialog.CROP.
		startActivityForResult(intent, CameraDialog.CROP);
	}

	/**
	 * 修改身份
	 */
	private void modifyIdentity(final String identity) {
		// Same flow as modifyIdea for "shenfen". The teacher-only block is not toggled here; that
		// happens when the INFO_MODIFY reload runs updateView.
		if (CommonUtils.isAvailable(identity)&& !identity.equals(userInfo.getShenfen())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "shenfen");
				params.put("content", identity);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "身份修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mIdentityView.setText(identity);
								userInfo.setShenfen(identity);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * 修改地区
	 */
	private void modifyPca(final String province, final String city,
			final String area) {
		// True when any one part is available and differs from the cache; for example an unchanged
		// province with a new city still sends the request.
		if ((CommonUtils.isAvailable(province) && !province.equals(userInfo.getProvince())
				||CommonUtils.isAvailable(city) && !city.equals(userInfo.getCity()) 
				||CommonUtils.isAvailable(area) && !area.equals(userInfo.getArea()))) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "diqu");
				// All three parts are sent in one field joined by "|", for example province "A",
				// city "B", area "C" gives "A|B|C".
				params.put("content", province + "|" + city + "|" + area);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "地区修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								// The display joins the parts without a separator ("ABC"),
								// matching updateView.
								mAreaView.setText(province + city + area);
								userInfo.setProvince(province);
								userInfo.setCity(city);
								userInfo.setArea(area);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * Same flow as modifyIdea for the server field "sex", with the value chosen in SexDialog.
	 */
	private void modifySEX(final String sex) {
		if (CommonUtils.isAvailable(sex)&& !sex.equals(userInfo.getSex())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", String.valueOf(user.getUserid()));
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "sex");
				params.put("content", sex);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "性别修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mSexView.setText(sex);
								userInfo.setSex(sex);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/**
	 * 修改姓名
	 */
	private void modifyName(final String name) {
		// Same flow as modifyIdea for "xingming"; the user id is put directly as the String
		// returned by getUserid.
		if (CommonUtils.isAvailable(name) && !name.equals(userInfo.getXingming())) {
			UserBean user = UserDAO.getUser(activity);
			if (user != null && CommonUtils.isAvailable(user.getUserid())) {
				String url = "https://api.example/json/open/editziliao.php";
				// 构造参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("webid", "12356");
				params.put("port", "android");
				params.put("userid", user.getUserid());
				params.put("authid", user.getAuthid());
				params.put("syscode", getSyscode(user.getAuthid()));
				params.put("type", "xingming");
				params.put("content", name);
				// 发送请求
				connectNet(url, new OkHttpUtils.CallbackUI() {
					@Override
					public void onFailure(Exception e) {
						CommonUtils.toast(activity, "姓名修改失败");
					}

					@Override
					public void onResponse(String result) throws Exception {
						Gson gson = new Gson();
						// gson解析json
						ResultBean r = gson.fromJson(result, ResultBean.class);
						if (r != null) {
							if (r.getStatus().equals("0")) {
								mNameView.setText(name);
								userInfo.setXingming(name);
								infoModify();
							}
							CommonUtils.toast(activity, r.getMsg());
						}
					}
				}, params, 0);
			} else {
				CommonUtils.toast(activity, getString(R.string.no_user));
				finish();
			}
		}
	}

	/** 资料修改广播 */
	private void infoModify() {
		// The action goes to every registered receiver, including this activity's own, so each
		// successful edit is followed by a full profile fetch through obtainData.
		Intent intent = new Intent(INFO_MODIFY);
		sendBroadcast(intent);
	}

	/**
	 * MD5 of the fixed salt, then MD5 of that hex string joined with authid. With no time
	 * component the result is the same for a given authid on every call.
	 */
	public String getSyscode(String authid) {
		String md5Head = CommonUtils.getMD5("YOUR_SYSCODE_SALT");
		md5Head = CommonUtils.getMD5(md5Head + authid);
		return md5Head;
	}

	/**
	 * 注册广播
	 */
	private void registeBroadReceiver() {
		// The filter matches only INFO_MODIFY.
		IntentFilter filter = new IntentFilter();
		filter.addAction(INFO_MODIFY);
		registerReceiver(registerReceiver, filter);
	}

	/**
	 * Handles the INFO_MODIFY broadcast by fetching the profile again; any other action falls
	 * through the switch and is ignored.
	 */
	public BroadcastReceiver registerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			// 资料已修改，重新获取
			case INFO_MODIFY:
				// The fetch replaces userInfo and redraws the rows, which also updates isHascode
				// and the teacher-only block.
				obtainData();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// An exception here, such as the receiver not being registered, is caught and dropped
			// so onDestroy still completes.
			unregisterReceiver(registerReceiver);
		} catch (Exception e) {
		}
	}

}
