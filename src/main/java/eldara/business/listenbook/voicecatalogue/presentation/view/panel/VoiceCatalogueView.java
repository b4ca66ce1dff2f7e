/*
 * Screen contract for the voice catalogue: show a loaded result, show a load error, and show which
 * href is in which play state.
 */
package eldara.business.listenbook.voicecatalogue.presentation.view.panel;

import business.interfaces.IVoiceController;

import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueResult;

public interface VoiceCatalogueView {

    void showCatalogue(VoiceCatalogueResult result);

    void showError(Exception error);

    void showPlayState(String href, IVoiceController.State playState);

}
