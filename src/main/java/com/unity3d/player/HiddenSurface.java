package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

abstract class HiddenSurface implements SurfaceHolder.Callback
{
	private final Activity mGuiThreadDispatcher;
	private SurfaceView mHiddenSurface;
	private final int mSurfaceType;

	HiddenSurface(final int mSurfaceType) {
		// The manager's context must be an Activity or this cast throws; it is needed for
		// runOnUiThread.
		this.mGuiThreadDispatcher = (Activity)SurfaceManager.SURFACE_MANAGER.getContext();
		this.mSurfaceType = mSurfaceType;
	}

	/**
	 * View work is posted to the UI thread. The null check makes repeated create calls add only
	 * one view.
	 */
	void create() {
		this.mGuiThreadDispatcher.runOnUiThread((Runnable)new Runnable() {
			@Override
			public void run() {
				if (HiddenSurface.this.mHiddenSurface == null) {
					HiddenSurface.this.mHiddenSurface = new SurfaceView((Context)SurfaceManager.SURFACE_MANAGER.getContext());
					HiddenSurface.this.mHiddenSurface.getHolder().setType(HiddenSurface.this.mSurfaceType);
					HiddenSurface.this.mHiddenSurface.getHolder().addCallback((SurfaceHolder.Callback)HiddenSurface.this);
					SurfaceManager.SURFACE_MANAGER.addHidden((View)HiddenSurface.this.mHiddenSurface);
					HiddenSurface.this.mHiddenSurface.setVisibility(0);
				}
			}
		});
	}

	/**
	 * This is also posted to the UI thread, so it runs after any create posted earlier.
	 */
	void destroy() {
		this.mGuiThreadDispatcher.runOnUiThread((Runnable)new Runnable() {
			@Override
			public void run() {
				if (HiddenSurface.this.mHiddenSurface != null) {
					SurfaceManager.SURFACE_MANAGER.removeHidden((View)HiddenSurface.this.mHiddenSurface);
				}
				HiddenSurface.this.mHiddenSurface = null;
			}
		});
	}

	/**
	 * No-op defaults; only surfaceCreated must be supplied.
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int n2, final int n3) {
	}

	@Override
	public abstract void surfaceCreated(final SurfaceHolder p0);
	
	@Override
	public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
	}
}
