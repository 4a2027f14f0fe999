/*
 * Keeps a FrameLayout's children in step with a single GL view: registered hidden surfaces are
 * placed in the container only while a GL view is attached, and the paused view is visible only
 * while none is. Hidden views are added on top after the GL view and removed before it. Each
 * constructor call publishes its instance in the static SURFACE_MANAGER, so the latest instance
 * replaces any earlier one.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class SurfaceManager
{
  public static SurfaceManager SURFACE_MANAGER;
  private View mGlView;
  private View mPausedView;
  /**
   * Holds registered surfaces even while no GL view is attached; being a set, it ignores a view
   * registered twice.
   */
  private Set<View> mHiddenSurfaces = new HashSet<View>();
  private final FrameLayout mContainer;
  
  SurfaceManager(FrameLayout container)
  {
    this.mContainer = container;
    SURFACE_MANAGER = this;
  }
  
  public Context getContext() {
    return this.mContainer.getContext();
  }
  
  /**
   * The paused view starts invisible and becomes visible only when detachGLView removes the
   * current GL view.
   */
  public void setPausedView(View view)
  {
    this.mPausedView = view;
    this.mPausedView.setVisibility(View.INVISIBLE);
    this.mContainer.addView(this.mPausedView);
  }
  
  /**
   * With no GL view present the view is only recorded, and attachGLView adds it later.
   */
  public void addHidden(View view) {
    this.mHiddenSurfaces.add(view);
    if (this.mGlView != null)
      attachHidden(view);
  }
  
  public void removeHidden(View view) {
    this.mHiddenSurfaces.remove(view);
    if (this.mGlView != null)
      detachHidden(view);
  }
  
  /**
   * Attaching the view that is already current does nothing. Otherwise hidden surfaces are added
   * after the GL view, so they sit above it.
   */
  public void attachGLView(View view) {
    if (this.mGlView != view) {
      this.mGlView = view;
      this.mContainer.addView(view);
      Iterator<View> iterator = this.mHiddenSurfaces.iterator();
      while (iterator.hasNext()) {
        View hidden = iterator.next();
        attachHidden(hidden);
      }
      if (this.mPausedView != null)
        this.mPausedView.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * Ignores a view that is not the current GL view; hidden surfaces are taken out first, then the
   * GL view, and the paused view is shown.
   */
  public void detachGLView(View view) {
    if (this.mGlView == view) {
      Iterator<View> iterator = this.mHiddenSurfaces.iterator();
      while (iterator.hasNext()) {
        View hidden = iterator.next();
        detachHidden(hidden);
      }
      this.mContainer.removeView(view);
      this.mGlView = null;
      if (this.mPausedView != null) {
        this.mPausedView.setVisibility(View.VISIBLE);
      }
    }
  }
  
  private void attachHidden(View view) {
    // Inserting at the current child count places the view last in the container, which is the top
    // of the drawing order.
    this.mContainer.addView(view, this.mContainer.getChildCount());
  }
  
  private void detachHidden(View view) {
    this.mContainer.removeView(view);
    this.mContainer.requestLayout();
  }
}
