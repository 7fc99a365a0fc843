/*
 * Writes the image shown in a PhotoView as a full-quality JPEG into the HXClub/Image folder under
 * the root returned by CommonUtils.sdDir. It then asks the media scanner to index the file and
 * shows a toast with the outcome. All of this runs on a new background thread, so the caller
 * returns at once.
 */
package club.elnovia.hxclub.moudle.person.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import club.elnovia.hxclub.ui.photoview.PhotoView;
import club.elnovia.hxclub.util.common.CommonUtils;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

public class SaveManager {

    public static void save(Context context,PhotoView photo){
         new Thread(){
             @Override
             public void run() {
                 super.run();
                 try {
                     // The cast expects a Glide-loaded drawable; any other drawable type throws
                     // and ends in the failure toast.
                     Bitmap mBitmap = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
                     // The millisecond timestamp keeps each save's name distinct, for example
                     // hxclubIMG followed by the current millis.
                     String fileName = "hxclubIMG" + System.currentTimeMillis();
                     File file = new File(CommonUtils.sdDir()+"/HXClub/Image/" + fileName + ".jpg");
                     FileOutputStream out = new FileOutputStream(file);
                     mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                     out.flush();
                     out.close();
                     Uri uri = Uri.fromFile(file);
                     context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                     // A plain background thread has no Looper of its own, so one is prepared
                     // before the toast call.
                     Looper.prepare();
                     CommonUtils.toast(context,"图片已保存至/HXClub/Image/文件夹");
                     Looper.myLooper().quit();
                     Looper.loop();
                 }catch (Exception e){
                     e.printStackTrace();
                     Looper.prepare();
                     CommonUtils.toast(context,"图片保存失败！");
                     Looper.myLooper().quit();
                     Looper.loop();
                 }
             }
         }.start();
    }
}
