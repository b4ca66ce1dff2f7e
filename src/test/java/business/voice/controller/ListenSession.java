package business.voice.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.yuedupro.host.StandInServer;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import component.event.Event;
import component.event.EventDispatcher;
import component.toolkit.utils.SPUtils;

import eldara.business.listenbook.player.presentation.view.activity.PlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import service.voicereading.wordmedia.manager.MediaPlayManager;
import service.voicereading.wordplayer.WordPlayer;

/**
 * A listening session of a test, as the user has it (a rule: {@code @Rule}): the device on Wi-Fi, the app of an
 * AppRun, the main page reached after the first launch (it fetches the user's reading time), pages opened by their
 * routes, time passing.
 */
public final class ListenSession extends AppRun {
    /** Books of the server stand-in: all chapters free; 1 of 3 free; 1 of 3 free, the rest unlockable with time. */
    public static final String LUNYU = "7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901";
    public static final String ALICE = "3a5b7c9d1e2f40516273849506a7b8c9d0e1f2a3";
    public static final String PRIDE = "9f8e7d6c5b4a39281706f5e4d3c2b1a098765432";

    public Application app;
    private final List<ActivityController<?>> pages = new ArrayList<>();
    private final Consumer<StandInServer> beforeMainPage;

    public ListenSession() {
        this(server -> { });
    }

    /** The same, with what beforeMainPage does to the server and the app ahead of the main page. */
    public ListenSession(Consumer<StandInServer> beforeMainPage) {
        this.beforeMainPage = beforeMainPage;
    }

    @Override
    protected void before() throws Throwable {
        // endless animations (loading, power indicator) then run only as time passes
        ShadowChoreographer.setPaused(true);
        super.before();
        app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
        SPUtils.getInstance("app_config").putBoolean("first_enter_app", false);
        beforeMainPage.accept(server());
        AppUser.grantPermissions();
        pages.add(Robolectric.buildActivity(MainActivity.class).setup());
        waitFor(() -> BusinessTransfer.$().getUserCenter().getPower() > 0, 10);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main page started on its own
        }
        // The app's singletons outlive each test's Application: the last test's app went to the background
        // (event 3) when its pages closed; for them this app now comes to the foreground.
        EventDispatcher.getInstance().publish(new Event(4, 0L));
    }

    /** Leaves the pages opened, ends the listening and stops the host; the app's singletons outlive the test. */
    @Override
    protected void after() {
        // the listening's callbacks already posted (a chapter just started) reach the pages while the book is there
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (ActivityController<?> page : pages) {
            page.get().finish(); // (finishing twice does no harm)
            page.pause().stop().destroy();
        }
        voice().release();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // work posted by the closed pages may have started the statistics again: AppRun ends them as the app's exit does
        super.after();
    }

    /** The top page has finished (back, close): it goes away and the page below comes back. */
    public Activity back() {
        pages.remove(0).pause().stop().destroy();
        return pages.get(0).resume().get();
    }

    public IVoiceController voice() {
        return BusinessTransfer.$().getVoiceController();
    }

    /** What the player was last given to speak (the speaker's output, which a test cannot hear). */
    public static String spoken() throws ReflectiveOperationException {
        Field text = MediaPlayManager.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(MediaPlayManager.getInstance());
    }

    /** Whether the player is speaking now. */
    public static boolean speaking() throws ReflectiveOperationException {
        Field player = MediaPlayManager.class.getDeclaredField("wordPlayer");
        player.setAccessible(true);
        return ((WordPlayer) player.get(MediaPlayManager.getInstance())).isPlaying();
    }

    /** Puts the device on a Wi-Fi or mobile network. */
    public void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the player page of a book by its route and waits until the book plays. */
    public PlayerActivity listen(String docId) throws Exception {
        PlayerActivity player = open(ARouter.getInstance().build("/mediaplayer/page").withString("docId", docId));
        waitFor(() -> voice().isPlaying(), 10);
        pass(1); // the callbacks reach the page
        return player;
    }

    /** Follows a route as the app does and launches the activity it started. */
    public <T extends Activity> T open(Postcard postcard) throws Exception {
        postcard.navigation();
        return launch(shadowOf(app).getNextStartedActivity());
    }

    /** Launches the activity the app starts next (waiting a little for it). */
    public <T extends Activity> T launchStarted() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5);
        return launch(shadowOf(app).getNextStartedActivity());
    }

    /** Launches the activity of an intent the app started. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        if (!pages.isEmpty()) {
            pages.get(0).pause(); // the page below goes into the background
        }
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        pages.add(0, page);
        return page.get();
    }

    private static long lastTap;

    /** Taps a view; the app counts taps less than a second apart (wall clock) as one, so a later one waits. */
    public static void tap(View view) throws InterruptedException {
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        lastTap = System.currentTimeMillis();
        view.performClick();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lets time pass (half a second per step, with real time for the app's threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 2 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached within " + seconds + " s");
        }
    }

    /** Lets the given seconds pass. */
    public static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }
}
