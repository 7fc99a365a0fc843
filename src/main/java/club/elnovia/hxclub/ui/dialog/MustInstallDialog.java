/*
 * Shows a centred, undimmed dialog with a fixed message asking the user to download the latest
 * version. Its layout is built in onCreate, so it applies when the dialog is first shown. Touches
 * outside the dialog do not close it. Back closes it and broadcasts CLOSE_APP.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import club.elnovia.hxclub.R;

public class MustInstallDialog extends AlertDialog {
	Context mContext;
	String text = "请前往官网下载最新版本，当前版本部分功能不再支持使用！";

	public MustInstallDialog(Context context) {
		super(context, R.style.edit_dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_autodismiss);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		// A dim amount of 0 leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0f;
		win.setAttributes(lp);
		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(text);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
		this.cancel();
		Intent intent = new Intent();
		intent.setAction("CLOSE_APP");
		// Hands shutdown to whichever receiver handles the CLOSE_APP action.
		mContext.sendBroadcast(intent);
	}
}
