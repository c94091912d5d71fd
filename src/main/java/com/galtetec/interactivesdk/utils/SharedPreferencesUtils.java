/*
 * Saves a string by key in the private interactivesdk preferences file; apply() updates memory at
 * once and writes to disk in the background.
 */
package com.galtetec.interactivesdk.utils;

import android.content.Context;

public class SharedPreferencesUtils {
    public static final String FILE_NAME = "interactivesdk";

    public static void setParam(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
