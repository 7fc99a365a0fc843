/*
 * Clears Glide's image caches through one shared instance, memory on the calling thread and disk
 * on a new thread.
 */
package club.elnovia.hxclub.util.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 图片缓存管理
 */
public class ImageCacheUtil {

    private static final ImageCacheUtil INSTANCE = new ImageCacheUtil();

    public static ImageCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 清除内存和磁盘中的图片缓存
     */
    public void clearImageAllCache(final Context context) {
        Glide.get(context).clearMemory();
        // Glide's disk clear must not run on the main thread, while clearMemory must, so the two
        // calls are split.
        new Thread() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }.start();
    }
}
