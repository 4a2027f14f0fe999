/*
 * Stand-in for the engine's background music: a flag that resume sets and pause clears.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    private static boolean sBackgroundMusicPlaying;

    public static boolean isBackgroundMusicPlaying() {
        return sBackgroundMusicPlaying;
    }

    public static void pauseBackgroundMusic() {
        sBackgroundMusicPlaying = false;
    }

    public static void resumeBackgroundMusic() {
        sBackgroundMusicPlaying = true;
    }
}
