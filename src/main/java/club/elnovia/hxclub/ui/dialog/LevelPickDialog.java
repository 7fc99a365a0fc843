/*
 * Shows a full-width dialog pinned to the bottom of the screen, with one wheel listing the names
 * of the given EnterLevelBean list. The constructor stores the title, the preset name and the list
 * before initView runs, because initView reads all three to fill the wheel and preselect an entry.
 * Wheel scrolling updates the shared level field, and the confirm button hands that field to the
 * listener and then closes the dialog.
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
import club.elnovia.hxclub.bean.gson.homepage.EnterLevelBean;
import club.elnovia.hxclub.ui.WheelView;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.util.ArrayList;

public class LevelPickDialog extends Dialog {
	TextView titleView,changeView;
	WheelView pickView;
	private OnChooseListener mListener;
	Context context;
	EnterLevelBean level;
	String levelStr, title;
	ArrayList<EnterLevelBean> beans;
	
	public interface OnChooseListener {
		public void onChoose(EnterLevelBean level);
	}

	/**
	 * The level argument is a name to preselect, not a bean; it is matched against
	 * EnterLevelBean.getName() in getIndex.
	 */
	public LevelPickDialog(Context context,OnChooseListener mListener,String title, String level, ArrayList<EnterLevelBean> beans) {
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
				// level stays null when the list was null or empty, because the wheel is never
				// filled; the button then only dismisses.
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
				// Guards against a wheel position past the end of beans, in which case the
				// previous level is kept.
				if (location < beans.size()) {
					level = beans.get(location);
				}
			}
		});

		// Fills and preselects the wheel only when getIndex returns a real position, which happens
		// only for a non-null, non-empty list.
		int index = getIndex(levelStr, beans);
		if (index != -1) {
			ArrayList<String> items = new ArrayList<String>();
			for (EnterLevelBean bean : beans) {
				items.add(bean.getName());
			}
			pickView.setItems(items);
			pickView.setSeletion(index);
			// Sets level directly so that confirming without scrolling still returns the
			// preselected bean.
			level = beans.get(index);
		}
	}

	/*
	1.列表为空，返回-1
	2.传的值为空或不存在	0
	3.传的值存在				   具体角标
	 */
	public int getIndex(String target, ArrayList<EnterLevelBean> list) {
		// Worked example: with names [A, B, C], target "B" returns 1, target "X" returns 0, and an
		// empty list returns -1.
		int result = 0;
		if (CommonUtils.isAvailable(target) && list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (target.equals(list.get(i).getName())) {
					return i;
				}
			}
			// Reached only when no name matched.
			result = list.size() != 0 ? 0 : -1;
		} else {
			result = list == null || list.size() == 0 ? -1 : 0;
		}
		return result;
	}
}
