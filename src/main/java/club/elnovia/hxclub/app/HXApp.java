/*
 * Process-wide setup: on start it configures the HTTP cache folder, the SQLite helper and the
 * image loader with its cache folder and default drawable, and it keeps INDEX_TAG, the index tab
 * read across screens.
 */
package club.elnovia.hxclub.app;

import android.app.Application;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.db.HXSQLite;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

public class HXApp extends Application {

    /**
     * 首页当前标签
     */
    public static int INDEX_TAG = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // These cache paths match entries in DirUtil.DIRS.
        OkHttpUtils.configClient("/HXClub/cache/net/");
        HXSQLite.init(this);
        ImageLoaderHelper.config("/HXClub/cache/img/", R.drawable.ic_launcher);
    }
}
