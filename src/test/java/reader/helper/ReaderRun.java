package reader.helper;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bdreader.ui.BDReaderActivity;

import business.interfaces.BusinessTransfer;

import eldara.business.reader.R;

import com.baidu.yuedupro.base.db.SQLiteOpenHelper_1;
import com.baidu.yuedupro.host.Host;
import com.baidu.yuedupro.host.StandInServer;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import service.ctj.BdStatisticsService;
import service.database.DBManager;

import uniform.ydcustom.callback.ICallback;

/** Steps of the reader tests: opening a book as the app's screens do, waiting on it, tapping it. */
public final class ReaderRun {
    /** 论语: three free chapters. */
    public static final String ANALECTS = "7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901";
    /** Alice, a novel: chapter 1 free, the others paid. */
    public static final String ALICE = "3a5b7c9d1e2f40516273849506a7b8c9d0e1f2a3";
    /** Pride and Prejudice, a novel: chapter 1 free, the rest may be unlocked with reading time. */
    public static final String PRIDE = "9f8e7d6c5b4a39281706f5e4d3c2b1a098765432";

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private ReaderRun() {
    }

    /** The host and its server stand-in, on an app with an empty bookshelf database (it outlives a test). */
    public static StandInServer start() throws IOException {
        // endless animations (loading, the reading-time view) then run only as time passes
        ShadowChoreographer.setPaused(true);
        StandInServer server = Host.start();
        DBManager.DB db = DBManager.getInstance().getDb(SQLiteOpenHelper_1.DB_NAME);
        for (String table : new String[]{"book_action", "book_desk", "book_history", "book_info"}) {
            db.daoSession.getDatabase().execSQL("DELETE FROM " + table);
        }
        return server;
    }

    /**
     * The main page as the first launch opens it after the user agreement (it starts the SDKs and learns the
     * user's reading time): the screen books are opened from.
     */
    public static Activity mainPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        Activity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> BusinessTransfer.$().getUserCenter().getPower() > 0);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main page started on its own
        }
        return main;
    }

    /** Closes the screens the test opened (the app's statics outlive a test) and the statistics, then the host. */
    public static void stop(StandInServer server) {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        OPEN.clear();
        BdStatisticsService.getInstance().release();
        Host.stop(server);
    }

    /** The user leaves the screen (it pauses, stops and is destroyed), and a second passes. */
    public static void leave(Activity activity) {
        for (ActivityController<?> controller : OPEN) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                OPEN.remove(controller);
                break;
            }
        }
        idle(1000);
    }

    /** Builds and shows an activity. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPEN.add(controller);
        return controller.setup().get();
    }

    /** Opens the book by id from the given screen, as the desk does, and answers the reader at its first page. */
    public static BDReaderActivity open(Activity from, String docId, String position) {
        BusinessTransfer.$().getReader().openBook(from, docId, position, System.currentTimeMillis(), new ICallback() {
            @Override
            public void onSuccess(int code, Object data) {
            }

            @Override
            public void onFail(int code, Object data) {
                throw new AssertionError("open failed: " + code + " " + data);
            }
        });
        return reader(from);
    }

    /** The reader the given screen started, once it shows a page. */
    public static BDReaderActivity reader(Activity from) {
        Intent started = await(() -> shadowOf(from).getNextStartedActivity());
        final BDReaderActivity reader = launch(BDReaderActivity.class, started);
        await(() -> page(reader));
        idle(1000);
        if (reader.findViewById(R.id.iv_left_cirlce) != null) { // the first book read: the guide to the tap zones
            tap(reader, 160, 235);
        }
        return reader;
    }

    /** Text of the page the reader shows, null before it is laid out. */
    public static String page(BDReaderActivity reader) {
        return reader.getLayoutManager() == null ? null
                : reader.getLayoutManager().getPageContent(BDReaderActivity.currentScreenIndex);
    }

    /** The first view of the given class on the page the reader shows, null for none. */
    public static <T extends View> T onPage(BDReaderActivity reader, Class<T> type) {
        return find(reader.viewPager.getCurrentPage(), type);
    }

    /** The first view of the given class in the tree under root (root included), null for none. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the reader at (x, y) px, as a finger does, and lets a second pass. */
    public static void tap(Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /** Lets the given milliseconds pass on the main looper, with the app's threads running beside it. */
    public static void idle(long millis) {
        for (long m = 0; m < millis; m += 100) {
            runMain(100);
            sleep();
        }
    }

    /**
     * Runs the main looper's tasks due in the next milliseconds one by one, then moves the clock there: the
     * reader's endless animations (the reading-time view) keep Robolectric's own idle from ever returning.
     */
    private static void runMain(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (Duration next = main.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end;
                next = main.getNextScheduledTaskTime()) {
            main.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** Idles until the answer is non-null and not false (at most 10 s). */
    public static <T> T await(Callable<T> answer) {
        for (int i = 0; i < 200; i++) {
            runMain(100);
            try {
                T value = answer.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            sleep();
        }
        assertNotNull("waited 10 s", null);
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
