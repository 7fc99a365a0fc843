/*
 * Writes debug lines under one tag; String.valueOf turns a null message into "null".
 */
package club.elnovia.hxclub.util.common;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    public static final String TAG = "HXClub";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void json(String json) {
        Log.d(TAG, String.valueOf(json));
    }
}
