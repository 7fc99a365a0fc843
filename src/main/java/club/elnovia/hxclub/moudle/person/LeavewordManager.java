/*
 * Sends a message-board action for the logged-in user to the liuyan_post endpoint through the
 * calling activity's connectNet, and reports the result through an ImageUploader.Callback. The
 * action is chosen by leixing, and the TYPE_ constants are the values offered for it. On status
 * "0" it calls onSuccess and then broadcasts LEAVEWORD_MOTIDY, which MainPageActivity forwards to
 * its fragment. On any other status or a network failure it calls onFailure, first toasting the
 * server's msg when there is one. With no stored user it opens login and fails at once.
 */
package club.elnovia.hxclub.moudle.person;

import android.content.Intent;

import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.upload.ImageUploader;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 留言管理类，发起留言、回复留言、删除留言等操作
 *
 */

public class LeavewordManager {
	
	public static final String TYPE_ADD = "add";
	public static final String TYPE_REPLY = "reply";
	public static final String TYPE_DEL = "del";
	
	/**
	 * Broadcast action sent only after a successful post.
	 */
	public static final String LEAVEWORD_MOTIDY = "LEAVEWORD_MOTIDY";
	
	/**
	 * 留言
	 * @param context
	 * @param leixing
	 * @param id
	 * @param ather
	 * @param ather_id
	 * @param spaceid 空间id
	 * @param title
	 * @param callback
	 */
	public static void doLeaveword(final BaseActivity context, final String leixing, String id, String ather, String ather_id, String spaceid, String title, final ImageUploader.Callback callback) {
		UserBean user = UserDAO.getUser(context);
		if (user != null && CommonUtils.isAvailable(user.getUserid())) {
			HashMap<String, String> map = new HashMap<>();
			map.put("webid", "12356");
			map.put("port", "android");
			map.put("userid", user.getUserid());
			map.put("authid", user.getAuthid());
			map.put("leixing", leixing);
			// Missing id, title, ather and ather_id are sent as the text "null", so these keys are
			// always in the form.
			map.put("id", getValue(id));
			map.put("title", getValue(title));
			map.put("ather", CommonUtils.isAvailable(ather) ? ather : getValue(ather));
			map.put("ather_id", CommonUtils.isAvailable(ather_id) ? ather_id : getValue(ather_id));
			// Unlike the keys above, spaceid is put as given with no "null" substitution.
			map.put("spaceid", spaceid);
			context.connectNet("https://api.server.example/json/open/liuyan_post.php", new OkHttpUtils.CallbackUI() {
				
				@Override
				public void onResponse(String result) throws Exception {
					ResultBean r = new Gson().fromJson(result, ResultBean.class);
					if (r != null && r.getStatus().equals("0")) {
						callback.onSuccess();
						// The broadcast goes out after the callback has already run.
						Intent intent = new Intent(LEAVEWORD_MOTIDY);
						context.sendBroadcast(intent);
					} else {
						if (r != null && CommonUtils.isAvailable(r.getMsg()))
							CommonUtils.toast(context, r.getMsg());
						callback.onFailure();
					}
				}
				
				@Override
				public void onFailure(Exception e) {
					callback.onFailure();
				}
			}, map, 0);
		} else {
			// Opening login does not retry the post, so the caller gets onFailure right away.
			LoginActivity.newInstance(context);
			callback.onFailure();
		}
	}
	
	/**
	 * Returns the text when CommonUtils.isAvailable accepts it, otherwise the literal string
	 * "null".
	 */
	private static String getValue(String text) {
		return CommonUtils.isAvailable(text) ? text : "null";
	}
}
