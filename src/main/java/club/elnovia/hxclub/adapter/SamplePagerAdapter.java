/*
 * Pages through a list of photos, building one PhotoView per page on demand from the photo's large
 * image URL. In zoom mode the PhotoView itself is the page. Otherwise the PhotoView is centered in
 * a LinearLayout inside a ScrollView that ignores touch. notifyDataSetChanged(boolean) switches
 * the mode, and because getItemPosition returns POSITION_NONE, every existing page is rebuilt in
 * the new mode. setPrimaryItem records the page in view for getCurrentView.
 */
package club.elnovia.hxclub.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.homepage.PhotoBean;
import club.elnovia.hxclub.ui.photoview.PhotoView;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;

import java.util.ArrayList;

public class SamplePagerAdapter extends PagerAdapter {
	Context context;
	ArrayList<PhotoBean> beans;
	boolean isZoom;

	/**
	 * A null list is ignored, which leaves beans null so that getCount returns 0.
	 */
	public SamplePagerAdapter(Context context, ArrayList<PhotoBean> beans) {
		this.context = context;
		if (beans != null) {
			this.beans = beans;
		}
	}

	public void notifyDataSetChanged(boolean isZoom) {
		this.isZoom = isZoom;
		super.notifyDataSetChanged();
	}

	/**
	 * Passing null keeps the previous list but still triggers a redraw.
	 */
	public void notifyDataSetChanged(ArrayList<PhotoBean> beans){
		if (beans != null) {
			this.beans = beans;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View view;
		if (isZoom) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Both branches give the image the id R.id.pic, so findViewById(R.id.pic) on either
			// kind of page finds the PhotoView.
			photoView.setId(R.id.pic);
			ImageLoaderHelper.showImage(container.getContext(), beans.get(position).getBig_imgurl(), photoView, R.color.translate, null);

			// Now just add PhotoView to ViewPager and return it
			photoView.setZoomable(isZoom);
			container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view = photoView;
		} else {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setId(R.id.pic);
			ImageLoaderHelper.showImage(container.getContext(), beans.get(position).getBig_imgurl(), photoView, R.color.translate, null);

			// Not zoomable: the image sits in a ScrollView that swallows touches
			photoView.setZoomable(isZoom);
			// adjustViewBounds lets the image height follow its aspect ratio within the
			// WRAP_CONTENT row. fillViewport stretches the layout to the ScrollView's height, so
			// gravity CENTER can center a shorter image vertically.
			photoView.setAdjustViewBounds(true);
			LinearLayout layout = new LinearLayout(container.getContext());
			layout.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setGravity(Gravity.CENTER);
			ScrollView sv = new ScrollView(container.getContext());
			sv.setVerticalScrollBarEnabled(false);
			sv.setFillViewport(true);
			sv.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Returning true marks every touch that reaches the ScrollView's listener as handled,
			// so the ScrollView's own onTouchEvent scrolling never runs.
			sv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			container.addView(sv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view = sv;
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, the same view isViewFromObject
		// compares by identity.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Holds the PhotoView in zoom mode or the ScrollView otherwise; it stays null until the pager
	 * first sets a primary item.
	 */
	View currentView;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		currentView = (View) object;
	}

	public View getCurrentView() {
		return currentView;
	}
}
