/*
 * Receives a click on a catalogue row as that row's entry href.
 */
package eldara.business.listenbook.voicecatalogue.presentation.view.listener;

public interface OnItemClickListener {
    void onItemClick(String href);
}
