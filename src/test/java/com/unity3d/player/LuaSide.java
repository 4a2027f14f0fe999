package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game as Android does and reads what the Lua side heard through ReflectionHelper.
 */
public final class LuaSide {
    private LuaSide() {
    }

    public static ActivityController<UnityPlayerNativeActivity> start() {
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
    }

    /** Waits until every task queued on the GL thread before now has run. */
    public static void syncGLThread(UnityPlayerNativeActivity activity) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnGLThread(latch::countDown);
        assertTrue("GL thread ran the queued tasks", latch.await(10, TimeUnit.SECONDS));
    }

    /** The texts Lua function {@code id} heard, in order; each call must have run on a GL thread. */
    public static List<String> heard(UnityPlayerNativeActivity activity, int id) throws InterruptedException {
        syncGLThread(activity);
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReflectionHelper.TAG)) {
            String prefix = "call " + id + " ";
            if (item.msg.startsWith(prefix)) {
                String rest = item.msg.substring(prefix.length());
                assertTrue(rest, rest.startsWith("GLThread "));
                texts.add(rest.substring(rest.indexOf(' ', "GLThread ".length()) + 1));
            }
        }
        return texts;
    }

    /** Asserts that Lua function {@code id} heard exactly these texts. */
    public static void assertHeard(UnityPlayerNativeActivity activity, int id, String... texts) throws InterruptedException {
        assertEquals(List.of(texts), heard(activity, id));
    }
}
