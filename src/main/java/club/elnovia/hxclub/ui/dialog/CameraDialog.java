/*
 * Offers a choice between taking a photo and picking one from the gallery. It then hands the
 * chosen intent to the owning activity through startActivityForResult and closes. The request code
 * combines the caller's type with the source, so the activity's result handler can tell which slot
 * and which source answered. Crop extras go only with the gallery request.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.io.File;

public class CameraDialog extends AlertDialog {
	public static final int TYPE_PHOTO = 10;// 照片
	public static final int TYPE_COVER = 20;// 封面
	// 相机
	public static final int CAMERA = 10;
	// 相册
	public static final int ALBUM = 11;
	// 裁切
	public static final int CROP = 12;

	Activity mContext;
	int type;
	/**
	 * Default crop output is 180 by 180 at 1:1; the one-argument constructor keeps these and
	 * leaves type at 0.
	 */
	int outputX = 180;
	int outputY = 180;
	int aspectX=1;
	int aspectY=1;
	public CameraDialog(Activity context) {
		super(context);
		mContext = context;
	}

	public CameraDialog(Activity context, int type, int aspectX, int aspectY, int outputX, int outputY) {
		super(context);
		mContext = context;
		this.type = type;
		this.aspectX=aspectX;
		this.aspectY=aspectY;
		this.outputX=outputX;
		this.outputY=outputY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyCompat();
		setContentView(R.layout.dialog_camera);
		TextView cameraView = (TextView) findViewById(R.id.camera);
		TextView albumView = (TextView) findViewById(R.id.album);

		// 相机
		cameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// The camera is told to write to camera.jpg in external storage through
				// EXTRA_OUTPUT, so the result handler has to read the picture from that file.
				Uri uri = CommonUtils.getUri(mContext,
						new File(Environment.getExternalStorageDirectory(),
								"camera.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// e.g. TYPE_COVER gives 20*100+10 = 2010 here and 2011 for the gallery; with type
				// 0 the codes are just 10 and 11.
				mContext.startActivityForResult(intent, type * 100 + CAMERA);
				dismiss();
			}
		});

		// 相册
		albumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				
				// Setting outputX or outputY to 0 leaves out every crop extra.
				if (outputX != 0 && outputY != 0) {
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
					intent.putExtra("outputX", outputX);
					intent.putExtra("outputY", outputY);
				}
				intent.putExtra("return-data", true);
				mContext.startActivityForResult(intent, type * 100 + ALBUM);
				dismiss();
			}
		});
		// A ColorDrawable with no colour is transparent, so only the layout's own background
		// shows.
		getWindow().setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * 沉浸式状态
	 */
	private void applyCompat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
