/*
 * Sets the shared HXApp.INDEX_TAG and starts IndexActivity with FLAG_ACTIVITY_CLEAR_TOP, so the
 * index screen can read the wanted tab when it opens.
 */
package club.elnovia.hxclub.app;

import android.app.Activity;
import android.content.Intent;

import club.elnovia.hxclub.moudle.index.IndexActivity;

/**
 * 页面跳转管理
 */
public class ActivityManager {

    /**
     * 回到首页并显示指定标签；首页之上的页面都会关闭，首页按INDEX_TAG重新打开
     */
    public static void openIndex(Activity activity, int tab) {
        HXApp.INDEX_TAG = tab;
        Intent intent = new Intent(activity, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
