/*
 * Mutable record of one voice model's download state, progress, version, name and file path.
 */
package service.voicereading.wordplayer.voicemodel.entity;

public class VoiceModelEntity {
    public boolean downloaded = false;
    public boolean defaultModel = false;
    public int progress = -1;
    public int version;
    public String name = "";
    public String filePath = "";
}
