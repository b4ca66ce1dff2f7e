/*
 * Tracks the app's claim on music audio focus and its media-button receiver, and pauses or resumes
 * the shared voice player as focus comes and goes. The constructor stores the system AudioManager
 * in a static field, so it must run before any focus or media-button call; the two static headset
 * checks return false until then. Focus changes are passed to a main-looper handler, so the pause
 * and resume decisions, and the flag they share, are all handled on the main thread.
 */
package business.voice.controller.manager;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import business.interfaces.BusinessTransfer;
import business.voice.controller.receiver.MediaButtonReceiver;

import component.toolkit.utils.App;

/**
 * 音频焦点管理器，管理整个APP的声音
 * 可以注册Media按键监听广播，可以处理声音获得焦点和失去焦点的获得和处理
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private static AudioManager audioManager;
    /**
     * Set only when a transient loss actually paused playback; a later gain resumes only while it
     * is true, and every gain clears it.
     */
    private boolean pausedByFocusLoss;

    public AudioFocusManager() {
        audioManager = (AudioManager) App.getInstance().context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isBluetoothAudioOn() {
        if (audioManager == null) {
            return false;
        }
        return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
    }

    public static boolean isWiredHeadsetOn() {
        if (audioManager == null) {
            return false;
        }
        return audioManager.isWiredHeadsetOn();
    }

    public boolean requestFocus() {// 请求获得audio 焦点
        // Asks for long-term focus on the music stream; any result other than granted yields
        // false.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    private ComponentName componentName;

    public void registerMediaButton() {
        // Kept in a field so unregisterMediaButton removes the same receiver; unregistering before
        // any registration does nothing.
        componentName = new ComponentName(App.getInstance().context.getPackageName(), MediaButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(componentName);
    }

    public void unregisterMediaButton() {
        if (componentName != null) {
            audioManager.unregisterMediaButtonEventReceiver(componentName);
        }
    }

    public void releaseAudio() {
        abandonFocus();
        unregisterMediaButton();
    }

    /**
     * 焦点变化转到主线程处理
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Nothing is decided here: the change code travels in arg1 to the main-looper handler, so
        // player calls are made on the main thread.
        Message message = handler.obtainMessage();
        message.arg1 = focusChange;
        message.sendToTarget();
    }

    /**
     * 在主线程处理焦点变化
     */
    private void handleFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:// 获得焦点
                // Example: a transient loss arrives while playing, so playback pauses and the flag
                // is set; the next gain sees the flag and an idle player, and toggles playback
                // back on.
                if (pausedByFocusLoss) {
                    // 如果之前是处于失去焦点  重新开始播放
                    if (!isVoicePlaying()) {
                        BusinessTransfer.$().getVoiceController().playOrPause();
                    }
                }

                pausedByFocusLoss = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:// 暂时失去焦点，但是很快会回来
                if (isVoicePlaying()) {
                    // 暂停播放
                    pauseIfPlaying();
                    pausedByFocusLoss = true;
                }
                break;
            // A permanent loss pauses but leaves the flag unset, so a later gain does not resume.
            // Change codes not listed here fall to default and change nothing.
            case AudioManager.AUDIOFOCUS_LOSS:// 失去焦点,此事件可能不能恢复
                // 暂停播放
                if (isVoicePlaying()) {
                    pauseIfPlaying();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 打断
     */
    private void pauseIfPlaying() {
        // playOrPause toggles, so it is called only while playing; otherwise it would start
        // playback.
        if (BusinessTransfer.$().getVoiceController().isPlaying()) {
            BusinessTransfer.$().getVoiceController().playOrPause();
        }
    }

    private boolean isVoicePlaying() {
        return BusinessTransfer.$().getVoiceController().isPlaying();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int focusChange = msg.arg1;
            handleFocusChange(focusChange);
        }
    };
}
