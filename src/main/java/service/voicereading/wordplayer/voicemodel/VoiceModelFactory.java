/*
 * Builds the display entity for one speaker number. It fills in the voice code, list position and
 * name, whether this is the saved local speaker, and whether both model files are on disk. The
 * lookup methods map speakers 1 to 3 and give fixed fallbacks for any other number.
 */
package service.voicereading.wordplayer.voicemodel;

import component.toolkit.utils.SPUtils;

import service.voicereading.wordplayer.utils.VoiceModelUtils;
import service.voicereading.wordplayer.voicemodel.entity.VoiceModelEntity;

public class VoiceModelFactory {

    /**
     * filePath receives the voice code, not a path, and progress receives the list position. For
     * speaker 2 these are "3" and 1.
     */
    public static VoiceModelEntity createEntity(int version) {
        VoiceModelEntity entity = new VoiceModelEntity();
        entity.filePath = VoiceModelUtils.getVoiceCode(version);
        entity.version = version;
        entity.progress = getSpeakerIndex(version);
        entity.name = getSpeakerName(version);
        entity.downloaded = isLocalSpeaker(version);

        boolean isTextModelExists = VoiceModelUtils.isTextModelExists();
        boolean isSpeechModelExists = VoiceModelUtils.isSpeechModelExists(version);
        // defaultModel marks a speaker whose text and speech models both exist. VoiceModelManager
        // uses it to pick a fallback voice.
        if (isTextModelExists && isSpeechModelExists) {
            entity.defaultModel = true;
        }
        return entity;
    }

    private static boolean isLocalSpeaker(int speaker) {
        SPUtils instance = SPUtils.getInstance("voice_reading_sp_name");
        // Falls back to speaker 1 when nothing is saved, so speaker 1 is marked downloaded by
        // default.
        int localSpeaker = instance.getInt("voice_reading_local_speaker", 1);
        return localSpeaker == speaker;
    }

    public static int getSpeakerIndex(int speaker) {
        // Unknown speakers get Integer.MAX_VALUE instead of a position from 0 to 2.
        int index = Integer.MAX_VALUE;
        switch (speaker) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            default:
                break;
        }
        return index;
    }

    public static String getSpeakerName(int speaker) {
        // Unknown speakers get the speaker 1 name.
        String name = "甜美女声";
        switch (speaker) {
            case 1:
                name = "甜美女声";
                break;
            case 2:
                name = "都市男声";
                break;
            case 3:
                name = "天真童声";
                break;
            default:
                break;
        }
        return name;
    }


}
