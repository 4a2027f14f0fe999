/*
 * Exercises SpeechHelper's recording and voice playback. It checks the texts the Lua callbacks
 * hear and whether background music is paused and resumed around each action. Recording actions
 * are sent as numbers: 1 starts listening, 2 stops it and 3 cancels. The main looper is idled
 * after each one so the work posted there has run before the next step.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.LuaSide;
import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechHelperTest {
    /**
     * These are the ids of the Lua functions for the result, volume and completion callbacks; 13
     * is used only in the release test.
     */
    private static final int RESULT = 11;
    private static final int VOLUME = 12;
    private static final int COMPLETE = 14;

    private UnityPlayerNativeActivity activity;

    @Before
    public void startGame() {
        activity = LuaSide.start().get();
        SpeechHelper.setResultFunc(RESULT);
        SpeechHelper.setVolumeFunc(VOLUME);
        SpeechHelper.setCompleteFunc(COMPLETE);
        // Music is playing before each test, so a test can see it stop and start again.
        Cocos2dxHelper.resumeBackgroundMusic();
    }

    private static void action(int what) {
        SpeechHelper.setSpeachAction(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recognisedWordsAndSecondsReachLua() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        action(1);
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        // The recognizer is fed a volume of 30 and two words.
        SpeechRecognizer.speak(30, "你好", "世界");
        Thread.sleep(10); // the speaker holds the button for a moment
        action(2);

        LuaSide.assertHeard(activity, VOLUME, "30");
        List<String> result = LuaSide.heard(activity, RESULT);
        assertEquals(1, result.size());
        // The words are joined with no separator, then a bar, then a positive whole number; the
        // pattern rejects 0.
        assertTrue(result.get(0), result.get(0).matches("你好世界\\|[1-9]\\d*"));
        assertEquals("你好世界", SpeechHelper.getResultText());
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
    }

    @Test
    public void cancelGivesNoResult() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        action(1);
        SpeechRecognizer.speak(30, "你好");
        // Cancelling before stopping gives no result, but music still resumes.
        action(3);
        action(2);

        LuaSide.assertHeard(activity, RESULT);
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
    }

    @Test
    public void withoutAudioPermissionAToastShowsAndNothingListens() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Without the permission, starting shows a toast, and neither volume nor result reaches
        // Lua.
        action(1);
        assertEquals("沒有錄音權限，是無法正常使用的喔", ShadowToast.getTextOfLatestToast());
        SpeechRecognizer.speak(30, "你好");
        action(2);

        LuaSide.assertHeard(activity, VOLUME);
        LuaSide.assertHeard(activity, RESULT);
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
    }

    @Test
    public void settingACallbackAgainReleasesTheOldOne() {
        SpeechHelper.setResultFunc(13);
        // Setting the result callback to 13 should log the release of the old id, 11.
        assertTrue(ShadowLog.getLogsForTag(ReflectionHelper.TAG).stream().anyMatch(item -> item.msg.startsWith("release " + RESULT + " ")));
    }

    @Test
    public void playedVoiceGivesItsDurationOnCompletion() throws Exception {
        String clip = "/sdcard/voice/a.amr";
        // The clip is registered with a duration of 1500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1500, 0));
        SpeechHelper.playVoice(clip);
        assertTrue(SpeechHelper.getIsVoicePlaying());
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());

        // Moving the main looper 1500 ms ahead reaches the clip's end, which stops playback,
        // resumes music and reports "1500".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(SpeechHelper.getIsVoicePlaying());
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
        LuaSide.assertHeard(activity, COMPLETE, "1500");
    }

    @Test
    public void voiceVolumeIsAPercentOfFullGain() {
        String clip = "/sdcard/voice/b.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SpeechHelper.playVoiceWithVolume(clip, 50);
        // Volume is a percent of full gain, so 50 gives 0.5.
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0.001f);
    }

    @Test
    public void voiceThatCannotPlayGivesEmptyText() throws Exception {
        // No media info is registered for this path, so playback does not start and completion
        // reports "".
        SpeechHelper.playVoiceWithVolume("/sdcard/voice/missing.amr", 1);
        assertFalse(SpeechHelper.getIsVoicePlaying());
        LuaSide.assertHeard(activity, COMPLETE, "");
    }
}
