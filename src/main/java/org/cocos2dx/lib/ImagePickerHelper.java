package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;

import com.belberio.plugin.Sdk;
import com.unity3d.player.ReflectionHelper;

/**
 * Hands a picked image back to Lua: its URI as text, or "" when the pick was cancelled or gave
 * no image.
 */
public class ImagePickerHelper {
    private static int _pickCallback = 0;

    public static void setPickCallback(int aCallback)
    {
        _pickCallback = aCallback;
    }

    public static void handleResult(int requestCode, int resultCode, Intent data) {
        final String uri = (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
                ? data.getData().toString() : "";
        Sdk.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ReflectionHelper.nativeCallLuaFunctionWithString(_pickCallback, uri);
            }
        });
    }
}
