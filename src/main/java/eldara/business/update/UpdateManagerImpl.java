/*
 * Forwards each IUpdateManager call to one of two singletons and keeps no state of its own. LC
 * calls go to LcUpdateManager and X-page calls go to XPageUpdateManager, so every answer reflects
 * whatever those managers hold when called.
 */
package eldara.business.update;

import android.app.Activity;

import business.interfaces.IUpdateManager;

import eldara.business.update.normal.manager.LcUpdateManager;
import eldara.business.update.xpage.manager.XPageUpdateManager;

/**
 * IUpdateManager registered under "updateManager": the client (LC) update goes to LcUpdateManager,
 * the X-page update to XPageUpdateManager.
 */
public class UpdateManagerImpl implements IUpdateManager {

    @Override
    public void checkLcUpdate(LcUpdateManagerCallBack callBack) {
        // Returns nothing here. The check's outcome reaches the caller only through callBack,
        // which is passed on unchanged.
        LcUpdateManager.getInstance().checkUpdate(callBack);
    }

    @Override
    public String getLcUpdateDescription() {
        return LcUpdateManager.getInstance().getDescription();
    }

    @Override
    public void goToLcUpdate(Activity activity) {
        LcUpdateManager.getInstance().openUpdatePage(activity);
    }

    @Override
    public boolean isNeedXPageUpdate() {
        // Unlike the LC check, the X-page check answers at once as a boolean, with no callback.
        return XPageUpdateManager.getInstance().canUpdate();
    }

    @Override
    public String getXPageUpdateDescription() {
        return XPageUpdateManager.getInstance().getDescription();
    }

    @Override
    public void goToXPageUpdate(Activity activity) {
        XPageUpdateManager.getInstance().showUpdatePage(activity);
    }
}
