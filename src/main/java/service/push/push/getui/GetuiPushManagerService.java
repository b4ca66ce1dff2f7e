package service.push.push.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the Getui SDK runs its push connection in (named to PushManager.initialize).
 */
public class GetuiPushManagerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
