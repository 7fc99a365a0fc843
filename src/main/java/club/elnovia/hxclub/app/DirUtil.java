/*
 * Creates the app's folders under the external storage root, one per DIRS entry.
 */
package club.elnovia.hxclub.app;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储中的目录
 */
public class DirUtil {

    public static final String[] DIRS = {"/HXClub/apk/", "/HXClub/Image/", "/HXClub/crash/", "/HXClub/cache/net/", "/HXClub/cache/img/"};

    public static void initDir() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String dir : DIRS)
            new File(root + dir).mkdirs();
    }
}
