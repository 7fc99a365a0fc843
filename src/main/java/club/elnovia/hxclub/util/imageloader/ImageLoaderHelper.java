/*
 * Wraps Glide loading with a shared placeholder and error image and a 500 ms fade-in. showImage
 * uses every disk cache level and can attach a request listener. showImageWithoutCache skips the
 * disk and memory caches and loads into a prepared target. imageResource is read on each call, so
 * loads made before config use 0.
 */
package club.elnovia.hxclub.util.imageloader;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * 自定义图片加载
 */
public class ImageLoaderHelper {
    public static String imageLoaderCache = "cache";
    /**
     * Used as both the placeholder and the error image; it is 0 until config sets it.
     */
    public static int imageResource = 0;

    public static void showImage(Context context, String url, ImageView imageView) {
        showImage(context, url, imageView, imageResource, null);
    }

    public static void showImageWithoutCache(Context context, String url,
                                             GlideDrawableImageViewTarget glideDrawableImageViewTarget) {
        // DiskCacheStrategy.NONE together with skipMemoryCache(true) makes Glide fetch the url
        // again on every call instead of reusing a cached copy.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .animate(new ViewPropertyAnimation.Animator() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void animate(View view) {
                        // Setting alpha to 0 before animating to 1 gives the fade-in; setAlpha and
                        // ObjectAnimator need API 11, hence @TargetApi.
                        view.setAlpha(0f);
                        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                        fadeAnim.setDuration(500);
                        fadeAnim.start();
                    }
                }).placeholder(imageResource).error(imageResource).into(glideDrawableImageViewTarget);
    }

    public static void showImage(Context context, String url, ImageView imageView, int lodingImageResource,
                                 RequestListener listener) {
        // DiskCacheStrategy.ALL keeps both the source image and the transformed result on disk.
        DrawableRequestBuilder<String> builder = Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .animate(new ViewPropertyAnimation.Animator() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void animate(View view) {
                        view.setAlpha(0f);
                        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                        fadeAnim.setDuration(500);
                        fadeAnim.start();
                    }
                }).placeholder(lodingImageResource).error(lodingImageResource);
        // A null listener leaves the request without one, which the three-argument overload relies
        // on.
        if (listener != null) {
            builder.listener(listener);
        }
        builder.into(imageView);
    }

    /**
     * Both fields are static, so the new defaults apply to every later call in the process.
     */
    public static void config(String defaultImageLoaderCache, int defaultLoadingImg) {
        imageLoaderCache = defaultImageLoaderCache;
        imageResource = defaultLoadingImg;
    }
}
