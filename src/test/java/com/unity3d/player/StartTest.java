/*
 * Checks the activity's start-up and lifecycle wiring under Robolectric. It covers the views and
 * helpers created in onCreate, attach and detach on pause and resume, the low-profile flag
 * returning after focus, and teardown on exit and destroy. It also covers UnityPlayer's camera
 * path. The tests read package-private fields of the activity and player directly, which needs
 * this package.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belberio.plugin.Sdk;

import org.cocos2dx.lib.SpeechHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsTheGame() throws Exception {
        UnityPlayerNativeActivity activity = LuaSide.start().get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity.mContainer, activity.mGlView.getParent());
        assertEquals(View.INVISIBLE, activity.mPausedView.getVisibility());
        // Bit 1 is View.SYSTEM_UI_FLAG_LOW_PROFILE, set by setSystemUiHidden in onCreate.
        assertEquals(1, activity.mContainer.getSystemUiVisibility() & 1);
        assertSame(activity, Sdk.getContext());
        assertNotNull(SpeechHelper.Instance);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        // The activity is expected to request sensor landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // Shows that the GL thread runs queued tasks and that Lua calls made there are logged as
        // coming from a GL thread.
        activity.runOnGLThread(() -> ReflectionHelper.nativeCallLuaFunctionWithString(3, "hello"));
        LuaSide.assertHeard(activity, 3, "hello");
    }

    @Test
    public void pausedViewShowsWhileDetachedAndHiddenSurfacesFollowTheGlView() throws Exception {
        ActivityController<UnityPlayerNativeActivity> controller = LuaSide.start();
        UnityPlayerNativeActivity activity = controller.get();
        // surfaceCreated is left empty so that only the container handling is tested.
        HiddenSurface hidden = new HiddenSurface(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS) {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }
        };
        hidden.create();
        // create() is expected to add the hidden SurfaceView as the container's last child.
        View surface = activity.mContainer.getChildAt(activity.mContainer.getChildCount() - 1);
        assertTrue(surface instanceof SurfaceView);

        // Pausing detaches both the GL view and the hidden surface and shows the paused view.
        controller.pause();
        assertNull(activity.mGlView.getParent());
        assertNull(surface.getParent());
        assertEquals(View.VISIBLE, activity.mPausedView.getVisibility());

        // Resuming attaches both again and hides the paused view.
        controller.resume();
        assertSame(activity.mContainer, activity.mGlView.getParent());
        assertSame(activity.mContainer, surface.getParent());
        assertEquals(View.INVISIBLE, activity.mPausedView.getVisibility());
        // Waits for the GL thread before the hidden surface is destroyed.
        LuaSide.syncGLThread(activity);

        hidden.destroy();
        assertNull(surface.getParent());
    }

    @Test
    public void lowProfileIsReappliedOnFocus() {
        UnityPlayerNativeActivity activity = LuaSide.start().get();
        // Re-applying first clears the low-profile bit.
        activity.onWindowFocusChanged(true);
        assertEquals(0, activity.mContainer.getSystemUiVisibility() & 1);
        // After 500 ms on the main looper, the bit is set again, so the reapply happens after a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, activity.mContainer.getSystemUiVisibility() & 1);
    }

    @Test
    public void exitFinishesAndDestroyUnregisters() {
        ActivityController<UnityPlayerNativeActivity> controller = LuaSide.start();
        // Sdk.exitGame is expected to end in the activity's exitGame, which finishes it.
        Sdk.exitGame();
        assertTrue(controller.get().isFinishing());

        // Destroy is reached through pause and stop, as Android does, and it should unregister the
        // battery receiver.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void webcamOpensAtTheNearestSizeAndFpsAndHandsOnFrames() throws Exception {
        // Robolectric's camera needs info for id 0 before that camera can be opened.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        UnityPlayer player = LuaSide.start().get().mUnityPlayer;

        // Asks for 300x200 at 14 fps. The nearest size expected is 320x240, and the fps range is
        // 15 fps, which the camera API writes in thousandths as 15000.
        player.initCamera(0, 300, 200, 14);
        Camera camera = player.mCamera.mCamera;
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(320, parameters.getPreviewSize().width);
        assertEquals(240, parameters.getPreviewSize().height);
        int[] fps = new int[2];
        parameters.getPreviewFpsRange(fps);
        assertArrayEquals(new int[] {15000, 15000}, fps);
        assertTrue(shadowOf(camera).isPreviewing());

        byte[] frame = new byte[] {1, 2, 3};
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(1, player.mFrameCount);
        // The player keeps the same array it was handed and counts one frame.
        assertSame(frame, player.mLastFrame);

        player.closeCamera();
        // closeCamera must release the camera as well as stop it.
        assertTrue(shadowOf(camera).isReleased());
    }
}
