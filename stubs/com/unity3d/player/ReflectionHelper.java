/*
 * Stand-in for the engine's bridge into the Lua VM, which is not here: each call is logged under
 * one tag (function id, text, thread), so a run reads what Lua heard.
 */
package com.unity3d.player;

import android.util.Log;

public class ReflectionHelper {
    public static final String TAG = "Lua";

    public static void nativeCallLuaFunctionWithString(int functionId, String text) {
        Log.i(TAG, "call " + functionId + " " + Thread.currentThread().getName() + " " + text);
    }

    public static void nativeReleaseLuaFunction(int functionId) {
        Log.i(TAG, "release " + functionId + " " + Thread.currentThread().getName());
    }
}
