package service.push.common.protocol;

import android.content.Context;

/**
 * What MagiHandsManager.init needs to start the push channels.
 */
public interface IConfiguration {

    Context getContext();

    boolean isGetuiEnable();

    boolean getDebugState();
}
