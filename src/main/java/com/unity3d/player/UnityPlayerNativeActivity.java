/*
 * Builds a container that holds a black paused view and a GL view rendered by UnityPlayer, and
 * passes each lifecycle callback on to the Sdk class. SurfaceManager attaches the GL view in
 * onResume and detaches it in onPause, and the GL view's own resume and pause run inside that
 * window. On API 11 and later, the EGL context is kept across pauses and the container stays low
 * profile. That state is applied again whenever focus returns. The helpers created in onCreate are
 * released in onDestroy.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.belberio.plugin.Sdk;

import org.cocos2dx.lib.SpeechHelper;
import org.cocos2dx.lib.SystemUtil;

/**
 * The game's activity: it holds the engine's GL view in a container run by SurfaceManager and
 * starts the Java helpers that the Lua side calls.
 */
public class UnityPlayerNativeActivity extends Activity {
    /**
     * These fields are package-private so that tests in com.unity3d.player can inspect the view
     * tree and the player directly.
     */
    FrameLayout mContainer;
    View mPausedView;
    GLSurfaceView mGlView;
    UnityPlayer mUnityPlayer;
    private SurfaceManager mSurfaceManager;
    private SystemUtil mSystemUtil;
    private SpeechHelper mSpeechHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set first because other classes, such as LocalNotificationManager, take their
        // Context from UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = this;

        mContainer = new FrameLayout(this);
        mSurfaceManager = new SurfaceManager(mContainer);
        mPausedView = new View(this);
        mPausedView.setBackgroundColor(Color.BLACK);
        // The paused view is invisible while the GL view is attached and visible while it is
        // detached.
        mSurfaceManager.setPausedView(mPausedView);

        mUnityPlayer = new UnityPlayer();
        mGlView = new GLSurfaceView(this);
        // GLSurfaceView allows setRenderer only once per view, and it must come before onResume,
        // onPause or queueEvent are used.
        mGlView.setRenderer(mUnityPlayer);
        // HONEYCOMB is null below API 11, so each use of it is guarded by this flag.
        if (PlatformSupport.HONEYCOMB_SUPPORT) {
            PlatformSupport.HONEYCOMB.preserveEGLContextOnPause(mGlView, true);
            // Marks the container low profile, then records that state so onWindowFocusChanged can
            // apply it again.
            PlatformSupport.HONEYCOMB.setSystemUiHidden(mContainer, true);
            PlatformSupport.HONEYCOMB.preserveSystemUiHiddenStatus(mContainer);
        }
        setContentView(mContainer);

        // After this call, Sdk.getContext() returns this activity, which ImagePickerHelper relies
        // on to reach runOnGLThread.
        Sdk.initSdk(this);
        mSystemUtil = new SystemUtil(this);
        // This is paired with the unregister call in onDestroy; if either is dropped, the receiver
        // stays registered after the activity is gone.
        SystemUtil.registerBatteryReceiver(this);
        mSpeechHelper = new SpeechHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view goes back into the container before it resumes rendering; onPause undoes
        // these two steps in reverse order.
        mSurfaceManager.attachGLView(mGlView);
        mGlView.onResume();
        Sdk.onResume();
    }

    @Override
    protected void onPause() {
        // The Sdk is told first, while the GL view is still attached and running.
        Sdk.onPause();
        mGlView.onPause();
        mSurfaceManager.detachGLView(mGlView);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Sdk.onStop();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the state only when focus is gained, and only on API 11 and later, where
        // HONEYCOMB is not null.
        if (hasFocus && PlatformSupport.HONEYCOMB_SUPPORT) {
            PlatformSupport.HONEYCOMB.reApplySystemUiHiddenStatus(mContainer);
        }
    }

    @Override
    protected void onDestroy() {
        Sdk.onDestroy();
        // The helpers are released before super.onDestroy, while the activity is still a valid
        // Context.
        SystemUtil.unregisterBatteryReceiver(this);
        mSpeechHelper.destroy();
        mSystemUtil.destroy();
        super.onDestroy();
    }

    /**
     * Runs the task on the GL thread, where the engine's Lua side lives.
     */
    public void runOnGLThread(Runnable runnable) {
        // GLSurfaceView runs the task later on its render thread, not the caller's; mGlView is
        // only set in onCreate, so this needs onCreate to have run.
        mGlView.queueEvent(runnable);
    }

    public void exitGame() {
        // Sdk.exitGame ends here; it finishes the activity rather than killing the process.
        finish();
    }
}
