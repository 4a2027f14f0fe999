/*
 * Stand-in for the cloud speech SDK's recogniser, whose recognition runs on its maker's servers
 * and is not rebuilt here. The run hands it what the speaker says, as a fake microphone would
 * (speak); stopListening returns those words as the recogniser's JSON result.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    /** No speech was heard before listening stopped. */
    public static final int ERROR_NO_MATCH = 10118;

    private static SpeechRecognizer sListening;

    private final Map<String, String> mParameters = new HashMap<>();
    private final List<String> mWords = new ArrayList<>();
    private RecognizerListener mListener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        listener.onInit(0);
        return recognizer;
    }

    /** The fake microphone: the recogniser that is listening hears the words at that volume. */
    public static void speak(int volume, String... words) {
        SpeechRecognizer recognizer = sListening;
        if (recognizer != null) {
            for (String word : words) {
                recognizer.mWords.add(word);
            }
            recognizer.mListener.onVolumeChanged(volume, new byte[0]);
        }
    }

    public boolean setParameter(String key, String value) {
        mParameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        mListener = listener;
        mWords.clear();
        sListening = this;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        if (sListening != this) {
            return;
        }
        sListening = null;
        RecognizerListener listener = mListener;
        listener.onEndOfSpeech();
        if (mWords.isEmpty()) {
            listener.onError(new SpeechError(ERROR_NO_MATCH, "no speech was heard"));
            return;
        }
        try {
            JSONArray slots = new JSONArray();
            for (String word : mWords) {
                slots.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
            }
            listener.onResult(new RecognizerResult(new JSONObject().put("ws", slots).toString()), true);
        } catch (JSONException e) {
            listener.onError(new SpeechError(ERROR_NO_MATCH, e.getMessage()));
        }
    }

    public void cancel() {
        if (sListening == this) {
            sListening = null;
        }
        mWords.clear();
    }

    public void destroy() {
        cancel();
        mListener = null;
        mParameters.clear();
    }
}
