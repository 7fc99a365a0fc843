/*
 * Bottom action sheet for one message-board entry or comment (bean), offering reply, delete and
 * cancel. Reply opens an InputDialog in "reply" mode aimed at the bean's author and closes this
 * sheet. Delete appears only for a stored user whose user id equals spaceid. It removes the entry
 * through LeavewordManager with "del" or ModifyVedioActivity with "delpl", depending on type.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.homepage.LeaveMessageBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.my.ModifyVedioActivity;
import club.elnovia.hxclub.moudle.person.LeavewordManager;
import club.elnovia.hxclub.moudle.upload.ImageUploader;
import club.elnovia.hxclub.util.common.CommonUtils;

public class LeavewordManagerDialog extends Dialog {
	BaseActivity context;
	LeaveMessageBean bean;
	String spaceid;
	String id;
	String type;
	public static final String TYPE_LY="leavewords";
	/**
	 * Same strings as InputDialog's constants, so type passes straight through to the reply
	 * dialog.
	 */
	public static final String TYPE_PL="discuss";
	public LeavewordManagerDialog(Context context,String type,LeaveMessageBean bean,String spaceid,String id) {
		super(context, R.style.loading_dialog);
		this.context = (BaseActivity) context;
		this.type=type;
		this.bean=bean;
		this.id=id;
		this.spaceid=spaceid;
		setContentView(R.layout.dialog_leavewordmanager);
		Window win = getWindow();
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
		final View replyView=findViewById(R.id.reply);
		replyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// replyView becomes the InputDialog's clickview, so it is the view disabled while
				// a message-board reply is pending.
				new InputDialog(context,replyView, type ,"reply", bean.getXingming(),
						bean.getUserid(), spaceid,id).show();
				dismiss();
			}
		});
		UserBean user=UserDAO.getUser(context);
		// With no stored user, or a name that fails isAvailable, the delete view keeps its layout
		// visibility and gets no listener.
		if (user!=null&&CommonUtils.isAvailable(user.getXingming())) {
			final View deleteView=findViewById(R.id.delete);
			// The check compares the user's id with spaceid, not with the bean's author, so that
			// user sees delete on every entry.
			if (user.getUserid().equals(spaceid)) {
				deleteView.setVisibility(View.VISIBLE);
				deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch(type){
						case TYPE_LY:
							// Deletes by the bean's id within spaceid; on failure the sheet stays
							// open for another try.
							LeavewordManager.doLeaveword(context, "del", bean.getId(), null, null, spaceid, null, new ImageUploader.Callback() {

								@Override
								public void onFailure() {
									CommonUtils.toast(context, "删除失败！");
								}

								@Override
								public void onSuccess() {
									CommonUtils.toast(context, "删除成功！");
									dismiss();
								}

							});
							break;
						case TYPE_PL://动态评论
							ModifyVedioActivity.doVedio(context, deleteView, spaceid, bean.getId(), null, null, "delpl", false, null, null, new ModifyVedioActivity.Callback() {
								
								@Override
								public void onSuccess() {
									// Same DISCUSS_MODIFY broadcast that InputDialog sends after
									// posting a comment.
									Intent intent = new Intent("DISCUSS_MODIFY");
									context.sendBroadcast(intent);
									CommonUtils.toast(context, "删除成功！");
									dismiss();
									
								}
								
								@Override
								public void onFailed() {
									CommonUtils.toast(context, "删除失败！");
									
								}
							});
							break;
						}
					}
				});
			}else{
				deleteView.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}

}
