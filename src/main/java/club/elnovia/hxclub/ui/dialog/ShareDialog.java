/*
 * Bottom sheet whose two buttons send the same web page message from a ToShareBean (url, title,
 * description and an optional thumbnail) either to a WeChat chat or to the moments; a third button
 * just closes it. Every share attempt closes the dialog, and a failed send shows a toast saying
 * whether WeChat is installed.
 */
package club.elnovia.hxclub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.moudle.share.ShareManager;
import club.elnovia.hxclub.util.common.CommonUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bottom sheet that shares a page to a WeChat chat or to the WeChat moments.
 */
public class ShareDialog extends Dialog {
	Context context;
	ShareManager.ToShareBean bean;

	public ShareDialog(Context context, ShareManager.ToShareBean bean) {
		super(context, R.style.loading_dialog);
		this.context = context;
		this.bean = bean;
		setContentView(R.layout.dialog_share);
		Window win = getWindow();
		// Zero decor padding, full width and bottom gravity make the window a full-width sheet
		// along the bottom edge.
		win.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SendMessageToWX.Req.WXSceneSession);
			}
		});
		findViewById(R.id.moments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void share(int scene) {
		// The API object is created and registered again on each share tap.
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = bean.getWebpageUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = bean.getTitle();
		msg.description = bean.getDescription();
		// The thumbnail comes from thumbRes; a drawable that is no bitmap leaves it out.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), bean.getThumbRes());
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Scaled to 120 by 120 and compressed as JPEG at quality 80 to keep the thumbnail
			// bytes small.
			Bitmap.createScaledBitmap(bmp, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes each request's transaction id differ from the
		// last.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// sendReq returning false picks the toast by whether the WeChat app is installed.
		if (!api.sendReq(req)) {
			CommonUtils.toast(context, api.isWXAppInstalled() ? "分享失败！" : "您还未安装微信客户端，无法分享");
		}
		// Closes the dialog whether or not the request was sent.
		dismiss();
	}
}
