/*
 * Wraps a text-to-speech SpeechSynthesizer to read a text aloud, resume from a character position,
 * and switch voice, speed and offline model while playing. initialize builds the engine on a
 * background thread; until it finishes, speakFrom only records the request, and speakPending
 * speaks it afterwards. Position lives in text, startOffset and offset, and offset is rebuilt as
 * startOffset plus the engine's progress. When a setting change or model download must stop the
 * engine, pendingResume records that speech was playing, and the code applying the change speaks
 * the remaining text from offset. Engine callbacks update playing and offset and forward to the
 * PlayListener.
 */
package service.voicereading.wordplayer;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import component.thread.FunctionalThread;
import component.toolkit.utils.App;

import service.voicereading.wordplayer.action.IPlayBasic;
import service.voicereading.wordplayer.action.IPlayControl;
import service.voicereading.wordplayer.listener.PlayListener;
import service.voicereading.wordplayer.utils.VoiceModelUtils;
import service.voicereading.wordplayer.utils.VoiceUtils;
import service.voicereading.wordplayer.voicemodel.VoiceModelManager;

import uniform.ydcustom.configuration.ConfigureCenter;

public class WordPlayer implements SpeechSynthesizerListener, IPlayBasic, IPlayControl {
    private static String TAG = "RealWordPlayer";
    private SpeechSynthesizer synthesizer;
    private boolean playing = false;
    private boolean paused;
    private String text;
    private boolean initialized = false;
    /**
     * Index in text where the current utterance starts; engine progress is added to it.
     */
    private int startOffset = 0;
    /**
     * Absolute position in text of the latest spoken progress, used to resume.
     */
    private int offset;
    /**
     * Set to 11 when the synthesizer is initialized in mixed mode or an offline model is loaded,
     * and 12 when it is initialized online only; 10 before any set-up.
     */
    @WordPlayerConfig.ModelType
    private int modelType = 10;
    /**
     * PAUSE and STOP decide what play does: PAUSE resumes the engine, STOP respeaks from offset,
     * and other states only set flags.
     */
    private WordPlayerState state = WordPlayerState.NONE;

    private PlayListener listener;
    private VoiceModelManager voiceModelManager;
    private String licensePath = "";
    private static String LICENSE_FILE_NAME = "YOUR_TTS_LICENCE_FILE.txt";
    // Set when playback was interrupted and should continue once the synthesizer is ready again.
    private boolean pendingResume;

    public WordPlayer(VoiceModelManager manager) {
        this.voiceModelManager = manager ;
    }

    @Override
    public void addListener(PlayListener listener) {
        this.listener = listener;
    }

