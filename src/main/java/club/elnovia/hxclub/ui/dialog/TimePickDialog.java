/*
 * The dialog keeps the current choice in time: the constructor sets it, the wheel's listener
 * overwrites it on each snap to a different row, and confirm hands it to the listener before
 * closing. Neither setItems nor setSeletion calls the wheel's listener, so time must already equal
 * the opening row, which the constructor ensures.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.ui.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bottom-anchored single-wheel picker of a lesson duration, opened on the current one (or the first
 * when it is not among TIMES). Confirm reports the duration under the wheel.
 */
public class TimePickDialog extends Dialog {
	/**
	 * Public and shared by every dialog; the wheel copies it, so its rows do not change if the
	 * list does.
	 */
	public static final ArrayList<String> TIMES = new ArrayList<>(Arrays.asList(
			"30分钟", "45分钟", "60分钟", "90分钟", "120分钟"));
	TextView titleView, changeView;
	WheelView pickView;
	private OnChooseListener mListener;
	String time, title;

	public interface OnChooseListener {
		public void onChoose(String time);
	}

	public TimePickDialog(Context context, OnChooseListener mListener, String time, String title) {
		super(context, R.style.loading_dialog);
		this.mListener = mListener;
		setContentView(R.layout.dialog_pick_time);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		this.title = title;
		// A value not in TIMES falls back to the first entry, so the later indexOf never returns
		// -1; "50分钟", for example, opens on "30分钟".
		this.time = TIMES.contains(time) ? time : TIMES.get(0);
		initView();
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		changeView = (TextView) findViewById(R.id.change);
		changeView.setText("确定");
		changeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener, confirm only closes the dialog.
				if (mListener != null) {
					mListener.onChoose(time);
				}
				dismiss();
			}
		});

		pickView = (WheelView) findViewById(R.id.picker_time);
		// Attached before setItems so that every snap after opening updates time.
		pickView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int location, String item) {
				super.onSelected(location, item);
				time = item;
			}
		});
		pickView.setItems(TIMES);
		// The wheel opens on the current duration without reporting it, since time already holds
		// it.
		pickView.setSeletion(TIMES.indexOf(time));
	}
}
