package com.baidu.yuedupro.main;

import com.baidu.yuedupro.base.db.SQLiteOpenHelper_1;
import com.baidu.yuedupro.host.Host;
import com.baidu.yuedupro.host.StandInServer;

import component.net.NetHelper;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.rules.ExternalResource;

import service.ctj.BdStatisticsService;
import service.database.DBManager;

import uniform.custom.utils.WidgetsUtil;

/**
 * Each test's app, as a new install has it: before the test the host and its server stand-in start, on an empty
 * bookshelf database (the open helper stays open from test to test), with no signed-in session header and no tap
 * remembered by the double-tap guard; after it the pages the test opened close (their event subscriptions end with
 * them), the statistics are released as the app's exit does, and the host stops. Use: {@code @Rule}.
 */
public class AppRun extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = Host.start();
        DBManager.DB db = DBManager.getInstance().getDb(SQLiteOpenHelper_1.DB_NAME);
        for (String table : new String[]{"book_action", "book_desk", "book_history", "book_info"}) {
            db.daoSession.getDatabase().execSQL("DELETE FROM " + table);
        }
        NetHelper.getInstance().setCommonHeader("BDUSS", "");
        Field taps = WidgetsUtil.class.getDeclaredField("lastClickTimes");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
    }

    @Override
    protected void after() {
        AppUser.closeAll();
        BdStatisticsService.getInstance().release();
        Host.stop(server);
    }

    /** The server stand-in of this test. */
    public StandInServer server() {
        return server;
    }
}
