/*
 * Hosts an off-screen SurfaceView whose creation and removal are both posted to the UI thread of
 * the activity taken from SurfaceManager. Because both are posted there, they run in the order
 * they were requested. Subclasses supply surfaceCreated and may override surfaceDestroyed to react
 * when the view's surface appears or goes away.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

abstract class HiddenSurface implements SurfaceHolder.Callback
{
	/**
	 * The context is cast to Activity at construction, so it must be an Activity by then.
	 */
	private final Activity mGuiThreadDispatcher;
	private SurfaceView mHiddenSurface;
	private final int mSurfaceType;

	HiddenSurface(final int surfaceType) {
		this.mGuiThreadDispatcher = (Activity)SurfaceManager.SURFACE_MANAGER.getContext();
		this.mSurfaceType = surfaceType;
	}

	void create() {
		this.mGuiThreadDispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Guards against a second create adding a duplicate view.
				if (HiddenSurface.this.mHiddenSurface == null) {
					HiddenSurface.this.mHiddenSurface = new SurfaceView(SurfaceManager.SURFACE_MANAGER.getContext());
					// The type and callback are set before the view is added, so the first
					// surfaceCreated reaches this object.
					HiddenSurface.this.mHiddenSurface.getHolder().setType(HiddenSurface.this.mSurfaceType);
					HiddenSurface.this.mHiddenSurface.getHolder().addCallback(HiddenSurface.this);
					SurfaceManager.SURFACE_MANAGER.addHidden(HiddenSurface.this.mHiddenSurface);
					HiddenSurface.this.mHiddenSurface.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	void destroy() {
		this.mGuiThreadDispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (HiddenSurface.this.mHiddenSurface != null) {
					SurfaceManager.SURFACE_MANAGER.removeHidden(HiddenSurface.this.mHiddenSurface);
				}
				HiddenSurface.this.mHiddenSurface = null;
			}
		});
	}

	/**
	 * Size and format changes are ignored by default.
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
	}

	@Override
	public abstract void surfaceCreated(final SurfaceHolder surfaceHolder);
	
	@Override
	public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
	}
}
