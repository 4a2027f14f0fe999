/*
 * Stand-in for the game engine's player, which is not rebuilt here. It keeps the current activity,
 * renders nothing into the GL view (the engine draws the game), and is the engine's side of the
 * webcam: it opens a CameraContainer and keeps the frames it is handed, as the native side would.
 */
package com.unity3d.player;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UnityPlayer implements GLSurfaceView.Renderer, CameraContainer.FrameCallback {
    public static Activity currentActivity;

    CameraContainer mCamera;
    int mFrameCount;
    byte[] mLastFrame;

    public void initCamera(int id, int width, int height, int fps) throws Exception {
        mCamera = new CameraContainer(id, width, height, fps);
        mCamera.start(null, this);
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onCameraFrame(CameraContainer camera, byte[] frame) {
        mFrameCount++;
        mLastFrame = frame;
        // The buffer goes back to the camera for the next frame.
        camera.mCamera.addCallbackBuffer(frame);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
