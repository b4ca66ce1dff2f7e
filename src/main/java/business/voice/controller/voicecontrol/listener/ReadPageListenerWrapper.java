/*
 * Turns a Line's coordinates into read-page events and forwards them to every registered page
 * listener on the main thread. The helpers lightLine, autoPageLine and readWordLine derive event
 * arguments from the line's json index, paragraph index, starting word, length and text. Each then
 * calls the matching interface method, which posts a task that loops over the listeners.
 */
package business.voice.controller.voicecontrol.listener;

import business.interfaces.IVoiceController;
import business.voice.controller.voicecontrol.model.Line;

import component.thread.FunctionalThread;

public class ReadPageListenerWrapper extends BaseWrapper<IVoiceController.OnReadPageListener> implements IVoiceController.OnReadPageListener {

    public void lightLine(final String key, Line line) {
        final int jsonIndex = line.getJsonIndex();
        final int paragraphIndex = line.getParagraphIndex();
        final int wordStart = line.getWordIndex();
        final int endJsonIndex = jsonIndex;
        final int endParagraphIndex = paragraphIndex;
        // The highlight covers the line's words inclusively within one paragraph: a line starting
        // at word 10 with length 4 ends at word 13.
        final int endWordIndex = line.getWordIndex() + line.getLength() - 1;
        onLight(key, jsonIndex, paragraphIndex, wordStart, endJsonIndex, endParagraphIndex, endWordIndex);
    }

    @Override
    public void onLight(final String key, final int jsonIndex, final int paragraphIndex, final int wordIndex, final int endJsonIndex, final int endParagraphIndex, final int endWordIndex) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnReadPageListener l : listeners) {
                    l.onLight(key, jsonIndex, paragraphIndex, wordIndex, endJsonIndex, endParagraphIndex, endWordIndex);
                }
            }
        }).onMainThread().execute();
    }

    /**
     * Passes the line's start and length on directly instead of computing an end index.
     */
    public void autoPageLine(final String key, Line line) {
        final int jsonIndex = line.getJsonIndex();
        final int paragraphIndex = line.getParagraphIndex();
        final int wordStart = line.getWordIndex();
        onAutoPage(key, jsonIndex, paragraphIndex, wordStart, line.getLength());
    }

    @Override
    public void onAutoPage(final String key, final int jsonIndex, final int paragraphIndex, final int wordIndex, final int length) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnReadPageListener l : listeners) {
                    l.onAutoPage(key, jsonIndex, paragraphIndex, wordIndex, length);
                }
            }
        }).onMainThread().execute();
    }

    public void readWordLine(final String key, Line line, int wordIndex) {
        final int jsonIndex = line.getJsonIndex();
        final int paragraphIndex = line.getParagraphIndex();
        final int wordStart = line.getWordIndex();
        // position is computed from the caller's wordIndex before any clamping, so it can lie past
        // the line while index and word are clamped: wordIndex 6 on a line at word 10 with length
        // 4 gives position 16 but index 3.
        final int position = line.getWordIndex() + wordIndex;
        // Only values at or past the length are pulled back to the last character, which keeps
        // charAt in range for them.
        if (wordIndex >= line.getLength()) {
            wordIndex = line.getLength() - 1;
        }
        final int index = wordIndex;
        final int length = line.getLength();
        // word is the single character of the line text at the clamped index.
        final String word = "" + line.getDesc().charAt(wordIndex);
        onReadWordPosition(key, wordStart, jsonIndex, paragraphIndex, position, word, index, length);
    }

    @Override
    public void onReadWordPosition(final String key, final int wordStart, final int jsonIndex, final int paragraphIndex, final int position,
                                   final String word, final int index, final int length) {
        // The captured final arguments reach each listener unchanged, on the main thread.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnReadPageListener l : listeners) {
                    l.onReadWordPosition(key, wordStart, jsonIndex, paragraphIndex, position, word, index, length);
                }
            }
        }).onMainThread().execute();
    }

}
