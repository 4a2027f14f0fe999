/*
 * Holds low-profile system UI state and a texture-based camera preview. mLowProfile stores the
 * wanted state; setSystemUiHidden writes it and toggles only the low-profile flag. The visibility
 * listener and reApplySystemUiHiddenStatus re-assert it after a delay when the system changes the
 * UI.
 */
package com.unity3d.player;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;

public class HoneycombSupport implements IHoneycombSupport
{
    /**
     * One SurfaceTexture shared by every camera given to setCameraPreviewTexture, so a preview can
     * run without a visible view.
     */
    private static final SurfaceTexture DUMMY_TEXTURE = new SurfaceTexture(-1);
    /**
     * Volatile because delayed runnables on the view's handler read it apart from the threads that
     * set it.
     */
    private volatile boolean mLowProfile;
    
    public boolean getSystemUiHidden() {
        return this.mLowProfile;
    }
    
    public void preserveEGLContextOnPause(final GLSurfaceView glSurfaceView, final boolean preserveEGLContextOnPause) {
        glSurfaceView.setPreserveEGLContextOnPause(preserveEGLContextOnPause);
    }
    
    public void preserveSystemUiHiddenStatus(final View view) {
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(final int visibility) {
                // Any visibility change, such as the bars being revealed, restores the stored
                // state after 1000 ms.
                HoneycombSupport.this.applySystemUiHiddenStatus(view, 1000);
            }
        });
    }
    
    public void reApplySystemUiHiddenStatus(final View view) {
        if (this.mLowProfile) {
            this.setSystemUiHidden(view,false);
            // setSystemUiHidden(false) just overwrote the field, so it is restored to make the
            // delayed apply set low profile again.
            this.mLowProfile = true;
            this.applySystemUiHiddenStatus(view, 500);
        }
    }
    
    public boolean setCameraPreviewTexture(final Camera camera) {
        try {
            camera.setPreviewTexture(DUMMY_TEXTURE);
            return true;
        }
        catch (Exception ex) {
            // Any failure returns false so the caller falls back to a hidden surface.
            return false;
        }
    }
    
    public void setSystemUiHidden(final View view, final boolean lowProfile) {
        this.mLowProfile = lowProfile;
        int systemUiVisibility;
        if (this.mLowProfile) {
            // Only the low-profile bit is set or cleared; the view's other visibility flags are
            // kept.
            systemUiVisibility = (view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        else {
            systemUiVisibility = (view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        view.setSystemUiVisibility(systemUiVisibility);
    }
    
    private void applySystemUiHiddenStatus(final View view, final int delayMillis) {
        final Handler handler = view.getHandler();
        // A view with no handler is not attached, so the state is applied at once instead of
        // posted.
        if (handler == null) {
            this.setSystemUiHidden(view, this.mLowProfile);
        }
        else {
            handler.postDelayed(new Runnable() {
            	@Override
                public void run() {
                    // Reads mLowProfile when it runs, so the latest stored state wins over the
                    // value at posting time.
                    HoneycombSupport.this.setSystemUiHidden(view, mLowProfile);
                }
            }, delayMillis);
        }
    }	
}
