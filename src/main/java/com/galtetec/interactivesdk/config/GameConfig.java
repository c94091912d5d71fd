/*
 * Holds one Activity in a static field for the whole process; it is null until setActivity is
 * called.
 */
package com.galtetec.interactivesdk.config;

import android.app.Activity;

public class GameConfig {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        GameConfig.activity = activity;
    }
}
