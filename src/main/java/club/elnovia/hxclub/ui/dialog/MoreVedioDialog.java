/*
 * Bottom sheet of actions on one video, offering modify, delete and cancel. Modify opens
 * ModifyVedioActivity for the bean and closes the sheet. Delete sends a "del" request through
 * ModifyVedioActivity.doVedio with the bean's id, title and description. On success it shows a
 * toast, broadcasts INFO_MODIFY, finishes the host activity and closes the sheet. On failure it
 * only shows a toast and leaves the sheet open.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.homepage.VedioInfoBean;
import club.elnovia.hxclub.moudle.my.ModifyVedioActivity;
import club.elnovia.hxclub.util.common.CommonUtils;

public class MoreVedioDialog extends Dialog {
	VedioInfoBean bean;
	BaseActivity context;
	String spaceid;

	public MoreVedioDialog(Context context, String spaceid, VedioInfoBean bean) {
		super(context, R.style.loading_dialog);
		// The context must be a BaseActivity, or this cast throws ClassCastException; the activity
		// is later finished after a successful delete.
		this.context = (BaseActivity) context;
		this.bean = bean;
		this.spaceid = spaceid;
		setContentView(R.layout.dialog_morevedio);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyVedioActivity.newInstance(context, spaceid, bean);
				dismiss();
			}
		});

		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyVedioActivity.doVedio(context, v, spaceid, bean.getId(), bean.getTitle(), bean.getDesc(), "del", false, null, null, new ModifyVedioActivity.Callback() {
					@Override
					public void onSuccess() {
						// Runs only after doVedio reports success, so the broadcast and the finish
						// happen only for a completed delete.
						CommonUtils.toast(context, "操作成功~");
						Intent intent = new Intent("INFO_MODIFY");
						// Notifies any receiver registered for the INFO_MODIFY action.
						context.sendBroadcast(intent);
						context.finish();
						dismiss();
					}

					@Override
					public void onFailed() {
						CommonUtils.toast(context, "操作失败！");
					}
				});
			}
		});

		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
