/*
 * Declares the GL, system UI and camera operations that callers reach through
 * PlatformSupport.HONEYCOMB, which holds an implementation only on API 11 and later.
 */
package com.unity3d.player;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.View;

public interface IHoneycombSupport
{
    void preserveEGLContextOnPause(GLSurfaceView glSurfaceView, boolean preserveEGLContextOnPause);

    void preserveSystemUiHiddenStatus(View view);

    void reApplySystemUiHiddenStatus(View view);

    boolean setCameraPreviewTexture(Camera camera);

    void setSystemUiHidden(View view, boolean lowProfile);
}
