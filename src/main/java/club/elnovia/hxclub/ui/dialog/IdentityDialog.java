/*
 * Lets the user pick one of three identity labels, shown as selectable images, loaded from the
 * teacher, student and business strings. onCreate binds the labels to the text views and marks the
 * current identity through choose(). Each item's click selects its label, reports it to the
 * listener and dismisses. choose() keeps this.identity and the activated states of the three
 * images in step.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.util.common.CommonUtils;

public class IdentityDialog extends AlertDialog {
	Activity mContext;

	ImageView item1;
	ImageView item2;
	ImageView item3;
	DialogCallBackListener listener;
	String identity;
	/**
	 * Order matters: index i maps to item(i+1) and text(i+1) in the layout.
	 */
	String[] identities;

	public interface DialogCallBackListener {
		public void callBack(String identity);
	}

	public IdentityDialog(Activity context, String identity,
			DialogCallBackListener listener) {
		super(context);
		mContext = context;
		this.identity = identity;
		this.listener = listener;
		identities = new String[] {
				context.getResources().getString(R.string.teacher),
				context.getResources().getString(R.string.student),
				context.getResources().getString(R.string.business) };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyCompat();
		setContentView(R.layout.dialog_item3);

		item1 = (ImageView) findViewById(R.id.item1);
		item2 = (ImageView) findViewById(R.id.item2);
		item3 = (ImageView) findViewById(R.id.item3);
		((TextView) findViewById(R.id.text1)).setText(identities[0]);
		((TextView) findViewById(R.id.text2)).setText(identities[1]);
		((TextView) findViewById(R.id.text3)).setText(identities[2]);
		// Must come after the findViewById calls, since choose() touches the item views.
		choose(identity);
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// choose() runs before the callback because the callback reads this.identity,
				// which choose() has just set; the listener therefore receives the localized
				// label, not an index.
				choose(identities[0]);
				if (listener != null) {
					listener.callBack(identity);
				}
				dismiss();

			}

		});
		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choose(identities[1]);
				if (listener != null) {
					listener.callBack(identity);
				}
				dismiss();
			}

		});
		item3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choose(identities[2]);
				if (listener != null) {
					listener.callBack(identity);
				}
				dismiss();
			}

		});
		getWindow().setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * Matches by exact string equality, and the activated state gives the chosen image its
	 * selected look. When CommonUtils.isAvailable rejects the value all three are cleared. An
	 * accepted value that matches no label leaves the previous states unchanged.
	 */
	private void choose(String identity) {
		this.identity = identity;
		if (CommonUtils.isAvailable(identity)) {
			int index = -1;
			for (int i = 0; i < identities.length; i++) {
				if (identity.equals(identities[i])) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				switch (index) {
				case 0:
					item1.setActivated(true);
					item2.setActivated(false);
					item3.setActivated(false);
					break;

				case 1:
					item1.setActivated(false);
					item2.setActivated(true);
					item3.setActivated(false);

					break;
				case 2:
					item1.setActivated(false);
					item2.setActivated(false);
					item3.setActivated(true);
					break;
				}
			}
		} else {
			item1.setActivated(false);
			item2.setActivated(false);
			item3.setActivated(false);
		}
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
