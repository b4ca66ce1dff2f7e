/*
 * Startup runs in a fixed order inside onCreate: App is filled first, then the registries receive
 * their class names, then the thread library, the router and the database registration, then
 * lifecycle tracking. The SDKs and the BDUSS header come last because they depend on saved state.
 * ForegroundTracker shares its count with nothing else and reports only through EventDispatcher.
 */
package com.baidu.yuedupro;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;

import business.interfaces.BusinessTransfer;

import com.baidu.yuedupro.base.db.SQLiteOpenHelper_1;

import component.event.Event;
import component.event.EventDispatcher;
import component.net.NetHelper;
import component.passport.PassportManager;
import component.route.AppRouterManager;
import component.thread.FunctionalThread;
import component.toolkit.utils.App;
import component.toolkit.utils.SPUtils;

import service.database.DBManager;
import service.extension.interfaces.IBaseProApi;
import service.extension.interfaces.IRouter;
import service.extension.interfaces.IShareAction;
import service.interfaces.ServiceTransfer;

import uniform.interfaces.ComponentTransfer;

/**
 * The app's start: fills App, registers the implementations of the three registries, starts the
 * thread library, the router and the bookshelf database, tracks foreground/background and, once the
 * agreement was accepted on an earlier launch, the SDKs.
 */
public class YueduProApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before anything else, because YueduProSdkInitHelp.initSdk and other
        // readers take the Application from App.getInstance().
        App.getInstance().init(this);
        // The registries hold class names as plain strings, so a misspelt name is not noticed
        // here. The registration must come before initSdk, which asks BusinessTransfer for the
        // user center and ServiceTransfer for the xpage config.
        registerImpls();
        FunctionalThread.init(this);
        // The debug flag is true only when the FLAG_DEBUGGABLE bit is set in the application's
        // flags, as in a debuggable build.
        AppRouterManager.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0,
                "eldara", "app.example", null);
        // The database is registered by its name and the helper's class name, not by an instance.
        DBManager.getInstance().registerDb(SQLiteOpenHelper_1.DB_NAME, SQLiteOpenHelper_1.class.getName());
        // The tracker sees only activities that start after this registration.
        registerActivityLifecycleCallbacks(new ForegroundTracker());

        // The first launch starts the SDKs from MainActivity, after the agreement.
        if (!SPUtils.getInstance("app_config").getBoolean("first_enter_app", true)) {
            // A missing flag defaults to true and counts as a first launch, so the SDKs start here
            // only after "first_enter_app" has been saved as false.
            YueduProSdkInitHelp.getInstance().initSdk();
        }
        // A session kept from an earlier run signs the requests from the start.
        if (PassportManager.getInstance().isLogin()) {
            // The header is added to NetHelper's common headers only when a login is stored.
            // Without a login, requests go out without BDUSS until something else sets the header.
            NetHelper.getInstance().setCommonHeader("BDUSS", PassportManager.getInstance().getBduss());
        }
    }

    private void registerImpls() {
        // Each key maps to the fully qualified name of its implementation class.
        ServiceTransfer service = ServiceTransfer.$();
        service.setImplClassName(ServiceTransfer.SERVICE_IMPL_BASEAPI, "com.baidu.eldara.base.serviceimpl.BaseApiImpl");
        service.setImplClassName(IBaseProApi.SERVICE_IMPL_BASE_PRO_API, "com.baidu.eldara.base.serviceimpl.BaseProApiImpl");
        service.setImplClassName(IRouter.SERVICE_IMPL_ROUTER, "com.baidu.eldara.base.serviceimpl.RouterImpl");
        service.setImplClassName(ServiceTransfer.SERVICE_IMPL_PASSPORT, "com.baidu.eldara.base.serviceimpl.PassportImpl");
        service.setImplClassName(IShareAction.SERVICE_IMPL_SHARE, "service.share.ShareActionImpl");
        service.setImplClassName(ServiceTransfer.SERVICE_IMPL_CTJ, "service.ctj.CtjImpl");
        service.setImplClassName(ServiceTransfer.SERVICE_IMPL_XPAGE, "service.config.impl.ConfigImpl");

        BusinessTransfer business = BusinessTransfer.$();
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_VOICE_CONTROL, "business.voice.controller.voicecontrol.VoiceControllerImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_BOOK_DESK, "eldara.business.bookshelf.db.util.ActionImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_USERCENTER, "eldara.business.usercenter.UserCenterImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_FLOWREMIND, "eldara.business.listenbook.flow.FlowRemindImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_READER, "reader.helper.ReaderImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_AD_MANAGER, "eldara.business.ad.manager.AdManagerImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_PLAY_WINDOW, "com.baidu.yuedupro.base.playwindow.PlayWindowImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_UPDATE_MANAGER, "eldara.business.update.UpdateManagerImpl");
        business.setImpl(BusinessTransfer.BUSINESS_IMPL_PLAYER_VIEW, "com.baidu.yuedupro.base.playwindow.MediaPlayerImpl");

        // Components are registered under the string keys "activityLifeCycle" and
        // "fragmentLifeCycle".
        ComponentTransfer component = ComponentTransfer.getInstance();
        component.register("activityLifeCycle", "com.baidu.yuedupro.base.componentimpl.ActivityLifeCycleImpl");
        component.register("fragmentLifeCycle", "com.baidu.yuedupro.base.componentimpl.FragmentLifeCycleImpl");
    }

    /**
     * Counts started activities: when the last one stops the app went to the background (Event 3),
     * when one starts again it came back (Event 4 with the milliseconds spent in the background).
     */
    private static class ForegroundTracker implements ActivityLifecycleCallbacks {

        /**
         * This counts activities that have started but not yet stopped.
         */
        private int started;
        /**
         * Zero means no background period is pending, which is also the state before the first
         * start.
         */
        private long backgroundSince;

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the count before this start. For example, if
            // backgroundSince is 1000 and elapsedRealtime is now 6000, Event 4 carries 5000. On
            // the very first start backgroundSince is 0, so no Event 4 is published.
            if (started++ == 0 && backgroundSince > 0) {
                long inBackground = SystemClock.elapsedRealtime() - backgroundSince;
                // Resetting to zero keeps the same background period from being reported twice.
                backgroundSince = 0;
                EventDispatcher.getInstance().publish(new Event(4, inBackground));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The started > 0 guard keeps the count from going negative when a stop arrives
            // without a matching start.
            if (started > 0 && --started == 0) {
                // elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so
                // the duration reported in Event 4 stays consistent.
                backgroundSince = SystemClock.elapsedRealtime();
                EventDispatcher.getInstance().publish(new Event(3, null));
            }
        }

        /**
         * The remaining callbacks are required by the interface and do nothing here.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