    public void initialize() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // The license path must be set before initSynthesizer, which passes it to the
                // engine; the asset is copied there first.
                licensePath = ConfigureCenter.ttsLicenseDirPath + LICENSE_FILE_NAME;
                VoiceUtils.copyAsset(App.getInstance().context, false, LICENSE_FILE_NAME, licensePath);
                initSynthesizer();
                // Runs after set-up so that a load which arrived while the engine was being built
                // is spoken now.
                speakPending();
            }
        }).onBackground().execute();
    }

    /**
     * Speaks the text that speakFrom was given before the synthesizer was set up, unless playback
     * was paused or stopped meanwhile.
     */
    private synchronized void speakPending() {
        if (pendingResume && state == WordPlayerState.PLAYING) {
            pendingResume = false;
            playing = true;
            // startOffset was left by speakFrom, so progress callbacks map to the right positions
            // in text.
            synthesizer.speak(getRemainingText(), TAG);
        }
    }

    /**
     * Called from initialize and applySpeaker. It releases any previous engine, then configures
     * the engine singleton from the stored local speaker and speed, the copied license and the
     * model paths, and registers this object for callbacks.
     */
    private synchronized void initSynthesizer() {
        if(voiceModelManager != null){
            if (synthesizer != null) {
                synthesizer.release();
            }
            synthesizer = SpeechSynthesizer.getInstance();
            synthesizer.setContext(App.getInstance().context);
            synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, VoiceModelUtils.getVoiceCode(VoiceModelUtils.getLocalSpeaker()));
            synthesizer.setParam(SpeechSynthesizer.PARAM_PRODUCT_ID, "YOUR_PRODUCT_ID");
            synthesizer.setParam(SpeechSynthesizer.PARAM_KEY,"YOUR_TTS_KEY");
            synthesizer.setAppId("YOUR_APP_ID");
            LoggerProxy.printable(false);
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, licensePath);
            synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
            synthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_AMR);
            synthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_AMR_15K85);
            synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(VoiceModelUtils.getVoiceSpeed()));
            synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, voiceModelManager.getSpeechModelPath());
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, voiceModelManager.getTextModelPath());
            synthesizer.setSpeechSynthesizerListener(this);
            // State 2: the offline model is available, so mixed (offline + online) mode can be used
            if (voiceModelManager != null && voiceModelManager.getState() == 2) {
                synthesizer.initTts(TtsMode.MIX);
                modelType = 11;
            } else {
                synthesizer.initTts(TtsMode.ONLINE);
                modelType = 12;
            }

            if (voiceModelManager != null && voiceModelManager.getState() == 2) {
                String textModel = voiceModelManager.getTextModelPath();
                String speechModel = voiceModelManager.getSpeechModelPath();
                synthesizer.loadModel(speechModel, textModel);
            }
            // Set last and under the lock, so speakFrom defers until the engine is fully
            // configured.
            initialized = true;
        }
    }


    @Override
    public void load(String text) {
        speakFrom(text, 0);
    }

    /**
     * For text "abcdef" and startOffset 2 it speaks "cdef" and sets offset to 2. A start at or
     * beyond the length speaks the whole text. Empty or null text speaks nothing but still
     * replaces text and the offsets.
     */
    public void speakFrom(String text, int startOffset) {
        this.text = text;
        this.startOffset = startOffset;
        offset = this.startOffset;
        if (!TextUtils.isEmpty(this.text)) {
            String speakText = text;
            if (offset <  text.length()) {
                speakText = this.text.substring(offset, this.text.length());
            }
            playing = true;
            // Checked under the lock shared with speakPending: either set-up has finished and the
            // text is spoken here, or pendingResume is set before speakPending can run, and it
            // speaks the text later.
            synchronized (this) {
                if (!initialized) {
                    // Still being set up: initialize() speaks it when done.
                    pendingResume = true;
                    state = WordPlayerState.PLAYING;
                    return;
                }
            }
            synthesizer.speak(speakText, TAG);
            state = WordPlayerState.PLAYING ;
        }
    }

    @Override
    public synchronized void pause() {
        if (synthesizer != null) {
            synthesizer.pause();
            paused = true;
        }
        playing = false;
        // Speech stopped for a pending resume is not paused in the engine, so play speaks the
        // rest again.
        state = pendingResume ? WordPlayerState.STOP : WordPlayerState.PAUSE ;
        pendingResume = false;

    }

    /**
     * From STOP the remaining text is spoken anew from offset, and from PAUSE the engine resumes
     * where it was. From NONE or PLAYING only the flags change. Nothing happens before the engine
     * exists.
     */
    @Override
    public void play() {
        if (synthesizer != null) {
            if(state == WordPlayerState.STOP) {
                speakRemainingText();
            } else if(state == WordPlayerState.PAUSE){
                synthesizer.resume();
            }
            state = WordPlayerState.PLAYING ;
            playing = true;
        }
    }

    @Override
    public synchronized void stop() {
        // Clearing pendingResume stops a background speaker or model change from restarting speech
        // afterwards.
        if (synthesizer != null)
            synthesizer.stop();
        playing = false;
        pendingResume = false;
        state = WordPlayerState.STOP ;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        playing = true;
        if (listener != null) {
            listener.onStart(utteranceId);
        }
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        // Example: startOffset 10 and progress 5 give offset 15, so a later resume starts at
        // character 15.
        offset = startOffset + progress;
        if (listener != null) {
            listener.onProgress(utteranceId, offset);
        }
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        playing = false;
        if (listener != null) {
            listener.onError(utteranceId);
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        playing = false;
        Log.i(TAG, "---onError" + utteranceId + "---error" + error.description + "--code" + error.code + "---content" + text);
        if (listener != null) {
            listener.onResult(utteranceId, text, error.code);
        }
    }

    /**
     * Loads the current model files into the live engine. It returns true only when loadModel
     * returns 0, and in that case resumes interrupted speech from offset. It returns false before
     * set-up.
     */
    public boolean reloadModel() {
        boolean result = false;
        if (initialized && synthesizer != null && voiceModelManager != null) {
            String textModel = voiceModelManager.getTextModelPath();
            String speechModel = voiceModelManager.getSpeechModelPath();
            if (synthesizer.loadModel(speechModel, textModel) == 0) {
                modelType = 11;
                result = true;
                if (pendingResume) {
                    playing = true;
                    pendingResume = false;
                    speakRemainingText();
                    state = WordPlayerState.PLAYING ;
                }
            }
        }
        return result;
    }

    /**
     * Reacts only when the downloaded model is the current local speaker and ready. It records
     * whether speech was playing, stops it, and rebuilds in the background.
     */
    public synchronized void onModelDownloaded(final int modelId) {
        if (VoiceModelUtils.getLocalSpeaker() == modelId && VoiceModelUtils.isModelReady(modelId)) {
            if (playing) {
                pendingResume = true;
            }
            if (synthesizer != null) {
                synthesizer.stop();
            }
            playing = false;
            state = WordPlayerState.STOP ;
            // The rebuild runs off the caller's thread, and readiness is checked again there
            // before applying.
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    if (VoiceModelUtils.isModelReady(modelId)) {
                        applySpeaker(modelId) ;
                    }
                }
            }).onBackground().execute();
        }
    }

    /**
     * Saves the speaker and rebuilds the whole engine through initSynthesizer so it picks up that
     * speaker and the model files, then speaks any interrupted text.
     */
    private synchronized void applySpeaker(int modelId) {
        voiceModelManager.setLocalSpeaker(modelId);
        initSynthesizer();
        if (pendingResume) {
            playing = true;
            pendingResume = false;
            modelType = 11;
            speakRemainingText();
            state = WordPlayerState.PLAYING ;
        }
    }

    /**
     * Saves the speaker at once and returns true whenever a model manager exists; the engine
     * change happens later on a background thread under this object's lock. With a ready offline
     * model, an online-only engine is rebuilt while a mixed-mode engine just reloads model files.
     * Without one, the speaker parameter is changed and interrupted speech restarts.
     */
    public synchronized boolean  switchSpeaker(final int modelId) {
        boolean result = false;
        if (voiceModelManager != null) {
            VoiceModelUtils.setLocalSpeaker(modelId);
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    synchronized (WordPlayer.this) {
                        // Not set up yet: the set-up reads the speaker saved above.
                        if (synthesizer == null) {
                            return;
                        }
                        if (playing) {
                            pendingResume = true;
                        }
                        synthesizer.stop();
                        state = WordPlayerState.STOP ;
                        if (VoiceModelUtils.isModelReady(modelId)) {
                            synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, VoiceModelUtils.getVoiceCode(modelId));
                            // An online-only synthesizer has to be rebuilt to use the offline model
                            if (modelType == 12) {
                                applySpeaker(modelId) ;
                            } else {
                                voiceModelManager.setLocalSpeaker(modelId);
                                reloadModel();
                                modelType = 11;
                            }
                        } else {
                            synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, VoiceModelUtils.getVoiceCode(modelId));
                            if (pendingResume) {
                                playing = true;
                                pendingResume = false;
                                speakRemainingText();
                                state = WordPlayerState.PLAYING ;
                            }
                        }
                    }
                }
            }).onBackground().execute();
            result = true;
            getModelType();
        }
        return result;
    }

    public String getRemainingText() {

        String speakText = "" ;
        // Examples for text "abcdef": offset 2 gives "cdef", offset 6 or more gives the whole
        // text, and null or empty text gives an empty string.
        if(!TextUtils.isEmpty(text)) {
            if (offset < text.length()) {
                speakText = text.substring(offset, text.length());
            } else {
                speakText = text ;
            }
        }
            return speakText;
    }

    public int getModelType() {
        return modelType;
    }

    // Speaks getRemainingText, with startOffset set to where that text begins.
    private void speakRemainingText() {
        // Keeps startOffset equal to the start of the spoken substring. With a 20-character text
        // and offset 15 it becomes 15; with offset 20 or more the whole text is spoken and it
        // becomes 0.
        startOffset = (text != null && offset < text.length()) ? offset : 0;
        synthesizer.speak(getRemainingText());
    }


    /**
     * Stops the engine, applies the new speed and, if speech was playing, speaks on from offset.
     * The speed is stored even before set-up, and initSynthesizer reads it from there.
     */
    public void setSpeed(int speed) {
        if(synthesizer != null) {
            if (isPlaying()) {
                pendingResume = true;
            }
            synthesizer.stop();
            state = WordPlayerState.STOP ;
            synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
            if (pendingResume) {
                String speakText = "" ;
                if(!TextUtils.isEmpty(text)) {
                    // Unlike a plain speakRemainingText call, this respeaks nothing once offset
                    // has reached the end of the text.
                    if (offset < text.length()) {
                        speakText = text.substring(offset, text.length());
                        if (!TextUtils.isEmpty(speakText)) {
                            playing = true;
                            speakRemainingText();
                            state = WordPlayerState.PLAYING ;
                        }
                    }
                }
                pendingResume = false;
            }
        }
        VoiceModelUtils.setVoiceSpeed(speed);
    }

    public enum WordPlayerState {
        NONE, PLAYING, PAUSE, STOP
    } ;
}
