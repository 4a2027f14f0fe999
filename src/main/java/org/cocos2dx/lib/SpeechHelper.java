/*
 * Bridges speech dictation and voice-clip playback to script callbacks identified by integer
 * function IDs. Script code posts start, stop or cancel codes through setSpeachAction, and a
 * Handler dispatches them to the singleton Instance. start checks the record-audio permission,
 * pauses background music and begins listening. The recognizer listener builds the recognized text
 * in mResultText and sends volume readings, and finally the text with the recording length in
 * whole seconds, to the renderer thread. Playback builds a MediaPlayer from a file or asset path,
 * pauses background music while it plays, and reports the clip duration, or an empty string on
 * failure, to the completion callback.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.tool.LogUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechHelper {

    /**
     * Set by the constructor and read by every static entry point below, so a SpeechHelper must be
     * constructed before any of them is called.
     */
    public static SpeechHelper Instance;
    /**
     * Static so setSpeachAction can reach it without an instance; each new SpeechHelper replaces
     * it.
     */
    private static SpeechHandler mSpeechHandler;
    /**
     * Message codes that script code passes to setSpeachAction; SpeechHandler maps 1, 2 and 3 to
     * start, stop and cancel.
     */
    private static final int SpeechStart = 1;
    private static final int SpeechStop = 2;
    private static final int SpeechCancel = 3;
    private UnityPlayerNativeActivity mActivity = null;
    private static String TAG = "SpeechHelper";
    // 语音听写对象
    private SpeechRecognizer mIat;

    /**
     * Holds the first-choice word of each result segment for one dictation; it is cleared when
     * speech begins and read by getResultText and by the final result callback.
     */
    public StringBuffer mResultText = new StringBuffer();

    /**
     * Passed to the recognizer as asr_audio_path; it is built from the external storage root and
     * the current activity's package name when the object is created, so
     * UnityPlayer.currentActivity must already be set by then.
     */
    private String mAudioPath = Environment.getExternalStorageDirectory()+"/Android/data/"+ UnityPlayer.currentActivity.getPackageName()+"/files/wavaudio.pcm";
    private String mAudioEncode = "/sdcard/iflytek/wavaudio.amr";
    /**
     * Script function IDs for the volume, result and playback-completion callbacks; 0 means none
     * is registered.
     */
    private int mVolumeChangeFunc = 0;
    private int mOnResultFunc = 0;
    private int mCompleteFunc = 0;
    /**
     * Wall-clock time in milliseconds when start last began listening; stop turns the time since
     * then into _voiceLength, in whole seconds rounded up.
     */
    private long _recordStartTime = 0;
    private int _voiceLength = 0;
    /**
     * Written by the UI-thread runnable in checkPermission or by the permission callback, and read
     * by start.
     */
    private boolean  isAudioPermission = false;

    /**
     * Records whether background music was playing when start or a playback paused it, so that
     * stop, cancel and playback completion know whether to resume it.
     */
    private boolean isMusicPlaying = false;

    /**
     * True from the start of a playback request until it completes or fails; exposed through
     * getIsVoicePlaying.
     */
    private boolean isVoicePlaying = false;

    private Toast mToast;

    /**
     * At most one player is held; a new playback stops and releases the previous one first.
     */
    private MediaPlayer voiceMediaPlayer;
	private String mCurrentPath;
    private Queue<String> _voicePathQueue = new LinkedList<>();

    /**
     * Instance is published before setParam runs, and the handler is created on the constructing
     * thread, so messages from setSpeachAction are handled on that thread's Looper.
     */
    public SpeechHelper(UnityPlayerNativeActivity activity) {
        this.mActivity = activity;
        // 初始化识别无UI识别对象
        mIat = SpeechRecognizer.createRecognizer(this.mActivity, mInitListener);
        mToast = Toast.makeText(this.mActivity, "", Toast.LENGTH_SHORT);
        Instance = this;
        setParam();

        mSpeechHandler = new SpeechHandler(this);
        voiceMediaPlayer = null;
        this.mCurrentPath = null;
	
    }

    /**
     * Shows the text through the one shared Toast on the UI thread, so a new tip replaces the text
     * of one still on screen rather than stacking a second toast.
     */
    public void showTip(final String str) {
        Log.d(TAG, str);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });

    }

    /**
     * Cancels any session in progress before destroying the recognizer, then releases the current
     * player if there is one.
     */
    public void destroy() {
        mIat.cancel();
        mIat.destroy();
        if(null != voiceMediaPlayer){
        	voiceMediaPlayer.release();
        }
    }

    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        // Receives the recognizer's callbacks for sessions begun in start; result and volume
        // events go to script code on the renderer thread.
        @Override
        public void onBeginOfSpeech() {
            // Clearing here rather than in start keeps the previous dictation's text readable
            // through getResultText until the next session reports that speech has begun.
            mResultText.setLength(0);
        }

        @Override
        public void onError(SpeechError error) {
            // Errors are only logged; no script callback is sent from this method.
            Log.e(TAG, error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            StringBuffer buffer = new StringBuffer();
            try{
                // Each segment is JSON whose "ws" array has one entry per word, each with a
                // candidate list "cw"; only the first candidate's "w" is appended, so
                // {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} adds "ab". A parse error stops
                // reading the rest of that segment and is only printed.
                JSONTokener tokener = new JSONTokener(results.getResultString());
                JSONObject joResult = new JSONObject(tokener);
                JSONArray words = joResult.getJSONArray("ws");

                for (int i = 0; i < words.length(); i++) {
                    JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                    JSONObject obj = items.getJSONObject(0);
                    mResultText.append(obj.getString("w"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Only the last segment calls the script, passing the whole text so far and
            // _voiceLength as stop or cancel last set it: text "ab" after a 2.3-second recording
            // gives "ab|3".
            if(isLast)
            {
                mActivity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        // // Executed in the renderer thread
                        ReflectionHelper.nativeCallLuaFunctionWithString(mOnResultFunc, mResultText.toString() + "|" + _voiceLength);
                    }
                });
            }


        }

        @Override
        public void onVolumeChanged(final int volume, byte[] data) {
            mActivity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // // Executed in the renderer thread
                    ReflectionHelper.nativeCallLuaFunctionWithString(mVolumeChangeFunc, Integer.toString(volume));
                }
            });
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @SuppressLint("SdCardPath")
    public void setParam() {
        mIat.setParameter("sample_rate", "8000");
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        {
            mIat.setParameter("accent", "mandarin");
            mIat.setParameter("vad_bos", "4000");
            mIat.setParameter("vad_eos", "1000");
            mIat.setParameter("asr_ptt", "1");
            mIat.setParameter("asr_audio_path", mAudioPath);
        }
    }

    /**
     * 处理语音识别消息
     */
    static class SpeechHandler extends Handler{
        /**
         * A weak reference, so a queued message does not keep the helper alive; get() is used
         * without a null check, so the helper must still be reachable when a message is handled.
         */
        WeakReference<SpeechHelper> mReference;
        SpeechHandler(SpeechHelper aSpeech){
            mReference = new WeakReference<SpeechHelper>(aSpeech);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown codes are ignored; the SpeechCancel case has no break and falls into
            // default, which only breaks.
            switch (msg.what) {
                case SpeechStart:

                    mReference.get().start();
                    break;

                case SpeechStop:
                    mReference.get().stop();
                    break;

                case SpeechCancel:
                    mReference.get().cancel();

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 开始识别
     */
    void start() {
        // isAudioPermission is set by the runnable that checkPermission posts to the UI thread, or
        // later by the permission callback; while it is false the user gets a toast and listening
        // does not begin.
        checkPermission();
        if(!isAudioPermission){
            Toast.makeText(mActivity.getApplicationContext(),"沒有錄音權限，是無法正常使用的喔", Toast.LENGTH_SHORT).show();
            return;
        }

        // Saved before pausing, so stop and cancel resume the music only if it was playing here.
        isMusicPlaying = Cocos2dxHelper.isBackgroundMusicPlaying();
        Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
        Cocos2dxHelper.pauseBackgroundMusic();

        setParam();
        // 取消上次的听写任务
        mIat.cancel();
        // 正式开始识别
        int ret = mIat.startListening(recognizerListener);
        // 返回值表示是否成功启动识别服务
        if (ret != 0) {
            showTip("聽寫失敗，錯誤碼：" + ret);
        }

        // Taken after startListening returns, even if it failed; stop measures the recording from
        // this moment.
        _recordStartTime = System.currentTimeMillis();
    }

    /**
     * 停止识别
     */
    void stop() {
        // For example, 2300 ms elapsed gives ceil(2.3) = 3 seconds, and exactly 2000 ms gives 2.
        double touchTime = System.currentTimeMillis() - _recordStartTime;
        _voiceLength = (int)Math.ceil(touchTime / 1000.0f);

        mIat.stopListening();

        // 音乐恢复检测
        Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
        // isMusicPlaying stays true after resuming; only start or playback completion changes it.
        if(isMusicPlaying){
            Cocos2dxHelper.resumeBackgroundMusic();
        }

    }

    /**
     * 取消识别
     */
    void cancel(){

        // Zeroed so that this session's recording length is not carried into _voiceLength.
        _voiceLength = 0;
        mIat.cancel();
        // 音乐恢复检测
        Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
        if(isMusicPlaying){
            Cocos2dxHelper.resumeBackgroundMusic();
        }

    }

    /**
     * Plays one clip and replaces any clip already playing. A null path returns with no callback.
     * Every later failure sets isVoicePlaying to false and calls the completion callback with an
     * empty string, while success reports the duration in milliseconds as a string. If stopping
     * the old player throws, the empty-string callback is sent but the new clip is still played.
     */
    public void playVoiceInternal(String pPath) {

        if (pPath == null) {
            Log.e(TAG, "playVoiceInternal pPath is null");
            return;
        }

        isVoicePlaying = true;

        if (voiceMediaPlayer != null) {
            try {
                voiceMediaPlayer.stop();
                voiceMediaPlayer.release();
                voiceMediaPlayer = null;
            } catch (Exception ex) {
                isVoicePlaying = false;
                Log.e(TAG, "play voice: error state");

                mActivity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        // // Executed in the renderer thread
                        ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
                    }
                });
            }
        }

		Log.e(TAG,pPath);
        voiceMediaPlayer = createMediaplayerFromAssets(pPath);
        if (voiceMediaPlayer == null) {
            isVoicePlaying = false;
            Log.e(TAG, "voice media player is null");
            mActivity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // // Executed in the renderer thread
                    ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
                }
            });
            return;
        }

        voiceMediaPlayer.setLooping(false);
        // Read before start so that the completion callback can report the prepared clip's length.
        final int duration = voiceMediaPlayer.getDuration();
        try {

            // Only sets the flag and never clears it, so a true left over from start also makes
            // completion resume the music.
            if(Cocos2dxHelper.isBackgroundMusicPlaying()){
                isMusicPlaying = true;
                Cocos2dxHelper.pauseBackgroundMusic();
            }

            voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and the field cleared before the script is notified,
                    // so a clip started from the callback finds no old player to stop.
                    voiceMediaPlayer.release();
                    voiceMediaPlayer = null;
                    isVoicePlaying = false;

                    if(isMusicPlaying){
                        isMusicPlaying = false;
                        Cocos2dxHelper.resumeBackgroundMusic();
                    }

                    mActivity.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            // // Executed in the renderer thread
                            ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, ""+duration);
                        }
                    });
                }
            });

            voiceMediaPlayer.start();

        } catch (Exception ex) {
            isVoicePlaying = false;
            Log.e(TAG, "play voice: error state");
            mActivity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // // Executed in the renderer thread
                    ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
                }
            });
        }
    }

    // 播放语音并设置音量
    public void playVoiceInternalWithVolume(String pPath,int volumeDB) {

        // Same flow and callbacks as playVoiceInternal, except that a volume is applied once
        // playback has started.
        if (pPath == null) {
            Log.e(TAG, "playVoiceInternal pPath is null");
            return;
        }

        isVoicePlaying = true;

        if (voiceMediaPlayer != null) {
            try {
                voiceMediaPlayer.stop();
                voiceMediaPlayer.release();
                voiceMediaPlayer = null;
            } catch (Exception ex) {
                isVoicePlaying = false;
                Log.e(TAG, "play voice: error state");

                mActivity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        // // Executed in the renderer thread
                        ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
                    }
                });
            }
        }

		Log.e(TAG,pPath);
        voiceMediaPlayer = createMediaplayerFromAssets(pPath);
        if (voiceMediaPlayer == null) {
            isVoicePlaying = false;
            Log.e(TAG, "voice media player is null");
            mActivity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // // Executed in the renderer thread
                    ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
                }
            });
            return;
        }

        voiceMediaPlayer.setLooping(false);
        final int duration = voiceMediaPlayer.getDuration();
        try {

            if(Cocos2dxHelper.isBackgroundMusicPlaying()){
                isMusicPlaying = true;
                Cocos2dxHelper.pauseBackgroundMusic();
            }

            voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    voiceMediaPlayer.release();
                    voiceMediaPlayer = null;
                    isVoicePlaying = false;

                    if(isMusicPlaying){
                        isMusicPlaying = false;
                        Cocos2dxHelper.resumeBackgroundMusic();
                    }

                    mActivity.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            // // Executed in the renderer thread
                            ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, ""+duration);
                        }
                    });
                }
            });

            voiceMediaPlayer.start();
            
            //音量处理
            float volume=volumeDB / 100f; // Lua gives a percentage, 0 to 100
            // For example, volumeDB 60 gives 0.6 on both channels; this replaces the 1.0 set in
            // createMediaplayerFromAssets.
            voiceMediaPlayer.setVolume(volume, volume);

        } catch (Exception ex) {
            isVoicePlaying = false;
            Log.e(TAG, "play voice: error state");
            mActivity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // // Executed in the renderer thread
                    ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
                }
            });
        }
    }
	
	/**
	 * A path beginning with "/" is read as a file path, and anything else, such as "sound/a.mp3",
	 * is opened from the APK assets. The player is prepared synchronously and set to full volume.
	 * Any exception releases the partly built player and returns null, which callers report
	 * through the completion callback.
	 */
	private MediaPlayer createMediaplayerFromAssets(String pPath) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            if (pPath.startsWith("/")) {
                mediaPlayer.setDataSource(pPath);
            } else {
                AssetFileDescriptor assetFileDescriptor = mActivity.getAssets().openFd(pPath);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // setDataSource has already taken the descriptor, so it is closed here.
                assetFileDescriptor.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
        return mediaPlayer;
    }
	
    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A nonzero init code is shown to the user as a toast that includes the code.
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                showTip("初始化失敗，錯誤碼：" + code);
            }
        }
    };

    /**
     * Static entry points for script code; each one forwards to Instance.
     */
    public static void playVoice(String path){
        Instance.playVoiceInternal(path);
    }

    // 播放语音并设置音量
    public static void playVoiceWithVolume(String path,int volume) {
        Instance.playVoiceInternalWithVolume(path, volume);
    }

    public static String getResultText(){
        // Returns the text built so far, which may be partial while a session is still running.
        return Instance.mResultText.toString();
    }

    public static String getAudioPath(){
        return Instance.mAudioPath;
    }
	public static String getVoicePath(){
        // The directory that contains mAudioPath, with a trailing slash.
        return Environment.getExternalStorageDirectory()+"/Android/data/"+ UnityPlayer.currentActivity.getPackageName()+"/files/";
	}

    public static boolean getIsVoicePlaying(){
        return Instance.isVoicePlaying;
    }
    /**
     * 发送语言识别消息
     * @param what
     */
    public static void setSpeachAction(int what){
        // what should be 1, 2 or 3; the message is handled later on the handler's thread, so this
        // returns before start, stop or cancel runs.
        Message msg = new Message();
        msg.what = what;
        mSpeechHandler.sendMessage(msg);
    }

    /**
     *   设置音量变化回调
     *   @param  aFunc  回调函数 ID
     */
    public static void setVolumeFunc(int aFunc) {
        // A previous nonzero ID is released before it is replaced, so registering the ID that is
        // already stored releases that function and then stores it again.
        if (Instance.mVolumeChangeFunc != 0) {
            ReflectionHelper.nativeReleaseLuaFunction(Instance.mVolumeChangeFunc);
        }
        Instance.mVolumeChangeFunc = aFunc;
    }

    public static void setResultFunc(int aFunc) {
        // Same replacement rule as setVolumeFunc, for the final dictation result.
        if (Instance.mOnResultFunc != 0) {
            ReflectionHelper.nativeReleaseLuaFunction(Instance.mOnResultFunc);
        }
        Instance.mOnResultFunc = aFunc;
    }

    /**
     *   完成函数
     */
    public static void setCompleteFunc(int aFunc) {
        // Same replacement rule, for the playback-completion callback.
        if (Instance.mCompleteFunc != 0) {
            ReflectionHelper.nativeReleaseLuaFunction(Instance.mCompleteFunc);
        }
        Instance.mCompleteFunc = aFunc;
    }

    /**
     * On the UI thread, any result other than PERMISSION_DENIED counts as granted; on denial the
     * user is asked, and only a successful answer sets the flag. Nothing here clears the flag, so
     * once it is true it stays true.
     */
    public  void  checkPermission(){

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] requestPermissions = new String[]{
                        "android.permission.RECORD_AUDIO",
                };
                int rc = PermissionChecker.checkSelfPermission(mActivity, requestPermissions[0]);
                // 仅 -1 视为未授权
                if (rc != PermissionChecker.PERMISSION_DENIED) {
                    isAudioPermission = true;
                } else {
                    EyouSDK.getInstance().requestPermission(requestPermissions, new OnPermissionListener() {
                        @Override
                        public void onSuccess() {
                            isAudioPermission = true;
                            LogUtil.d( "录音权限授权成功");
                        }

                        @Override
                        public void onFail() {
                            LogUtil.d( "录音权限授权失败");
                        }
                    });
                }

            }
        });

    }

}
