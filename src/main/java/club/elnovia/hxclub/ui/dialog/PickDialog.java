/*
 * Bottom-anchored picker with three linked wheels for province, city and area. The data comes from
 * a JSON raw resource: "p" is the province list, "c" maps a province to its cities, and "a" maps a
 * "province-city" key to its areas. The constructor must call getPCAInfo and initData before
 * initView, because initView reads the parsed lists and the saved choice in PcaSP to preselect all
 * three wheels. Picking a province resets the city and area wheels to their first entries, and
 * picking a city resets the area wheel. Confirm saves the triple to PcaSP and passes it to the
 * listener.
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
import club.elnovia.hxclub.sp.PcaSP;
import club.elnovia.hxclub.ui.WheelView;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.common.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickDialog extends Dialog {
	String area, city, province;
	ArrayList<String> provinces = new ArrayList<>();
	ArrayList<String> citys = new ArrayList<>();
	ArrayList<String> areas = new ArrayList<>();
	TextView changeView;
	PcaSP mPcaSP;
	WheelView proviceView, cityView, areaView;
	/**
	 * citysHM is keyed by province name, and areasHM by province and city joined with "-".
	 */
	HashMap<String, ArrayList<String>> citysHM = new HashMap<>();
	HashMap<String, ArrayList<String>> areasHM = new HashMap<>();

	public interface OnChooseListener {
		public void onChoose(String province, String city, String area);
	}

	Context context;
	private OnChooseListener mListener;

	public PickDialog(Context context,  OnChooseListener mListener) {
		super(context, R.style.loading_dialog);
		this.context = context;
		this.mListener = mListener;
		setContentView(R.layout.dialog_pick);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		// Order matters: parsing fills provinces and the maps, and initData creates mPcaSP, both
		// of which initView uses.
		getPCAInfo();
		initData();
		initView();
	}

	private void initData() {
		mPcaSP = new PcaSP(context);
	}

	private void initView() {
		changeView = (TextView) findViewById(R.id.change);
		changeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves before notifying, so the next PickDialog opens on this choice.
				mPcaSP.setPCA(province, city, area);
				if (mListener != null) {
					mListener.onChoose(province, city, area);
				}
				dismiss();
			}
		});

		proviceView = (WheelView) findViewById(R.id.picker_province);
		cityView = (WheelView) findViewById(R.id.picker_city);
		areaView = (WheelView) findViewById(R.id.picker_area);

		proviceView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int location, String item) {
				super.onSelected(location, item);
				if (location < provinces.size()) {
					province = provinces.get(location);
					// Swaps the city list to the new province's list, so later city positions
					// index into it.
					citys = citysHM.get(province);
					if (citys != null) {
						cityView.setItems(citys);
						cityView.setSeletion(0);
						// Resets city to the first entry, so the area lookup below uses the new
						// province's first city.
						city = citys.get(0);
					}
					// For example, province "X" with city "Y" looks up the key "X-Y"; a missing
					// key only logs that key.
					areas = areasHM.get(province + "-" + city);
					if (areas != null) {
						areaView.setItems(areas);
						areaView.setSeletion(0);
						area = areas.get(0);
					} else {
						Logger.d(province + "-" + city);
					}
				}
			}
		});

		cityView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int location, String item) {
				super.onSelected(location, item);
				// citys is the list installed by the last province change, so positions always
				// refer to the wheel's current items.
				if (location < citys.size()) {
					city = citys.get(location);
					areas = areasHM.get(province + "-" + city);
					if (areas != null) {
						areaView.setItems(areas);
						areaView.setSeletion(0);
						area = areas.get(0);
					} else {
						Logger.d(province + "-" + city);
					}
				}
			}
		});

		areaView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int location, String item) {
				super.onSelected(location, item);
				if (location < areas.size()) {
					area = areas.get(location);
				}
			}
		});

		// Preselects in cascade from the saved choice. Each lower wheel is filled only when the
		// level above found a list. A saved value missing from its list falls back to position 0.
		PcaSP.PCA pca = mPcaSP.getPca();
		int index = getIndex(pca.getProvice(), provinces);
		if (index != -1) {
			proviceView.setItems(provinces);
			proviceView.setSeletion(index);
			province = provinces.get(index);
			citys = citysHM.get(province);
			// The saved city is searched only within the chosen province's cities; if it is absent
			// there, the first city is used.
			index = getIndex(pca.getCity(), citys);
			if (index != -1) {
				cityView.setItems(citys);
				cityView.setSeletion(index);
				city = citys.get(index);
				areas = areasHM.get(province + "-" + city);
				index = getIndex(pca.getArea(), areas);
				if (index != -1) {
					areaView.setItems(areas);
					areaView.setSeletion(index);
					area = areas.get(index);
				}
			}
		}
	}

	/*
	1.列表为空，返回-1
	2.传的值为空或不存在	0
	3.传的值存在				   具体角标
	 */
	public int getIndex(String target, ArrayList<String> list) {
		// Worked example: with [A, B], target "B" returns 1, target "Z" returns 0, and an empty or
		// null list returns -1.
		int result = 0;
		if (CommonUtils.isAvailable(target)&&list!=null) {
			for (int i = 0; i < list.size(); i++) {
				if (target.equals(list.get(i))) {
					return i;
				}
			}
			result = list.size() != 0 ? 0 : -1;
		} else {
			result = list == null || list.size() == 0 ? -1 : 0;
		}
		return result;
	}

	public void getPCAInfo() {
		// Reads the full text of the R.raw.address resource as one JSON string.
		String provinceStr = TextUtil.readTextFromSDcard(context, R.raw.address);

		try {
			JSONObject jsonObject = new JSONObject(provinceStr);
			JSONArray jsonArray = jsonObject.getJSONArray("p");
			// Only provinces is cleared here; the two maps are filled by put, so a repeated key
			// overwrites its earlier list.
			provinces.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				provinces.add((String) jsonArray.get(i));
			}
			JSONObject jsonObjectC = jsonObject.getJSONObject("c");
			Iterator<String> it = jsonObjectC.keys();
			while (it.hasNext()) {
				String key = it.next();
				JSONArray jsonArrayC = jsonObjectC.getJSONArray(key);
				ArrayList<String> cityList = new ArrayList<>();
				for (int i = 0; i < jsonArrayC.length(); i++) {
					cityList.add((String) jsonArrayC.get(i));
				}
				citysHM.put(key, cityList);
			}
			JSONObject jsonObjectA = jsonObject.getJSONObject("a");
			Iterator<String> itA = jsonObjectA.keys();
			while (itA.hasNext()) {
				String key = itA.next();
				JSONArray jsonArrayA = jsonObjectA.getJSONArray(key);
				ArrayList<String> areaList = new ArrayList<>();
				for (int i = 0; i < jsonArrayA.length(); i++) {
					areaList.add((String) jsonArrayA.get(i));
				}
				areasHM.put(key, areaList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
