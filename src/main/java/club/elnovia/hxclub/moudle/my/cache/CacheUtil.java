/*
 * Reports and clears the app's files under a fixed folder on external storage. getCache adds up
 * the sizes of four subfolders (crash logs, network cache, images and downloaded APKs) and returns
 * the total as a formatted string. clearCache empties three of those folders directly and asks the
 * image loader to clear its own cache. It then calls getCache to decide whether the image folder
 * still needs to be emptied by hand.
 */
package club.elnovia.hxclub.moudle.my.cache;

import android.content.Context;
import android.os.Environment;

import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.imageloader.ImageCacheUtil;

import java.io.File;

public class CacheUtil {
    /**
     * Resolved once, when the class loads, so every path below shares the same external-storage
     * root.
     */
    static String SPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String getCache(Context context) {
        long crashSize = CommonUtils.getAutoFileOrFilesSize(SPATH + "/HXClub/crash/");
        long netcacheSize = CommonUtils.getAutoFileOrFilesSize(SPATH + "/HXClub/cache/net/");
        long cacheSize = CommonUtils.getAutoFileOrFilesSize(SPATH + "/HXClub/cache/img/");
        long apkSize = CommonUtils.getAutoFileOrFilesSize(SPATH + "/HXClub/apk/");

        // The four sizes are added as raw byte counts before formatting, so the returned string
        // reports a single combined total.
        return CommonUtils.formetFileSize(crashSize + netcacheSize + cacheSize + apkSize);
    }

    public static void clearCache(Context context) {

        //清除crash
        File crashfile = new File(SPATH + "/HXClub/crash/");
        CommonUtils.deleteInDir(crashfile);

        //netcache
        File netCacheFile = new File(SPATH + "/HXClub/cache/net/");
        CommonUtils.deleteInDir(netCacheFile);

        //apk
        File apk = new File(SPATH + "/HXClub/apk/");
        CommonUtils.deleteInDir(apk);
        ImageCacheUtil.getInstance().clearImageAllCache(context);

        // image cache left over after the loader cleared its own cache
        if(!getCache(context).equals("0B")) {
            File cache = new File(SPATH + "/HXClub/cache/img/");
            CommonUtils.deleteInDir(cache);
        }
    }
}
