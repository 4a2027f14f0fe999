/*
 * Wraps one Android camera for frame capture. start opens the camera on first use, picks the
 * supported preview size and fps range closest to the requested ones, sets NV21 format and queues
 * two frame buffers. It then starts the preview through a texture, or through a hidden surface
 * when that path is unavailable or fails. Frames from the current camera go to the FrameCallback
 * given to start. Opening, starting, the surface callbacks and release all synchronize on
 * mCameraLock, and release clears mCamera so stale frames and surface events are ignored and a
 * later start reopens.
 */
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
     * Zero-length array used only as the monitor that serializes open, start, release and the
     * hidden-surface callbacks.
     */
    private final Object[] mCameraLock = new Object[0];
    /**
     * Chosen preview range in thousandths of a frame per second, the unit Camera.Parameters uses;
     * set by open.
     */
    int[] mFpsRange;
    HiddenSurface mHiddenSurface;
    private final int mId;
    private final int mRequestedFps;
    private final int mRequestedHeight;
    private final int mRequestedWidth;
    Size mSize;
    Camera mCamera;
    Parameters mParameters;
    
    /**
     * A zero argument falls back to its default, so (id, 0, 0, 30) requests 640x480 at 30 fps;
     * negative values pass through unchanged.
     */
    public CameraContainer(final int id, final int requestedWidth, final int requestedHeight, final int requestedFps) {
        this.mId = id;
        this.mRequestedWidth = zerocheck(requestedWidth, DEFAULT_WIDTH);
        this.mRequestedHeight = zerocheck(requestedHeight, DEFAULT_HEIGHT);
        this.mRequestedFps = zerocheck(requestedFps, DEFAULT_FPS);
    }
    
    /**
     * Changes only settings the device reports: the color effect is reset only when an effects
     * list exists, and continuous-video focus is set only when it is listed.
     */
    private void adjustForVideo(final Parameters parameters) {
        if (parameters.getSupportedColorEffects() != null) {
            parameters.setColorEffect("none");
        }
        if (parameters.getSupportedFocusModes().contains("continuous-video")) {
            parameters.setFocusMode("continuous-video");
        }
    }
    
    /**
     * Scores each range by the summed absolute log ratios of the requested rate to its bounds, so
     * a factor off above or below costs the same; the lowest score wins, the first on ties. For 24
     * fps (24000), [15000,30000] scores about 0.47+0.22=0.69, [30000,30000] about 0.45 and
     * [24000,24000] scores 0. With no list it returns a fixed range at exactly the requested rate.
     */
    private final int[] findMatchingFpsRange() {
        final double requested = this.mRequestedFps * 1000;
        List<int[]> ranges = this.mParameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            ranges = new ArrayList<int[]>();
        }
        int[] bestRange = { this.mRequestedFps * 1000, this.mRequestedFps * 1000 };
        double bestScore = Double.MAX_VALUE;
        for (final int[] range : ranges) {
            final double score = Math.abs(Math.log(requested / range[0])) + Math.abs(Math.log(requested / range[1]));
            if (score < bestScore) {
                bestScore = score;
                bestRange = range;
            }
        }
        return bestRange;
    }
    
    /**
     * Same log-ratio score over width and height: for 640x480, a 640x480 size scores 0 and
     * 1280x720 scores about 0.69+0.41=1.10.
     */
    private final Size findMatchingFrameSize() {
        final double requestedWidth = this.mRequestedWidth;
        final double requestedHeight = this.mRequestedHeight;
        double bestScore = Double.MAX_VALUE;
        Size bestSize = null;
        for (final Size size : this.mParameters.getSupportedPreviewSizes()) {
            final double score = Math.abs(Math.log(requestedWidth / size.width)) + Math.abs(Math.log(requestedHeight / size.height));
            if (score < bestScore) {
                bestSize = size;
                bestScore = score;
            }
        }
        return bestSize;
    }
    
    /**
     * Reached from start with the lock held and only while mCamera is null; all choices are
     * applied in a single setParameters call before the callback and buffers are registered.
     */
    private void open(final FrameCallback callback) {
        synchronized (this.mCameraLock) {
            mCamera = Camera.open(mId);
            mParameters = mCamera.getParameters();
            mSize = findMatchingFrameSize();
            mFpsRange = findMatchingFpsRange();
            mBpp = setImageFormat(ImageFormat.NV21);
            adjustForVideo(mParameters);
            mParameters.setPreviewSize(mSize.width, mSize.height);
            mParameters.setPreviewFpsRange(mFpsRange[0], mFpsRange[1]);
            mCamera.setParameters(mParameters);
            final PreviewCallback previewCallback = new PreviewCallback() {
                long nFrames = 0L;
                
                public void onPreviewFrame(final byte[] data, final Camera camera) {
                    // Drops frames from a camera that is no longer current, as after release or a
                    // reopen.
                    if (CameraContainer.this.mCamera != camera) {
                        return;
                    }
                    callback.onCameraFrame(CameraContainer.this, data);
                }
            };
            // Frame bytes plus 4096 bytes of slack; NV21 is 12 bits per pixel, so 640x480 gives
            // 640*480*12/8+4096 = 464896 bytes.
            final int bufferSize = mSize.width * mSize.height * mBpp / 8 + 4096;
            // With setPreviewCallbackWithBuffer the camera fills only buffers it has been given
            // and drops frames when none is free; these two are the only ones queued here.
            mCamera.addCallbackBuffer(new byte[bufferSize]);
            mCamera.addCallbackBuffer(new byte[bufferSize]);
            mCamera.setPreviewCallbackWithBuffer(previewCallback);
        }
    }
    
    /**
     * Returns the format's bits per pixel so open can size the callback buffers.
     */
    private final int setImageFormat(final int previewFormat) {
        mParameters.setPreviewFormat(previewFormat);
        return ImageFormat.getBitsPerPixel(previewFormat);
    }
    
    private static final int zerocheck(final int value, final int fallback) {
        if (value == 0) {
            return fallback;
        }
        return value;
    }
    
    public int getId() {
        return this.mId;
    }
    
    public Size getResolution() {
        return this.mSize;
    }
    
    /**
     * Identity comparison: only the exact instance opened here matches.
     */
    public boolean holdsCamera(final Camera camera) {
        return camera == this.mCamera;
    }
    
    public void release() {
        synchronized (this.mCameraLock) {
            if (this.mCamera != null) {
                // The callback is removed before stopping so no frame arrives during teardown;
                // nulling mCamera lets start reopen and makes the frame and surface checks reject
                // the old camera. Repeat calls do nothing once both fields are null.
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
            // On the texture path the preview starts at once; otherwise it waits for the hidden
            // surface, and if that surface already exists nothing more happens here.
            if (PlatformSupport.HONEYCOMB_SUPPORT && PlatformSupport.HONEYCOMB.setCameraPreviewTexture(this.mCamera)) {
                this.mCamera.startPreview();
            }
            else if (this.mHiddenSurface == null) {
                (this.mHiddenSurface = new HiddenSurface(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS) {
                    // Captures the camera current at creation so surface events arriving after a
                    // release or reopen are ignored.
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
        void onCameraFrame(CameraContainer camera, byte[] frame);
    }
}
