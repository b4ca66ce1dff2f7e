/*
 * Lets callers register a PlayListener that receives playback start, progress, result and error
 * callbacks.
 */
package service.voicereading.wordplayer.action;

import service.voicereading.wordplayer.listener.PlayListener;

public interface IPlayBasic {

    /**
     * registerListener
     */
    void addListener(PlayListener l);
}
