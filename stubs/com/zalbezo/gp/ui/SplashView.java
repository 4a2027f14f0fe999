/*
 * Stand-in for the publisher SDK's splash screen, which is not rebuilt here: it only logs.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;

import com.zalbezo.tool.LogUtil;

public class SplashView {
    public static void show(Activity activity) {
        LogUtil.d("splash shown on " + activity.getLocalClassName());
    }
}
