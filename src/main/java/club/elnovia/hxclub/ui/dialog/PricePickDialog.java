/*
 * Same bottom-anchored single-wheel picker as the level picker, but for BuyJiageBean price
 * options. Each option is labelled with showText, and the preset string is matched against that
 * same label. The confirm button passes the selected bean to the listener and closes the dialog.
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
import club.elnovia.hxclub.bean.gson.homepage.BuyJiageBean;
import club.elnovia.hxclub.ui.WheelView;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.util.ArrayList;

public class PricePickDialog extends Dialog {
	TextView titleView,changeView;
	WheelView pickView;
	private OnChooseListener mListener;
	Context context;
	BuyJiageBean level;
	String levelStr, title;
	ArrayList<BuyJiageBean> beans;
	
	public interface OnChooseListener {
		public void onChoose(BuyJiageBean level);
	}

	/**
	 * level is a label in showText format, not a bean; it selects the initial wheel position.
	 */
	public PricePickDialog(Context context,OnChooseListener mListener,String title, String level, ArrayList<BuyJiageBean> beans) {
		super(context, R.style.loading_dialog);
		this.context = context;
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
		levelStr = level;
		this.title = title;
		this.beans = beans;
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
				// level is null only when the list was null or empty, because the wheel was never
				// filled; the button then just closes.
				if (mListener != null && level != null) {
					mListener.onChoose(level);
				}
				dismiss();
			}
		});

		pickView = (WheelView) findViewById(R.id.picker_time);

		pickView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int location, String item) {
				super.onSelected(location, item);
				// Ignores positions beyond the list and keeps the previous selection.
				if (location < beans.size()) {
					level = beans.get(location);
				}
			}
		});

		// The wheel is filled only for a non-null, non-empty list; otherwise it stays blank and
		// level stays null.
		int index = getIndex(levelStr, beans);
		if (index != -1) {
			ArrayList<String> items = new ArrayList<String>();
			for (BuyJiageBean bean : beans) {
				items.add(showText(bean));
			}
			pickView.setItems(items);
			pickView.setSeletion(index);
			// Assigned directly so that confirming without scrolling returns the preselected bean.
			level = beans.get(index);
		}
	}

	/*
	1.列表为空，返回-1
	2.传的值为空或不存在	0
	3.传的值存在				   具体角标
	 */
	public int getIndex(String target, ArrayList<BuyJiageBean> list) {
		int result = 0;
		if (CommonUtils.isAvailable(target) && list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Matching uses the display label, so a preset string must equal showText of some
				// bean to be found; otherwise position 0 is chosen.
				if (target.equals(showText(list.get(i)))) {
					return i;
				}
			}
			result = list.size() != 0 ? 0 : -1;
		} else {
			result = list == null || list.size() == 0 ? -1 : 0;
		}
		return result;
	}

	/**
	 * Builds the label as title, a space, the price, then the 筝币 suffix. For example, title "T"
	 * and price 10 give "T 10筝币". Changing this format also changes which preset strings getIndex
	 * matches.
	 */
	public static String showText(BuyJiageBean bean) {
		return bean.getTitle() + " " + bean.getPrice() + "筝币";
	}
}
