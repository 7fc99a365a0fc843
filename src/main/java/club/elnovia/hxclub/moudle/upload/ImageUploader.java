/*
 * Sends an image upload or an image delete request to the server on behalf of the stored user.
 * upload() encodes the bitmap as Base64 on a new thread, then posts a form with the user id, auth
 * id, type and image through activity.connectNet. It reports through Callback according to the
 * reply status. delete() builds a similar form for a picture id and posts it. In both, a reply
 * whose status is "0" counts as success, and a missing user or user id finishes the activity
 * instead of sending anything.
 */
package club.elnovia.hxclub.moudle.upload;

import android.graphics.Bitmap;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.CacheType;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class ImageUploader {
    /**
     * These are values for the type field of an upload request; upload takes type as a plain
     * string, so other values are not rejected here.
     */
    public static final String TYPE_THUMB="thumb";
    public static final String TYPE_COVER="cover";
    public static final String TYPE_PHOTO="photo";


    /**
     * upload calls onFailure for a null bitmap, a network failure or a non-"0" status. delete only
     * ever calls onSuccess.
     */
    public interface Callback{
        void onSuccess();
        void onFailure();
    }

    public static void upload(final BaseActivity activity,final String type, final Bitmap bitmap, final Callback callback) {
        activity.showLoadding("图片转码中...");
        // The Base64 encoding of the bitmap runs on this new thread rather than on the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                if (bitmap == null) {
                    CommonUtils.toast(activity,activity.getString(R.string.error_pickimg));
                    callback.onFailure();
                } else {
                    UserBean user= UserDAO.getUser(activity);
                    // With no stored user, or a user id that isAvailable rejects, the activity is
                    // finished and neither callback method runs.
                    if(user==null||!CommonUtils.isAvailable(user.getUserid())){
                        CommonUtils.toast(activity,activity.getString(R.string.no_user));
                        activity.finish();
                        return;
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("webid", "12356");
                    map.put("port", "android");
                    map.put("userid", user.getUserid());
                    map.put("authid", user.getAuthid());
                    map.put("type", type);
                    // The whole image goes into the content field as one Base64 string, so the
                    // request grows with the bitmap.
                    String stream = CommonUtils.bitmap2StrByBase64(bitmap);
                    map.put("content", stream);
                    activity.connectNet("https://api.example/json/open/imgupload.php", new OkHttpUtils.CallbackUI() {

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure();
                        }

                        @Override
                        public void onResponse(String result) throws Exception {
                            Gson gson=new Gson();
                            ResultBean resultBean=gson.fromJson(result,ResultBean.class);
                            // A reply that Gson parses to null triggers neither callback.
                            // Otherwise the server message is shown after either outcome.
                            if(resultBean!=null){
                                if(resultBean.getStatus().equals("0")){
                                    callback.onSuccess();
                                }else {
                                    callback.onFailure();
                                }
                                CommonUtils.toast(activity,resultBean.getMsg());
                            }
                        }
                    }, map, CacheType.ONLY_NETWORK,"upload",true);

                }
            }

        }.start();

    }


    /**
     * Unlike upload, this does the user check and the form set-up on the calling thread. It sends
     * type "space" together with the picture id pid.
     */
    public static void delete(final BaseActivity activity,String pid,final Callback callback ){
        final UserBean user= UserDAO.getUser(activity);
        if(user==null||!CommonUtils.isAvailable(user.getUserid())){
            CommonUtils.toast(activity,activity.getString(R.string.no_user));
            activity.finish();
            return;
        }

        activity.showLoadding();
        HashMap<String, String> map = new HashMap<>();
        map.put("webid", "12356");
        map.put("port", "android");
        map.put("userid", user.getUserid());
        map.put("authid", user.getAuthid());
        map.put("type", "space");
        map.put("pid", pid);
        activity.hideLoadding();
        activity.connectNet("https://api.example/json/open/img_manage.php", new OkHttpUtils.CallbackUI() {
            @Override   
            public void onFailure(Exception e) {
                CommonUtils.toast(activity,"删除图片失败！");
            }

            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                Gson gson=new Gson();
                ResultBean resultBean=gson.fromJson(result,ResultBean.class);
                // A non-"0" status only shows the server message and never calls the callback; a
                // network failure also only shows a toast.
                if(resultBean!=null){
                    if(resultBean.getStatus().equals("0")){
                        callback.onSuccess();
                        CommonUtils.toast(activity,"删除图片完成！");
                    }else {
                        CommonUtils.toast(activity,resultBean.getMsg());
                    }
                }
            }
        }, map, CacheType.ONLY_NETWORK);
    }
}
