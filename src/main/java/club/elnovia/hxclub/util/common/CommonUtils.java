/*
 * Static helpers for the app: string checks, toasts, MD5 hex digests, shareable file URIs,
 * recursive file sizes and deletion, Base64 JPEG text and lenient integer parsing. They keep no
 * state between calls, and toast alone switches threads itself.
 */
package club.elnovia.hxclub.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 常用工具方法
 */
public class CommonUtils {

    /**
     * @return 字符串不为null且不为空
     */
    public static boolean isAvailable(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * 在主线程上显示Toast
     */
    public static void toast(final Context context, final String msg) {
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper, because a Toast needs a thread with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and written as two lowercase hex digits, so the
            // 16-byte digest always becomes 32 characters; a byte of -1 gives "ff".
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // A null str fails inside the try and is wrapped here too, so callers only ever see an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android 7.0起用FileProvider共享文件
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return Uri.fromFile(file);
    }

    public static void limitNums(EditText editText, int max) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static String bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 文件或目录（含子目录）的大小
     */
    public static long getAutoFileOrFilesSize(String path) {
        return size(new File(path));
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing or unreadable path; a file counts its
        // length, anything else counts 0.
        if (children == null)
            return file.isFile() ? file.length() : 0;
        long sum = 0;
        for (File child : children)
            sum += size(child);
        return sum;
    }

    public static String formetFileSize(long size) {
        if (size == 0)
            return "0B";
        // Two decimals above the byte range: 1536 gives 1536 / 1024.0 = 1.5, printed as "1.50KB";
        // 1023 stays "1023B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024)
            return size + "B";
        if (size < 1048576)
            return df.format(size / 1024.0) + "KB";
        if (size < 1073741824)
            return df.format(size / 1048576.0) + "MB";
        return df.format(size / 1073741824.0) + "GB";
    }

    /**
     * 清空目录
     */
    public static void deleteInDir(File dir) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        // A child is emptied before it is deleted, since File.delete fails on a non-empty
        // directory; dir itself stays.
        for (File child : children) {
            deleteInDir(child);
            child.delete();
        }
    }

    public static int getInt(String str) {
        try {
            // Trims first, so " 42 " gives 42; null, empty, non-numeric or out-of-int-range text
            // gives 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String sdDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
