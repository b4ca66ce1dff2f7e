package business.voice.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import business.interfaces.BusinessTransfer;

/**
 * 耳机拔出广播
 */
public class NoisyAudioReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is not inspected. Unplugging pauses what plays; it never starts playback.
        if (BusinessTransfer.$().getVoiceController().isPlaying()) {
            BusinessTransfer.$().getVoiceController().playOrPause();
        }
    }
}
