/*
 * Writes a message to the Android log at the given priority, under the fixed tag "Unity".
 */
package com.unity3d.player;

final class Log
{
    static final String TAG = "Unity";

    static void Log(final int priority, final String message) {
        android.util.Log.println(priority, TAG, message);
    }
}
