/*
 * Lets the user pick between two image buttons marked 男 and 女. In onCreate it sets the window
 * flags, inflates the layout, and marks the initial choice from type. Tapping either image marks
 * it active, passes its value to the listener and closes the dialog.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.util.common.CommonUtils;

public class SexDialog extends AlertDialog{
	Activity mContext;
	String type;
	DialogCallBackListener listener;

	public static interface DialogCallBackListener {
		public void callBack(String value);
	}

	public SexDialog(Activity context, String type, DialogCallBackListener listener) {
		super(context);
		mContext = context;
		this.type = type;
		this.listener = listener;
	}

	ImageView male, female;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so the fullscreen flag is set on the window before its
		// content is built.
		applyCompat();
		setContentView(R.layout.dialog_sex);
		male = (ImageView) findViewById(R.id.male);
		female = (ImageView) findViewById(R.id.female);
		// Must follow the findViewById calls, because choose reads male and female.
		choose(type);

		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				choose("男");
				if (listener != null)
					listener.callBack("男");
				SexDialog.this.dismiss();
			}
		});

		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				choose("女");
				if (listener != null)
					listener.callBack("女");
				SexDialog.this.dismiss();
			}
		});

		// A ColorDrawable created without a colour is transparent, which replaces the default
		// window background.
		getWindow().setBackgroundDrawable(new ColorDrawable());
	}

	private void choose(String type) {
		if (CommonUtils.isAvailable(type)) {
			// A non-empty type other than 男 or 女 matches no case and leaves both images as they
			// were.
			switch (type) {
				case "男":
					male.setActivated(true);
					female.setActivated(false);
					break;
				case "女":
					male.setActivated(false);
					female.setActivated(true);
					break;
			}
		} else {
			male.setActivated(false);
			female.setActivated(false);
		}
	}

	/**
	 *  KITKAT及以上弹框全屏显示
	 */
	private void applyCompat() {
		// The fullscreen flag is applied only on KITKAT and later; older versions keep the default
		// window.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
