/*
 * Writes debug messages to Logcat under the tag interactivesdk.
 */
package com.galtetec.interactivesdk.utils;

import android.util.Log;

public class Utils {
    private static final String TAG = "interactivesdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
