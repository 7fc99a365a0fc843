/*
 * Bottom-anchored text entry that sends either a message-board entry or a comment. type picks the
 * path: TYPE_LY goes through LeavewordManager.doLeaveword with leixing, and TYPE_PL through
 * ModifyVedioActivity.doVedio as a "pinglun" action. isCommiting blocks repeat taps until a
 * callback answers. Success toasts and dismisses; failure toasts and keeps the text so it can be
 * sent again. The watcher keeps the commit button and the remaining-count label in step with the
 * text.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.moudle.my.ModifyVedioActivity;
import club.elnovia.hxclub.moudle.person.LeavewordManager;
import club.elnovia.hxclub.moudle.upload.ImageUploader;
import club.elnovia.hxclub.util.common.CommonUtils;

public class InputDialog extends Dialog {
	TextView cancleView;
	TextView commitView;
	EditText mEditView;
	TextView limitView;
	BaseActivity context;
	/**
	 * The view that opened the dialog; it is disabled while a message-board post is pending and
	 * handed to doVedio for comments.
	 */
	View clickview;
	boolean isCommiting;
	public static final String TYPE_LY="leavewords";
	public static final String TYPE_PL="discuss";
	String id;
	String type;
	/**
	 * The value "reply" changes the hint to address ather; ather and ather_id identify the person
	 * being replied to.
	 */
	String leixing;
	String ather;
	String ather_id;
	String spaceid;
	public InputDialog(Context context, View view,String type,String leixing,String ather,String ather_id,String spaceid,String id) {
		super(context, R.style.loading_dialog);
		// The cast requires a BaseActivity; any other Context throws ClassCastException.
		this.context = (BaseActivity) context;
		clickview = view;
		this.leixing = leixing;
		this.ather = ather;
		this.ather_id = ather_id;
		this.id=id;
		this.spaceid=spaceid;
		this.type=type;
		setContentView(R.layout.dialog_input);
		Window win = getWindow();
		// No decor padding, full width and BOTTOM gravity make the dialog span the bottom edge of
		// the screen.
		win.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		mEditView = (EditText) findViewById(R.id.editText);
		mEditView.addTextChangedListener(mWatcher);
		limitView = (TextView) findViewById(R.id.limit);
		// This 200 must match the 200 the watcher subtracts from.
		CommonUtils.limitNums(mEditView, 200);

		cancleView = (TextView) findViewById(R.id.cancle);
		commitView = (TextView) findViewById(R.id.commit);
		cancleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		commitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isCommiting) {
					// Set before the asynchronous call, so a second tap while waiting does
					// nothing.
					isCommiting = true;
					switch(type){
					case TYPE_LY://动态留言
						clickview.setEnabled(false);
						LeavewordManager.doLeaveword(context, leixing, null,
								ather, ather_id, id, mEditView.getText().toString(), new ImageUploader.Callback() {

									@Override
									public void onFailure() {
										clickview.setEnabled(true);
										CommonUtils.toast(context, "发送失败！");
										isCommiting = false;
									}

									@Override
									public void onSuccess() {
										clickview.setEnabled(true);
										CommonUtils.toast(context, "发送成功！");
										isCommiting = false;
										dismiss();
									}
								});
						break;
					case TYPE_PL://动态评论
						ModifyVedioActivity.doVedio(context, clickview, spaceid, id, mEditView.getText().toString(), null, "pinglun", false, ather, ather_id, new ModifyVedioActivity.Callback() {
							
							@Override
							public void onSuccess() {
								// Announces with action DISCUSS_MODIFY that the comments have
								// changed.
								Intent intent = new Intent("DISCUSS_MODIFY");
								context.sendBroadcast(intent);
								CommonUtils.toast(context, "发送成功！");
								isCommiting = false;
								dismiss();
								
							}
							
							@Override
							public void onFailed() {
								CommonUtils.toast(context, "发送失败！");
								isCommiting = false;
								
							}
						});
						break;
					}
				}
			}
		});
		// 判断状态
		if (leixing.equals("reply")) {
			mEditView.setHint("回复"+ather+":");
		}
	}

	// 输入框监听
	private TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			commitView.setEnabled(CommonUtils.isAvailable(mEditView.getText()
					.toString()));
			// Remaining characters, e.g. 15 typed shows "185".
			limitView.setText(String.valueOf(200 - s.length()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
