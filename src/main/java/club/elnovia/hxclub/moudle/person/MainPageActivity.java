/*
 * Shows another user's space by hosting a HomepageFragment built from the intent's spaceid in
 * "OTHER" mode. newInstance is the entry point, and it starts nothing when the spaceid is not
 * available. A receiver registered in onCreate forwards info, photo, login and message broadcasts
 * to the fragment's onInfoModify, so the page refreshes after such changes. Activity results are
 * handed to the fragment before the default handling.
 */
package club.elnovia.hxclub.moudle.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.util.common.CommonUtils;

/**
 * 进入其他人的空间
 *
 */

public class MainPageActivity extends ImmesionWhiteActivity {

	private String spaceid;
	FrameLayout mContentLayout;
	
	/**
	 * Points at this activity; it is set in onCreate.
	 */
	MainPageActivity activity;
	
	/**
	 * Set on both the fresh-start and restore paths, because the receiver and onActivityResult
	 * call it without a null check.
	 */
	HomepageFragment mFragment;
	
	public static void newInstance(Context context, String spaceid) {
		if (CommonUtils.isAvailable(spaceid)) {
			Intent intent = new Intent(context, MainPageActivity.class);
			intent.putExtra("spaceid", spaceid);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_mainpage);
		
		spaceid = getIntent().getStringExtra("spaceid");
		
		mContentLayout = (FrameLayout) findViewById(R.id.contentlayout);
		FragmentManager mFm = getSupportFragmentManager();  
		// The fragment is added only on a fresh start, so a recreated activity keeps a single
		// fragment in the container instead of stacking a second one.
		if (savedInstanceState == null) {
			mFragment = HomepageFragment.newInstance(spaceid, "OTHER");
			FragmentTransaction ft = mFm.beginTransaction();
			ft.add(R.id.contentlayout, mFragment);
			ft.commit();
		} else {
			// the system brought the fragment back with the activity
			mFragment = (HomepageFragment) mFm.findFragmentById(R.id.contentlayout);
		}
    	
    	addBroadReceiver();
	}
	
	private void addBroadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("INFO_MODIFY");
		filter.addAction("PHOTO_MODIFY");
		filter.addAction(LeavewordManager.LEAVEWORD_MOTIDY);
		filter.addAction("LOGIN_SUCCESS");
		// Registered for the whole life of the activity, so broadcasts sent while another screen
		// is in front still reach the fragment.
		registerReceiver(registerReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver is not registered, and the empty catch
			// ignores that.
			unregisterReceiver(registerReceiver);
		} catch (Exception e) {}
	}
	
	public BroadcastReceiver registerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "INFO_MODIFY":
			case "PHOTO_MODIFY":
			case "LOGIN_SUCCESS":
			case LeavewordManager.LEAVEWORD_MOTIDY:
				// All four actions share one path, and the fragment receives the action name so it
				// can tell them apart.
				mFragment.onInfoModify(intent.getAction());
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
