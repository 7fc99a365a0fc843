/*
 * Keeps the logged-in user in HXSQLite's usertable and caches it in the static sUserBean. getUser
 * returns the cache or, when it is empty, loads the newest row with islogin 1 and fills the cache.
 * setUser inserts or updates the row for the user's userid, and exitUser sets islogin to 0 on
 * every row; both reset the cache so the next getUser rereads the database. Login and logout are
 * announced through broadcasts with the actions LOGIN_SUCCESS and INFO_MODIFY.
 */
package club.elnovia.hxclub.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.util.common.CommonUtils;

public class UserDAO {
	/**
	 * null means the next getUser must read the database; setUser and exitUser both reset it to
	 * null.
	 */
	public static UserBean sUserBean;
	public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
	/**
	 * 获取用户信息
	 * @param activity
	 * @return
	 */
	public static UserBean getUser(Context activity) {
		UserBean info = sUserBean;
		// With no logged-in row the method returns null and leaves the cache null, so every later
		// call queries again.
		if (info == null) {
			HXSQLite sqlite = new HXSQLite(activity);
			SQLiteDatabase db = sqlite.getReadableDatabase();
			Cursor mCursor = db.query("usertable", new String[] {"_id", "userid", "authid", "ssoid", "username", "xingming", "thumb", "mobile"}, "islogin=?",
					new String[]{"1"}, null, null, "_id desc");
			// Rows arrive in _id desc order, so the logged-in row with the highest _id, the one
			// stored last, is returned.
			if (mCursor.moveToNext()) {
				// Indexes follow the projection above: 0 is _id and is skipped, and 1 through 7
				// are userid through mobile, passed in that order.
				info = new UserBean(mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7));
				sUserBean = info;
			}
			mCursor.close();
			db.close();
		}
		return info;
	}

	/**
	 * 写入用户
	 * @param user
	 * @param activity
	 * @param isGeTui 是否发送登录成功广播 是true否false
	 */
	public static void setUser(UserBean user, Context activity, boolean isGeTui) {
		HXSQLite sqlite = new HXSQLite(activity);
		SQLiteDatabase db = sqlite.getWritableDatabase();
		String[] columns = new String[] { "_id", "userid", "islogin" };
		ContentValues cv = new ContentValues();
		// 外部卡可用且userid不为空的时候，数据库才可写
		if (CommonUtils.isAvailable(user.getUserid())
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

			// Only whether a row exists matters here; the cursor is closed right after
			// moveToFirst, without reading any column.
			Cursor cursor = db.query("usertable", columns, "userid=?",
					new String[] { "" + user.getUserid() }, null, null,
					"_id desc");

			// 进行登录信息保存
			boolean exists = cursor.moveToFirst();
			cursor.close();
			// Other rows keep their islogin value, so several can be 1 at once; an updated row
			// also keeps its old _id, so getUser may still return another user with a higher _id.
			cv.put("islogin", 1);
			cv.put("userid", user.getUserid());
			cv.put("authid", user.getAuthid());
			cv.put("ssoid", user.getSsoid());
			cv.put("username", user.getUsername());
			cv.put("xingming", user.getXingming());
			cv.put("thumb", user.getThumb());
			cv.put("mobile", user.getMobile());
			// Updating an existing row rather than inserting avoids a second row with the same
			// userid.
			if (exists) {
				db.update("usertable", cv, "userid=?",
						new String[] { "" + user.getUserid() });
			} else {
				db.insert("usertable", null, cv);
			}
			db.close();
			// The broadcast goes out only after the write and close, and only on the branch where
			// the write happened.
			if (isGeTui) {
				loginSuccess(activity);
			}
		} else {
			db.close();
		}
		// Cleared on both branches, so even a skipped write forces the next getUser to reread the
		// database.
		sUserBean = null;
	}

	/**
	 * 退出用户
	 * 
	 * @param context
	 */
	public static void exitUser(Context context) {
		HXSQLite sqlite = new HXSQLite(context);
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("islogin", 0);
		// A null where clause updates every row, logging out all stored users, not only the
		// current one.
		db.update("usertable", cv, null, null);
		db.close();
		sUserBean = null;
		// Unlike setUser, logout always broadcasts, and its action is INFO_MODIFY rather than
		// LOGIN_SUCCESS.
		Intent intent = new Intent("INFO_MODIFY");
		context.sendBroadcast(intent);
	}

	
	/**
	 * Broadcasts the LOGIN_SUCCESS action with no extras; setUser calls it only when isGeTui is
	 * true and the save ran.
	 */
	public static void loginSuccess(Context context) {
		Intent intent = new Intent(LOGIN_SUCCESS);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Only shows the message through CommonUtils.toast; neither the database nor the cache
	 * changes.
	 */
	public static void loginFailed(Context context, String message) {
		CommonUtils.toast(context, message);
	}
}
