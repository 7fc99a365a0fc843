/*
 * Shows one fragment of a list inside a container and hides the rest. Each fragment is added on
 * first use under a tag equal to its list index, so tags "0" to size-1 identify the set. Hiding
 * and showing are committed in two separate transactions.
 */
package club.elnovia.hxclub.util.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 切换Fragment
 * 
 */
public class FragmentUtil {
	/**
	 * @param fm
	 * @param position
	 * @param fragments
	 * @param resId 容器ID
	 * @return 返回当前显示的Fragment
	 */
	public static Fragment replaceFragment(FragmentManager fm, int position,
			ArrayList<Fragment> fragments, int resId) {
		Fragment curFragment = null;
		if (fragments != null && fragments.size() > 0) {
			FragmentTransaction ft = fm.beginTransaction();
			// Looking up by tag first reuses a fragment added earlier, so each list element is
			// added only once; position must lie within the list.
			curFragment = fm.findFragmentByTag(String.valueOf(position));
			if (curFragment == null) {
				curFragment = fragments.get(position);
				ft.add(resId, curFragment, String.valueOf(position));
			}
			hideFragments(fm, fragments.size());
			ft.show(curFragment);
			ft.commit();
		}
		return curFragment;
	}
	
	private static void hideFragments(FragmentManager fm, int length) {
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < length; i++) {
			Fragment fragment = fm.findFragmentByTag(String.valueOf(i));
			if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commit();
	}

}
