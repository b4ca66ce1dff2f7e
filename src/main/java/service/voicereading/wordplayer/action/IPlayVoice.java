/*
 * Declares the player's voice settings: choosing a speaker, downloading its model with a listener,
 * and reading back the speed, speaker, model type and available models.
 */
package service.voicereading.wordplayer.action;

import java.util.List;

import service.voicereading.wordplayer.WordPlayerConfig;
import service.voicereading.wordplayer.voicemodel.entity.VoiceModelEntity;
import service.voicereading.wordplayer.voicemodel.listener.DownloadListener;

public interface IPlayVoice {

    /**
     * 选择朗读声音
     */
    void selectSpeaker(int speaker);

    void downloadModel(int speaker, DownloadListener listener);

    void setSpeed(int speed);

    int getSpeed();

    int getSpeaker();

    /**
     * Return values are limited to the constants of the ModelType annotation.
     */
    @WordPlayerConfig.ModelType
    int getModelType();

    List<VoiceModelEntity> getModels();
}
