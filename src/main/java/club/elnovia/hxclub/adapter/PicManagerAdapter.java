/*
 * Shows a photo grid of at most eight slots: one tile per stored photo and, while fewer than eight
 * exist, a trailing add tile. onBindViewHolder and getItemViewType use the same size test to tell
 * photo tiles from the add tile. Tapping a photo calls ImageUploader.delete with its id and the
 * callback given at construction. Tapping the add tile runs pickIMG, which opens CameraDialog or
 * first requests the camera permission. The context is cast to Activity and to BaseActivity on
 * these paths, so it must be a BaseActivity.
 */
package club.elnovia.hxclub.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.homepage.PhotoBean;
import club.elnovia.hxclub.moudle.my.PhotoManagerActivity;
import club.elnovia.hxclub.moudle.upload.ImageUploader;
import club.elnovia.hxclub.ui.dialog.CameraDialog;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class PicManagerAdapter extends RecyclerView.Adapter<PicManagerAdapter.MasonryView>{
	Context context;
	private List<PhotoBean> beans;
	private ImageUploader.Callback callback;

	public PicManagerAdapter(Context context, List<PhotoBean> beans, ImageUploader.Callback callback) {

		this.context = context;
		this.beans = beans;
		this.callback = callback;

	}

	@Override
	public MasonryView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pic_manager,viewGroup,false);
		return new MasonryView(view);
	}

	@Override
	public void onBindViewHolder(MasonryView masonryView, final int position) {
		// Any position at or past the list size, or every position when the list is null, binds
		// the add tile.
		if(beans != null && position < beans.size()){
			ImageLoaderHelper.showImage(context, beans.get(position).getImgurl(), masonryView.imageView);
			masonryView.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUploader.delete((BaseActivity)context, beans.get(position).getId(), callback);
				}
			});
			// The delete marker is shown over photos and hidden on the add tile; holders are
			// reused across both kinds, so both branches set it.
			masonryView.deleteView.setVisibility(View.VISIBLE);
		} else {
			masonryView.imageView.setImageResource(R.drawable.add);
			masonryView.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickIMG();
				}
			});
			masonryView.deleteView.setVisibility(View.GONE);
		}

	}

	public void notifyDataSetChanged(ArrayList<PhotoBean> beans){
		this.beans = beans;
		notifyDataSetChanged();
	}

	/**
	 * On Android 6.0 and later a missing camera permission is only requested, with
	 * PhotoManagerActivity's request code; the dialog is not opened in that call.
	 */
	private void pickIMG(){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
			if(cameraPermission != PackageManager.PERMISSION_GRANTED){

				ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, PhotoManagerActivity.REQUEST_CODE_ASK_CAMERA);
			}else {
				new CameraDialog((Activity)context, CameraDialog.TYPE_PHOTO, 0, 0, 0, 0).show();
			}
		}else {
			new CameraDialog((Activity)context, CameraDialog.TYPE_PHOTO, 0, 0, 0, 0).show();
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks a photo tile and 1 marks the add tile.
		return beans != null && position < beans.size() ? 0 : 1;
	}


	@Override
	public int getItemCount() {
		// Worked values: a null list gives 1 (just the add tile), 3 photos give 4 and 7 give 8.
		// Eight or more photos give 8 with no add tile, so at most eight photos are displayed.
		int size;
		if(beans == null){
			size = 1;
		} else {
			if(beans.size() < 8){
				size = beans.size() + 1;
			} else {
				size = 8;
			}
		}
		return size;
	}

	/**
	 * Holds the photo image and its delete marker so that binding does not look them up again.
	 */
	public static class MasonryView extends RecyclerView.ViewHolder {
		ImageView imageView, deleteView;


		public MasonryView(View itemView) {
			super(itemView);

			imageView = (ImageView) itemView.findViewById(R.id.img);
			deleteView = (ImageView)itemView.findViewById(R.id.delete);
		}
	}

}
