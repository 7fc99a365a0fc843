package club.elnovia.hxclub.ui.dialog;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import club.elnovia.hxclub.bean.gson.homepage.EnterLevelBean;
import club.elnovia.hxclub.bean.gson.homepage.EnterShichangBean;

/**
 * 课时数量选择：与LevelPickDialog相同的单滚轮选择，条目为EnterShichangBean
 */
public class ShichangPickDialog extends LevelPickDialog {

	public interface OnChooseListener {
		public void onChoose(EnterShichangBean shichang);
	}

	/**
	 * shichang is the name to preselect, as LevelPickDialog matches it.
	 */
	public ShichangPickDialog(Context context, final OnChooseListener mListener, String title, String shichang, final ArrayList<EnterShichangBean> beans) {
		super(context, new LevelPickDialog.OnChooseListener() {
			@Override
			public void onChoose(EnterLevelBean level) {
				mListener.onChoose(beans.get(Integer.parseInt(level.getId())));
			}
		}, title, shichang, asLevels(beans));
	}

	/**
	 * Each duration as a level whose id is its index in the list and whose name is its name.
	 */
	private static ArrayList<EnterLevelBean> asLevels(ArrayList<EnterShichangBean> beans) {
		ArrayList<EnterLevelBean> levels = new ArrayList<>();
		Gson gson = new Gson();
		for (int i = 0; i < beans.size(); i++) {
			JsonObject level = new JsonObject();
			level.addProperty("id", String.valueOf(i));
			level.addProperty("name", beans.get(i).getName());
			levels.add(gson.fromJson(level, EnterLevelBean.class));
		}
		return levels;
	}
}
