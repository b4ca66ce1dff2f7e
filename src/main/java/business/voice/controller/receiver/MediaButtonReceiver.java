/*
 * Maps headset and Bluetooth media-key broadcasts to voice-controller playback calls. When
 * Bluetooth audio is on, each key-down acts at once according to its key code. With a wired
 * headset, key-downs are counted into one, two or three quick presses. A handler message then runs
 * 900 ms after the latest press to play/pause, go to the next chapter or go to the previous
 * chapter. On the wired path, a key-up for next or previous removes that pending message and skips
 * directly. The press count and last press time are static so the static handler can share them.
 */
package business.voice.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import business.interfaces.BusinessTransfer;
import business.voice.controller.manager.AudioFocusManager;

/**
 * 按键
 */
public class MediaButtonReceiver extends BroadcastReceiver
{
    private long clickTime = 0; // 本次点击的时间
    /**
     * Static, so the time of the previous press is shared by every receiver instance; it starts at
     * 0, which makes the first press look far apart and start a new sequence.
     */
    private static long lastClickTime = 0;
    private long previousClickTime = 0;
    private static int clickCount = 0; // 统计点击次数

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initializes this class; message 2 reads clickCount only when it runs, not when it is
     * sent.
     */
    private static Handler clickHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2: // 单击暂停/播放
                    if (clickCount == 0)
                    {
                        BusinessTransfer.$().getVoiceController().playOrPause();
                    } else if (clickCount == 1)   // 双击下一首
                    {
                        BusinessTransfer.$().getVoiceController().playNextChapter();
                    } else if (clickCount == 2)   // 三击上一首
                    {
                        BusinessTransfer.$().getVoiceController().playPreChapter();
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent)
    {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (null == keyEvent)
        {
            return;
        }

        // Bluetooth is checked first, so when both outputs report on, key presses act immediately
        // and never go through the press count.
        if (AudioFocusManager.isBluetoothAudioOn())
        {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                return;

            switch (keyEvent.getKeyCode())
            {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    BusinessTransfer.$().getVoiceController().playOrPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    BusinessTransfer.$().getVoiceController().playNextChapter();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_PAGE_UP:
                    BusinessTransfer.$().getVoiceController().playPreChapter();
                    break;
            }
        } else if (AudioFocusManager.isWiredHeadsetOn())
        {
            // Every key-down, whatever its key code, starts or extends a press sequence; for next
            // and previous keys, the matching key-up then removes the message that press
            // scheduled.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                handleClickSequence();
                return;
            } else
            {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT)
                {
                    clickHandler.removeMessages(2);
                    BusinessTransfer.$().getVoiceController().playNextChapter();
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                {
                    clickHandler.removeMessages(2);
                    BusinessTransfer.$().getVoiceController().playPreChapter();
                }
            }
        }
    }

    // 统计连续点击次数，延迟处理
    private void handleClickSequence()
    {
        previousClickTime = lastClickTime;
        clickTime = System.currentTimeMillis();
        lastClickTime = clickTime;
        // Example: presses at 0, 400 and 800 ms give two intervals of 400, so the count goes 0, 1,
        // 2, and the message sent at 800 ms runs at 1700 ms as a triple press, playing the
        // previous chapter.
        long intervalTime = clickTime - previousClickTime;
        int lastCount = clickCount;
        // An interval of 0 or less, or of 700 ms or more, starts a new sequence at 0; a fourth
        // quick press wraps the count from 2 back to 0.
        if (intervalTime > 0 && intervalTime < 700)
        {
            clickHandler.removeMessages(2);
            if (clickCount == 0)
            {
                clickCount = 1; // 双击
            } else if (lastCount == 1)
            {
                clickCount = 2; // 三击
            } else if (lastCount == 2)
            {
                clickCount = 0;
            }
        } else
        {
            clickCount = 0;
        }

        // Within a quick sequence the earlier message was removed above, so the action waits 900
        // ms after the latest press.
        clickHandler.sendEmptyMessageDelayed(2, 900);
    }
}
