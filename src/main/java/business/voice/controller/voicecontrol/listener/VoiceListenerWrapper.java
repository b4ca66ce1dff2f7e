/*
 * Broadcasts playback events to every registered voice listener: state changes, chapter start,
 * play, progress, pause, stop, error and book end. Each method captures its arguments in final
 * parameters and posts a task through FunctionalThread to the main thread. That task loops over
 * the shared listener set. Listeners therefore run on the main thread in HashSet order, and a
 * listener removed before the task runs is not called.
 */
package business.voice.controller.voicecontrol.listener;

import business.interfaces.IVoiceController;

import component.thread.FunctionalThread;

public class VoiceListenerWrapper extends BaseWrapper<IVoiceController.OnVoiceListener>
        implements IVoiceController.OnVoiceListener {

    /**
     * Delivers the new state object to each listener.
     */
    @Override
    public void onStateChanged(final IVoiceController.State state) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.onStateChanged(state);
                }
            }
        }).onMainThread().execute();
    }

    /**
     * Forwards the book name, chapter name and energy state together, unchanged.
     */
    @Override
    public void playChapter(final String bookName, final String chapterName, final IVoiceController.EnergyState energyState) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.playChapter(bookName, chapterName, energyState);
                }
            }
        }).onMainThread().execute();
    }

    /**
     * wholeTime is passed through as given, with no conversion here.
     */
    @Override
    public void onPlay(final IVoiceController.EnergyState energyState, final int wholeTime) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.onPlay(energyState, wholeTime);
                }
            }
        }).onMainThread().execute();
    }

    /**
     * current and total are forwarded unchanged, with no range check here.
     */
    @Override
    public void onProgress(final int current, final int total) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.onProgress(current, total);
                }
            }
        }).onMainThread().execute();
    }

    /**
     * Carries no arguments and only relays the pause to each listener.
     */
    @Override
    public void onPause() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.onPause();
                }
            }
        }).onMainThread().execute();
    }

    /**
     * Relays stop to each listener on the main thread.
     */
    @Override
    public void onStop() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.onStop();
                }
            }
        }).onMainThread().execute();

    }

    /**
     * Relays the error without details, because the interface method takes no arguments.
     */
    @Override
    public void onError() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.onError();
                }
            }
        }).onMainThread().execute();

    }

    /**
     * Relays the end of the book to each listener.
     */
    @Override
    public void onBookEnd() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnVoiceListener l : listeners) {
                    l.onBookEnd();
                }
            }
        }).onMainThread().execute();

    }
}
