/*
 * Fetches the shared text model and one speaker's speech model into the TTS license directory,
 * downloading only what is missing. download checks the text model first. When the text model has
 * to be fetched, its completion callback runs checkSpeechModel, which fetches the speech model if
 * needed, so the two downloads run one after the other. The listener's onProgress with the speaker
 * number signals that both files are present, and onError reports a failure of either step.
 */
package service.voicereading.wordplayer.voicemodel;

import component.net.NetHelper;
import component.net.callback.DownloadFileCallback;

import service.voicereading.wordplayer.utils.VoiceModelUtils;
import service.voicereading.wordplayer.voicemodel.listener.DownloadListener;

import uniform.ydcustom.configuration.ConfigureCenter;

public class ModelDownload {

    /**
     * Tags for the current requests, built from the speaker, the model kind and the current time
     * in milliseconds.
     */
    protected String textTag;
    protected String speechTag;

    protected float progress = 0;
    protected int speakerType;

    protected DownloadListener listener;

    public ModelDownload(int speakerType, DownloadListener listener) {
        this.speakerType = speakerType;
        this.listener = listener;
        netHelper = NetHelper.getInstance();
    }

    public void download() {
        if (VoiceModelUtils.isTextModelExists()) {
            if (VoiceModelUtils.isSpeechModelExists(speakerType)) {
                // Nothing to fetch, so completion is reported at once on the calling thread.
                if (listener != null) listener.onProgress(speakerType);
            } else {
                downloadSpeechModel(speakerType);
            }
        } else {
            downloadTextModel(speakerType);
        }
    }

    /**
     * Runs after the text model has finished. It rechecks the disk so a speech model that is
     * already present is not downloaded again.
     */
    protected void checkSpeechModel() {
        if (VoiceModelUtils.isSpeechModelExists(speakerType)) {
            if (listener != null) listener.onProgress(speakerType);
        } else {
            downloadSpeechModel(speakerType);
        }
    }

    private void downloadTextModel(int speaker) {
        // Example: speaker 2 at time 1000 gives the tag "2text1000".
        textTag = speaker + "text" + System.currentTimeMillis();
        // The file is saved under the name isTextModelExists checks, so the follow-up check in
        // onComplete finds it.
        netHelper.newDownloadRequest()
                .url(VoiceModelUtils.getTextModelUrl())
                .savePath(ConfigureCenter.ttsLicenseDirPath)
                .fileName("tts_text_model.dat")
                .tag(textTag)
                .build()
                .download(
                        new DownloadFileCallback() {
                            @Override
                            public void onComplete() {
                                checkSpeechModel();
                            }

                            @Override
                            public void onFail(Exception e) {
                                notifyFail(e);
                            }
                        }
                );
    }

    private void downloadSpeechModel(int speaker) {
        speechTag = speaker + "speech" + System.currentTimeMillis();
        netHelper.newDownloadRequest()
                .url(VoiceModelUtils.getSpeechModelUrl(speaker))
                .savePath(ConfigureCenter.ttsLicenseDirPath)
                .fileName(VoiceModelUtils.getSpeechModelFileName(speaker))
                .tag(speechTag)
                .build()
                .download(
                        new DownloadFileCallback() {
                            @Override
                            public void onComplete() {
                                // The speech model is saved and both files are now present, so
                                // completion is reported.
                                if (listener != null)
                                    listener.onProgress(speakerType);
                            }

                            @Override
                            public void onFail(Exception e) {
                                if (listener != null)
                                    listener.onError(speakerType, e);
                                // After the listener is told, the failure is also passed on to the
                                // base callback.
                                super.onFail(e);
                            }

                            @Override
                            public void onCancel() {
                                super.onCancel();
                            }
                        }
                );
    }

    /**
     * A failed text model download ends the chain here, and the speech model is not attempted.
     */
    protected void notifyFail(Exception e) {
        if (listener != null)
            listener.onError(speakerType, e);
    }

    /**
     * Network helper set in the constructor and used to build both download requests.
     */
    public NetHelper netHelper;
}
