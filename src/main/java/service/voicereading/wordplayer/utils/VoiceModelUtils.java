/*
 * Maps speaker numbers 1 to 3 onto voice codes, model file names and download URLs. It also checks
 * whether the shared text model and a speaker's speech model are in the TTS license directory.
 * Download URLs, reading speed and the chosen speaker are kept in shared preferences, with
 * built-in defaults when nothing is stored. ModelDownload and VoiceModelManager use these same
 * file names, so a model counts as present only under exactly these names.
 */
package service.voicereading.wordplayer.utils;

import android.text.TextUtils;

import component.toolkit.utils.SPUtils;

import java.io.File;

import uniform.ydcustom.configuration.ConfigureCenter;

public class VoiceModelUtils {

    /**
     * Speaker 1 and any unknown speaker give "0". Speaker 2 gives "3" and speaker 3 gives "4".
     */
    public static String getVoiceCode(int speaker) {
        String code = "0";
        switch (speaker) {
            case 1:
                code = "0";
                break;
            case 2:
                code = "3";
                break;
            case 3:
                code = "4";
                break;
            default:
                break;
        }
        return code;
    }

    public static boolean isTextModelExists() {
        // The directory path is joined without a separator, so it must already end with one.
        File model = new File(ConfigureCenter.ttsLicenseDirPath +
                "tts_text_model.dat");
        return model.exists();
    }

    public static boolean isSpeechModelExists(int speaker) {
        String fileName = getSpeechModelFileName(speaker);
        // Speakers other than 1 to 3 have no file name, so they count as missing rather than
        // testing the directory itself.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            File model = new File(ConfigureCenter.ttsLicenseDirPath + fileName);
            return model.exists();
        }
    }

    /**
     * A speaker is usable only when the shared text model and its own speech model are both on
     * disk.
     */
    public static boolean isModelReady(int speaker) {
        return isTextModelExists() && isSpeechModelExists(speaker);
    }

    public static String getTextModelUrl() {
        String url = SPUtils.getInstance(
                "eldara_android_voice_config").getString(
                "text_model_url",
                "https://cdn.example/v1/RD/bd_etts_common_text_txt_all_mand_eng_middle_mix_v3" +
                        ".1.0_20181031-1543321603091.dat"
        );
        // A stored but empty value also falls back to the built-in URL, not only a missing key.
        if (TextUtils.isEmpty(url)) {
            url = "https://cdn.example/v1/RD/bd_etts_common_text_txt_all_mand_eng_middle_mix_v3" +
                    ".1.0_20181031-1543321603091.dat";
        }
        return url;
    }

    /**
     * 获取模型下载链接
     *
     * @param speaker 不同发音人URL不同
     */
    public static String getSpeechModelUrl(int speaker) {
        // Any speaker outside 1 to 3 gets an empty URL.
        String url = "";
        if (speaker == 1) {
            url = SPUtils.getInstance(
                    "eldara_android_voice_config").getString(
                    "normal_female_url",
                    "https://cdn.example/v1/RD/bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0" +
                            ".0_20170512-1543321573140.dat"
            );
        } else if (speaker == 2) {
            url = SPUtils.getInstance(
                    "eldara_android_voice_config").getString(
                    "emotion_male_url",
                    "https://cdn.example/v1/RD/bd_etts_common_speech_yyjw_mand_eng_high_am-mix_v3" +
                            ".0.0_20170512-1543321589620.dat"
            );
        } else if (speaker == 3) {
            // 情感童声
            url = SPUtils.getInstance(
                    "eldara_android_voice_config").getString(
                    "emotion_child_url",
                    "https://cdn.example/v1/RD/bd_etts_common_speech_as_mand_eng_high_am-sp_v3" +
                            ".1.0_20170802-1543321554756.dat"
            );
        }
        return url;
    }

    /**
     * 语音模型文件
     */
    public static String getSpeechModelFileName(int speaker) {
        // Unknown speakers get an empty name, which callers treat as no model.
        String fileName = "";
        if (speaker == 1) {
            fileName = "tts_speech_f7_model.dat";
        } else if (speaker == 2) {
            fileName = "tts_speech_yyjw_model.dat";
        } else if (speaker == 3) {
            fileName = "tts_speech_as_model.dat";
        }
        return fileName;
    }

    public static void setVoiceSpeed(int speed) {
        SPUtils.getInstance("voice_reading_sp_name").putInt3(
                "voice_reading_speed", speed
        );
    }

    public static int getVoiceSpeed() {
        // Defaults to 5 when no speed has been saved.
        return SPUtils.getInstance("voice_reading_sp_name").getInt(
                "voice_reading_speed", 5
        );
    }

    public static void setLocalSpeaker(int speaker) {
        SPUtils.getInstance("voice_reading_sp_name").putInt3(
                "voice_reading_local_speaker", speaker
        );
    }

    public static int getLocalSpeaker() {
        // Returns -1 when no speaker has been saved, and -1 has no model file.
        return SPUtils.getInstance("voice_reading_sp_name").getInt(
                "voice_reading_local_speaker", -1
        );
    }
}
