/*
 * Turns notification button broadcasts into voice-controller calls, with the "action" string
 * extra, not the intent's own action, choosing next chapter, play/pause, previous chapter or stop.
 */
package business.voice.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import business.interfaces.BusinessTransfer;

/**
 * 通知
 */
public class NotifyStatusReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // An intent without an action is dropped before its extras are read.
        if (intent == null || TextUtils.isEmpty(intent.getAction()))
        {
            return;
        }

        String action = intent.getStringExtra("action");

        // TextUtils.equals accepts null, so a missing or unknown extra falls through every branch
        // and does nothing.
        if (TextUtils.equals(action, "next"))
        {
            BusinessTransfer.$().getVoiceController().playNextChapter();
        } else if (TextUtils.equals(action, "play_or_pause"))
        {
            BusinessTransfer.$().getVoiceController().playOrPause();
        } else if (TextUtils.equals(action, "pre"))
        {
            BusinessTransfer.$().getVoiceController().playPreChapter();
        } else if (TextUtils.equals(action, "close"))
        {
            BusinessTransfer.$().getVoiceController().stop();
        }
    }
}
