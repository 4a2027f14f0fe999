package com.unity3d.player;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

class CameraContainer
{
    public static final int DEFAULT_FPS = 24;
    public static final int DEFAULT_HEIGHT = 480;
    public static final int DEFAULT_WIDTH = 640;
    int mBpp;
    /**
     * Guards mCamera and mHiddenSurface; open, release, start and the surface callbacks all take
     * this monitor.
     */
    private final Object[] mCameraLock = new Object[0];
    int[] mFpsRange;
    HiddenSurface mHiddenSurface;
    private final int mId;
    private final int mRequestedFps;
    private final int mRequestedHeight;
    private final int mRequestedWidth;
    Size mSize;
    Camera mCamera;
    Parameters mParameters;
    
    public CameraContainer(final int id, final int mRequestedWidth, final int mRequestedHeight, final int mRequestedFps) {
        // A zero width, height or fps falls back to 640, 480 or 24; negative values pass through
        // unchanged.
        this.mId = id;
        this.mRequestedWidth = zerocheck(mRequestedWidth, 640);
        this.mRequestedHeight = zerocheck(mRequestedHeight, 480);
        this.mRequestedFps = zerocheck(mRequestedFps, 24);
    }
    
    private void adjustForVideo(final Parameters parameters) {
        if (parameters.getSupportedColorEffects() != null) {
            parameters.setColorEffect("none");
        }
        if (parameters.getSupportedFocusModes().contains("continuous-video")) {
            parameters.setFocusMode("continuous-video");
        }
    }
    
    /**
     * Scores each range by |ln(req/min)| + |ln(req/max)|, so being too high and being too low by
     * the same ratio cost the same. For a request of 24 fps, {15000,30000} scores 0.47+0.22=0.69
     * and {24000,24000} scores 0. A strict < keeps the first of equal scores. With no supported
     * list, the requested pair is returned.
     */
    private final int[] findMatchingFpsRange() {
        final double n = this.mRequestedFps * 1000;
        List<int[]> list;
        final List supportedPreviewFpsRange = list = this.mParameters.getSupportedPreviewFpsRange();
        if (supportedPreviewFpsRange == null) {
            list = new ArrayList<int[]>();
        }
        // The fps values in these ranges are scaled by 1000.
        final int[] array = { this.mRequestedFps * 1000, this.mRequestedFps * 1000 };
        int[] array2 = array;
        double n2 = Double.MAX_VALUE;
        for (final int[] array3 : list) {
            double n3 = array3[0];
            Double.isNaN(n);
            Double.isNaN(n3);
            n3 = Math.abs(Math.log(n / n3));
            final double n4 = n;
            final double n5 = array3[1];
            Double.isNaN(n4);
            Double.isNaN(n5);
            final double n6 = n3 + Math.abs(Math.log(n4 / n5));
            int[] array4;
            if (n6 < n2) {
                n2 = n6;
                array4 = array3;
            }
            else {
                array4 = array2;
            }
            array2 = array4;
        }
        return array2;
    }
    
    /**
     * Uses the same log-ratio score as the fps match. For a 640x480 request, 1280x720 scores
     * ln2+ln1.5=1.10 and 320x240 scores ln2+ln2=1.39, so 1280x720 wins.
     */
    private final Size findMatchingFrameSize() {
        final double n = this.mRequestedWidth;
        final double n2 = this.mRequestedHeight;
        double n4 = 1.7976931348623157E308;
        Size size = null;
        for (final Size size2 : this.mParameters.getSupportedPreviewSizes()) {
            double n3 = size2.width;
            Double.isNaN(n);
            Double.isNaN(n3);
            n3 = Math.abs(Math.log(n / n3));
            final double n5 = size2.height;
            Double.isNaN(n2);
            Double.isNaN(n5);
            final double n6 = n3 + Math.abs(Math.log(n2 / n5));
            Size size3;
            if (n6 < n4) {
                size3 = size2;
                n4 = n6;
            }
            else {
                size3 = size;
            }
            size = size3;
        }
        return size;
    }
    
