/*
 * Checks the API level once, when the class loads; HONEYCOMB is null below API 11.
 */
package com.unity3d.player;

import android.os.Build;

class PlatformSupport
{
    static final boolean HONEYCOMB_SUPPORT = Build.VERSION.SDK_INT >= 11;
    static final IHoneycombSupport HONEYCOMB = HONEYCOMB_SUPPORT ? new HoneycombSupport() : null;
}
