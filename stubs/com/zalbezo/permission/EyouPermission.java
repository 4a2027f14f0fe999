/*
 * Stand-in for the publisher SDK's permission helper (the SDK is not rebuilt here): it reports
 * whether the app already holds every permission asked for.
 */
package com.zalbezo.permission;

import android.content.Context;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnPermissionListener;

public class EyouPermission {
    public static void init(Context context, OnPermissionListener listener, String[] permissions) {
        EyouSDK.checkPermissions(context, permissions, listener);
    }
}