    /**
     * Callers must already hold mCameraLock (start does); the nested synchronized is reentrant.
     * Sizes and formats are chosen on mParameters before the single setParameters call.
     */
    private void open(final FrameCallback callback) {
        synchronized (this.mCameraLock) {
            mCamera = Camera.open(mId);
            mParameters = mCamera.getParameters();
            mSize = findMatchingFrameSize();
            mFpsRange = findMatchingFpsRange();
            mBpp = setImageFormat(17);
            adjustForVideo(mParameters);
            mParameters.setPreviewSize(mSize.width, mSize.height);
            mParameters.setPreviewFpsRange(mFpsRange[0], mFpsRange[1]);
            mCamera.setParameters(mParameters);
            final PreviewCallback callback2 = new PreviewCallback() {
                long nFrames = 0L;
                
                public void onPreviewFrame(final byte[] array, final Camera camera) {
                    // Frames from a camera that was since released or replaced are dropped.
                    if (CameraContainer.this.mCamera != camera) {
                        return;
                    }
                    callback.onCameraFrame(CameraContainer.this, array);
                }
            };
            // The 4096 bytes are slack above the frame. With 16 bits per pixel at 640x480, that is
            // 614400 + 4096 = 618496 bytes.
            final int n = mSize.width * mSize.height * mBpp / 8 + 4096;
            // With setPreviewCallbackWithBuffer, frames are delivered only into buffers queued
            // here, so two are queued.
            mCamera.addCallbackBuffer(new byte[n]);
            mCamera.addCallbackBuffer(new byte[n]);
            mCamera.setPreviewCallbackWithBuffer((Camera.PreviewCallback)callback2);
        }
    }
    
    private final int setImageFormat(final int previewFormat) {
        mParameters.setPreviewFormat(previewFormat);
        return ImageFormat.getBitsPerPixel(previewFormat);
    }
    
    private static final int zerocheck(final int n, final int n2) {
        int n3 = n;
        if (n == 0) {
            n3 = n2;
        }
        return n3;
    }
    
    public int getId() {
        return this.mId;
    }
    
    public Size getResolution() {
        return this.mSize;
    }
    
    /**
     * Reference comparison, so only the exact instance opened here matches.
     */
    public boolean holdsCamera(final Camera mCamera) {
        return mCamera == this.mCamera;
    }
    
    public void release() {
        synchronized (this.mCameraLock) {
            // The callback is cleared and preview stopped before release; nulling mCamera makes
            // later surface and preview callbacks ignore it.
            if (this.mCamera != null) {
                this.mCamera.setPreviewCallbackWithBuffer(null);
                this.mCamera.stopPreview();
                this.mCamera.release();
                this.mCamera = null;
            }
            if (this.mHiddenSurface != null) {
                this.mHiddenSurface.destroy();
                this.mHiddenSurface = null;
            }
        }
    }
    
    public void start(final FrameLayout frameLayout, final FrameCallback frameCallback) throws Exception {
        synchronized (this.mCameraLock) {
            if (this.mCamera == null) {
                this.open(frameCallback);
            }
            // The texture path is preferred. If it fails, a hidden surface is used, and it is
            // created at most once.
            if (PlatformSupport.HONEYCOMB_SUPPORT && PlatformSupport.HONEYCOMB.setCameraPreviewTexture(this.mCamera)) {
                this.mCamera.startPreview();
            }
            else if (this.mHiddenSurface == null) {
                (this.mHiddenSurface = new HiddenSurface(3) {
                    // This captures the camera present when the surface was built, so callbacks
                    // from a stale surface do nothing.
                    Camera cameraConnectedToThisSurface = mCamera;
                    
                    @Override
                    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
                        synchronized (CameraContainer.this.mCameraLock) {
                            if (CameraContainer.this.mCamera != this.cameraConnectedToThisSurface) {
                                return;
                            }
                            try {
                                CameraContainer.this.mCamera.setPreviewDisplay(surfaceHolder);
                                CameraContainer.this.mCamera.startPreview();
                            }
                            catch (Exception ex) {
                                Log.Log(6, "Unable to initialize webcam data stream: " + ex.getMessage());
                            }
                        }
                    }
                    
                    @Override
                    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
                        synchronized (CameraContainer.this.mCameraLock) {
                            if (CameraContainer.this.mCamera != this.cameraConnectedToThisSurface) {
                                return;
                            }
                            CameraContainer.this.mCamera.stopPreview();
                            return;
                        }
                    }
                }).create();
            }
        }
    }
    
    interface FrameCallback
    {
        void onCameraFrame(CameraContainer p0, byte[] p1);
    }
}
