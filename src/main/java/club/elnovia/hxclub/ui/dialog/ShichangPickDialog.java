package club.elnovia.hxclub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.homepage.EnterShichangBean;
import club.elnovia.hxclub.ui.WheelView;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.util.ArrayList;

/**
 * Bottom-anchored single-wheel picker over EnterShichangBean items. Confirm reports the bean
 * currently under the wheel.
 */
public class ShichangPickDialog extends Dialog {
	TextView titleView,changeView;
	WheelView pickView;
	private OnChooseListener mListener;
	Context context;
	EnterShichangBean shichang;
	String shichangStr, title;
	ArrayList<EnterShichangBean> beans;
	
	public interface OnChooseListener {
		public void onChoose(EnterShichangBean shichang);
	}

	/**
	 * shichang is the name to preselect. It is matched against EnterShichangBean.getName(), not used as
	 * an index.
	 */
	public ShichangPickDialog(Context context,OnChooseListener mListener,String title, String shichang, ArrayList<EnterShichangBean> beans) {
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
		shichangStr = shichang;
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
				// shichang stays null when the initial lookup gave -1 and no wheel selection has
				// arrived. Confirm then only closes the dialog.
				if (mListener != null && shichang != null) {
					mListener.onChoose(shichang);
				}
				dismiss();
			}
		});

		pickView = (WheelView) findViewById(R.id.picker_time);

		pickView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int location, String item) {
				super.onSelected(location, item);
				// Ignores positions past the end of beans, so a stale index can't throw.
				if (location < beans.size()) {
					shichang = beans.get(location);
				}
			}
		});

		// -1 only for a null or empty list. In that case the wheel gets no items and nothing is
		// preselected.
		int index = getIndex(shichangStr, beans);
		if (index != -1) {
			ArrayList<String> items = new ArrayList<String>();
			for (EnterShichangBean bean : beans) {
				items.add(bean.getName());
			}
			pickView.setItems(items);
			pickView.setSeletion(index);
			// Set shichang here as well as in the listener, so confirming without scrolling returns
			// the item shown.
			shichang = beans.get(index);
		}
	}

	/*
	1.列表为空，返回-1
	2.传的值为空或不存在	0
	3.传的值存在				   具体角标
	 */
	public int getIndex(String target, ArrayList<EnterShichangBean> list) {
		int result = 0;
		if (CommonUtils.isAvailable(target) && list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Exact, case-sensitive match on the name. With duplicate names the first one
				// wins.
				if (target.equals(list.get(i).getName())) {
					result = i;
					return result;
				}
			}
			// No name matched, so fall back to the first entry. For names [A, B] and target C the
			// result is 0.
			result = list.size() != 0 ? 0 : -1;
		} else {
			result = list == null || list.size() == 0 ? -1 : 0;
		}
		return result;
	}
}
