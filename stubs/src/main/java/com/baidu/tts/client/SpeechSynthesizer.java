// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.SpeechSynthesizer), which no registry
// serves. It makes no sound: it "speaks" each queued text one character at a time on the main
// thread, at a pace set by PARAM_SPEED, and reports it through the listener: onSpeechStart, one
// onSpeechProgressChanged per character, onSpeechFinish, or onError. pause, resume and stop act on
// the text being spoken.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_PRODUCT_ID = "pid";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_TTS_LICENCE_FILE = "licence_file";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "default";
    public static final String PARAM_AUDIO_ENCODE = "aue";
    public static final String AUDIO_ENCODE_AMR = "amr";
    public static final String PARAM_AUDIO_RATE = "rate";
    public static final String AUDIO_BITRATE_AMR_15K85 = "15k85";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";

    /**
     * speak before initTts succeeded.
     */
    public static final int ERROR_NOT_INITIALIZED = -1;
    /**
     * speak with no text.
     */
    public static final int ERROR_EMPTY_TEXT = -2;
    /**
     * loadModel with a model file missing.
     */
    public static final int ERROR_MODEL_MISSING = -3;

    private static final String TAG = "SpeechSynthesizer";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final LinkedList<String[]> queue = new LinkedList<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private volatile boolean ready;
    /**
     * The utterance being spoken ({text, id}), how many characters are done, and whether paused.
     * Touched on the main thread only.
     */
    private String[] current;
    private int spoken;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int setParam(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Ready to speak once a context is set; 0 on success.
     */
    public int initTts(TtsMode mode) {
        ready = context != null;
        return ready ? 0 : ERROR_NOT_INITIALIZED;
    }

    /**
     * 0 when both model files exist.
     */
    public int loadModel(String speechModelPath, String textModelPath) {
        boolean present = speechModelPath != null && new File(speechModelPath).isFile()
                && textModelPath != null && new File(textModelPath).isFile();
        return present ? 0 : ERROR_MODEL_MISSING;
    }

    public int speak(String text) {
        return speak(text, "0");
    }

    /**
     * Queues the text; 0 when queued, otherwise the error code, also reported to onError.
     */
    public int speak(final String text, final String utteranceId) {
        final int error = !ready ? ERROR_NOT_INITIALIZED : TextUtils.isEmpty(text) ? ERROR_EMPTY_TEXT : 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    if (listener != null) {
                        listener.onError(utteranceId, new SpeechError(error,
                                error == ERROR_EMPTY_TEXT ? "empty text" : "engine not initialized"));
                    }
                    return;
                }
                queue.add(new String[]{text, utteranceId});
                if (current == null && !paused) {
                    step();
                }
            }
        });
        return error;
    }

    public int pause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                paused = true;
                handler.removeCallbacks(tick);
            }
        });
        return 0;
    }

    public int resume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    paused = false;
                    handler.removeCallbacks(tick);
                    handler.postDelayed(tick, interval());
                }
            }
        });
        return 0;
    }

    /**
     * Drops the text being spoken and the queued ones, without further callbacks.
     */
    public int stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(tick);
                queue.clear();
                current = null;
                paused = false;
            }
        });
        return 0;
    }

    /**
     * Stops and forgets the set-up; getInstance() then gives a new engine.
     */
    public void release() {
        stop();
        ready = false;
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Starts the next queued text, or speaks one more character of the current one.
     */
    private void step() {
        SpeechSynthesizerListener l = listener;
        if (current == null) {
            current = queue.poll();
            spoken = 0;
            if (current == null) {
                return;
            }
            if (LoggerProxy.isPrintable()) {
                Log.d(TAG, "speak " + current[1] + ": " + current[0]);
            }
            if (l != null) {
                l.onSpeechStart(current[1]);
            }
        } else {
            spoken++;
            if (l != null) {
                l.onSpeechProgressChanged(current[1], spoken);
            }
            if (current != null && spoken >= current[0].length()) {
                String id = current[1];
                current = null;
                if (l != null) {
                    l.onSpeechFinish(id);
                }
                if (current == null && !paused && !queue.isEmpty()) {
                    step();
                }
                return;
            }
        }
        if (current != null && !paused) {
            handler.postDelayed(tick, interval());
        }
    }

    /**
     * Milliseconds per character: 300 at speed 0 down to 120 at speed 9 (default 5: 200).
     */
    private long interval() {
        int speed = 5;
        synchronized (params) {
            try {
                speed = Integer.parseInt(params.get(PARAM_SPEED));
            } catch (Exception ignored) {
            }
        }
        return 300 - 20L * Math.max(0, Math.min(9, speed));
    }
}
