/*
 * Stand-in for the publisher SDK's logger: android.util.Log under one tag.
 */
package com.zalbezo.tool;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "EyouSDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
