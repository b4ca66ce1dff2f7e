/*
 * Combines listener registration, playback control and voice selection into one player contract.
 */
package service.voicereading.wordplayer.action;

public interface IMedia extends IPlayBasic, IPlayControl, IPlayVoice {
}
