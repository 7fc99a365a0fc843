/*
 * Loads pictures in two ways: decodeUriAsBitmap reads a content or file Uri through the
 * ContentResolver into one full-size Bitmap, and roundRecImageView has Glide fetch a URL,
 * center-crop it and put a rounded drawable into the ImageView.
 */
package club.elnovia.hxclub.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            // Decodes at full size with no sampling; a stream BitmapFactory can't decode gives
            // null, and any exception from opening or closing the stream also ends in null.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加载圆角图片
     */
    public static void roundRecImageView(final Context context, final ImageView imageView, String url) {
        Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                // The radius is 6 dp turned into pixels, so on a density of 3.0 the corners are 18
                // px.
                drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 6);
                imageView.setImageDrawable(drawable);
            }
        });
    }
}
