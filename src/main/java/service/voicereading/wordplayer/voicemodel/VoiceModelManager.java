/*
 * Tracks which speaker's model files the player should load, and starts model downloads.
 * refreshState and setLocalSpeaker set the text and speech model paths, along with a state that is
 * 2 when a usable pair was found. The path getters return whatever those methods last set.
 * downloadModel keeps at most one ModelDownload per speaker, and DownloadListenerWrapper delivers
 * its callbacks to the caller on the main thread. The chosen speaker is persisted, so refreshState
 * picks it up again in a new instance.
 */
package service.voicereading.wordplayer.voicemodel;

import com.baidu.tts.client.model.DownloadHandler;

import component.thread.FunctionalThread;
import component.toolkit.utils.SPUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import service.voicereading.wordplayer.utils.VoiceModelUtils;
import service.voicereading.wordplayer.voicemodel.entity.VoiceModelEntity;
import service.voicereading.wordplayer.voicemodel.listener.DownloadListener;

import uniform.ydcustom.configuration.ConfigureCenter;

public class VoiceModelManager {

    /**
     * 0 means no usable speech model was found. 2 means the text model and speechModelPath's file
     * both exist.
     */
    private int state = 0;
    /**
     * Downloads started per speaker. An entry is removed only when its download fails.
     */
    private Map<Integer, ModelDownload> downloads = new HashMap<>();
    private List<DownloadHandler> handles = new LinkedList<>();

    private int localSpeaker;
    private String textModelPath;
    private String speechModelPath;

    public VoiceModelManager() {
        refreshState();
    }

    public int getState() {
        return state;
    }

    public void refreshState() {
        SPUtils instance = SPUtils.getInstance("voice_reading_sp_name");
        // -1 when unset. -1 has no model file, so it leads to the fallback scan below.
        localSpeaker = instance.getInt("voice_reading_local_speaker", -1);
        // Everything is reset first, so an old speech path never survives a refresh that finds no
        // model.
        state = 0;
        speechModelPath = null;
        textModelPath = buildTextModelPath();
        if (VoiceModelUtils.isTextModelExists()) {
            if (VoiceModelUtils.isSpeechModelExists(localSpeaker)) {
                state = 2;
                speechModelPath = buildSpeechModelPath(localSpeaker);
            } else {
                // The saved speaker lacks its speech model, so the first of speakers 1 to 3 with
                // both files is used, while localSpeaker keeps the saved value. Example: with -1
                // saved and only speaker 3's file present, this gives speaker 3's path and state
                // 2.
                List<VoiceModelEntity> entities = createModelEntities();
                if (entities != null && entities.size() > 0) {
                    int size = entities.size();
                    for (int i = 0; i < size; i++) {
                        VoiceModelEntity entity = entities.get(i);
                        if (entity.defaultModel) {
                            speechModelPath = buildSpeechModelPath(entity.version);
                            state = 2;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 先刷新模型，再设置发音人
     */
    public void setLocalSpeaker(int speaker) {
        // The in-memory paths change only when both files for the new speaker exist. Otherwise the
        // current voice stays loaded.
        if (VoiceModelUtils.isTextModelExists() && VoiceModelUtils.isSpeechModelExists(speaker)) {
            localSpeaker = speaker;
            // 切换语音
            textModelPath = buildTextModelPath();
            speechModelPath = buildSpeechModelPath(speaker);
            state = 2;
        } else {
            // 不存在的语音模型不能切换
        }
        // The choice is saved even when the switch was refused, so a later refreshState will try
        // it again.
        VoiceModelUtils.setLocalSpeaker(speaker);
    }

    /**
     * Always speakers 1, 2 and 3 in that order, rebuilt from disk and preferences on each call.
     */
    public List<VoiceModelEntity> createModelEntities() {
        List<VoiceModelEntity> entities = new LinkedList<>();
        VoiceModelEntity entity1 = VoiceModelFactory.createEntity(1);
        VoiceModelEntity entity2 = VoiceModelFactory.createEntity(2);
        VoiceModelEntity entity3 = VoiceModelFactory.createEntity(3);
        entities.add(entity1);
        entities.add(entity2);
        entities.add(entity3);
        return entities;
    }

    public String getTextModelPath() {
        return textModelPath;
    }

    public String getSpeechModelPath() {
        return speechModelPath;
    }

    public String buildTextModelPath() {
        return ConfigureCenter.ttsLicenseDirPath + "tts_text_model.dat";
    }

    public String buildSpeechModelPath(int speaker) {
        return ConfigureCenter.ttsLicenseDirPath
                + VoiceModelUtils.getSpeechModelFileName(speaker);
    }

    public void downloadModel(int speaker, DownloadListener listener) {
        if (downloads != null) {
            // A request for a speaker whose entry is still in the map is ignored, and its listener
            // is not called. After a success the entry stays, so later requests for that speaker
            // do nothing.
            if (!downloads.containsKey(speaker)) {
                ModelDownload download = new ModelDownload(
                        speaker,
                        new DownloadListenerWrapper(listener)
                );
                download.download();
                downloads.put(speaker, download);
            }
        }
    }

    /**
     * Moves download callbacks onto the main thread. On error it also clears the speaker's map
     * entry so the download can be retried.
     */
    public class DownloadListenerWrapper implements DownloadListener {

        private DownloadListener delegate;

        public DownloadListenerWrapper(DownloadListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onProgress(int speaker) {
            if (delegate != null) {
                // Reposted to the main thread whatever thread ModelDownload reported from,
                // including the immediate call made when both files already exist.
                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onProgress(speaker);
                    }
                }).onMainThread().execute();
            }
        }

        @Override
        public void onError(int speaker, Exception e) {
            if (delegate != null) {
                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onError(speaker, e);
                    }
                }).onMainThread().execute();
            }
            // Removing the entry lets a later downloadModel call for this speaker start again.
            if (downloads != null) downloads.remove(speaker);
        }
    }
}
