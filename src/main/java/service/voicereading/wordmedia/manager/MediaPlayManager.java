/*
 * Process-wide singleton that owns one VoiceModelManager and one WordPlayer and implements IMedia
 * by forwarding playback calls to the player. Creating the instance also starts the player's
 * background set-up, so calls can arrive before the engine exists; the player queues or ignores
 * them. Model downloads are shared: callers' listeners are grouped per model id in a map. One
 * DownloadParentListener receives the result from VoiceModelManager, notifies and drops that
 * model's listeners, then tells the player a model arrived. The map is touched under the
 * VoiceModelManager class lock.
 */
package service.voicereading.wordmedia.manager;

import android.app.Service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import service.voicereading.wordplayer.WordPlayer;
import service.voicereading.wordplayer.action.IMedia;
import service.voicereading.wordplayer.listener.PlayListener;
import service.voicereading.wordplayer.utils.VoiceModelUtils;
import service.voicereading.wordplayer.voicemodel.VoiceModelManager;
import service.voicereading.wordplayer.voicemodel.entity.VoiceModelEntity;
import service.voicereading.wordplayer.voicemodel.listener.DownloadListener;

public class MediaPlayManager implements IMedia{

    private Service service;
    /**
     * Listeners waiting per model id. Each is a set, so registering the same listener twice for
     * one model notifies it once, and entries are removed after their first callback.
     */
    private Map<Integer, Set<DownloadListener>> downloadListeners = new HashMap<>();

    private VoiceModelManager voiceModelManager ;
    private WordPlayer wordPlayer;
    private String text;

    private DownloadParentListener downloadParentListener;

    private static MediaPlayManager instance;

    /**
     * Built only through getInstance; initialize returns at once and does its work on a background
     * thread.
     */
    private MediaPlayManager() {
        voiceModelManager = new VoiceModelManager() ;
        wordPlayer = new WordPlayer(voiceModelManager) ;
        wordPlayer.initialize();
        downloadParentListener = new DownloadParentListener();
    }

    /**
     * Synchronized so that concurrent first calls create one instance.
     */
    public static synchronized MediaPlayManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayManager();
        }
        return instance;
    }

    public void setService(Service service) {
        this.service = service;
    }

    @Override
    public void load(String text) {
        this.text = text ;
        if(wordPlayer != null)
            wordPlayer.load(this.text);
    }


    @Override
    public void play() {
        if(wordPlayer != null)
            wordPlayer.play();

    }

    @Override
    public void pause() {
        if(wordPlayer != null) {
            wordPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if(wordPlayer != null)
            wordPlayer.stop();
    }

    @Override
    public int getSpeed() {
       return VoiceModelUtils.getVoiceSpeed() ;
    }

    @Override
    public void downloadModel(int modelId, DownloadListener listener) {
        synchronized (VoiceModelManager.class) {
            Set<DownloadListener> downloadListenerSet;
            if (listener != null) {
                // A model already in the map already has callers waiting, so the listener joins
                // its set. A null listener registers nothing but still triggers the download.
                if (downloadListeners.keySet() != null && downloadListeners.keySet().contains(modelId)) {
                    downloadListeners.get(modelId).add(listener);
                } else {
                    downloadListenerSet = new HashSet<>(1);
                    downloadListenerSet.add(listener);
                    downloadListeners.put(modelId, downloadListenerSet);
                }
            }
            // Called on every request, even when listeners for this model already exist; the
            // results come back through the one shared parent listener.
            voiceModelManager.downloadModel(modelId, downloadParentListener);
        }
    }

    @Override
    public void selectSpeaker(int modelId) {
        if(wordPlayer != null)
            wordPlayer.switchSpeaker(modelId);
    }

    @Override
    public int getSpeaker() {
        return VoiceModelUtils.getLocalSpeaker() ;
    }


    @Override
    public int getModelType() {
        // 10 matches the player's own default before its synthesizer is set up.
        return wordPlayer != null ? wordPlayer.getModelType() : 10;
    }

    @Override
    public List<VoiceModelEntity> getModels() {
        return voiceModelManager != null ? voiceModelManager.createModelEntities() : null;
    }


    @Override
    public void setSpeed(int speed) {
        if(wordPlayer != null)
            wordPlayer.setSpeed(speed);
    }

    @Override
    public void addListener(PlayListener listener) {
        if(wordPlayer != null)
            wordPlayer.addListener(listener);
    }

    // Fans a model download result out to every listener registered for that model.
    public class DownloadParentListener implements DownloadListener {
        @Override
        public void onProgress(int modelId) {
            synchronized (VoiceModelManager.class) {
                Set<DownloadListener> listeners = downloadListeners.get(modelId);
                if (listeners != null) {
                    for (DownloadListener listener : listeners) {
                        listener.onProgress(modelId);
                    }
                    // Because the set is removed after the first onProgress, later callbacks for
                    // the same model reach no caller listener, and a later downloadModel call
                    // starts a fresh set.
                    downloadListeners.remove(modelId);
                }
            }

            // The player is told about the model whether or not any listener was registered
            // for it.
            if(wordPlayer != null)
                wordPlayer.onModelDownloaded(modelId);
        }

        @Override
        public void onError(int modelId, Exception exception) {
            if (downloadListeners.get(modelId) != null) {
                Set<DownloadListener> listeners = downloadListeners.get(modelId);
                if (listeners != null) {
                    synchronized (VoiceModelManager.class) {
                        for (DownloadListener listener : listeners) {
                            listener.onError(modelId, exception);
                        }
                        downloadListeners.remove(modelId);
                    }
                }
            }
        }
    }
}
