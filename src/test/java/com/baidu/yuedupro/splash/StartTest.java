/*
 * Follows the start through the manifest's Application: the splash hands over to the user
 * agreement on a first launch and to the main page on later ones. It also checks what the
 * agreement's two buttons record and start, and that a push route opens after the main page.
 * launch builds an activity from its intent and runs it through setup. startedAfter moves the main
 * looper on by whole seconds so the pages' delayed hand-overs fire, then takes the next intent off
 * the started list. Tests of a later launch first set first_enter_app to false.
 */
package com.baidu.yuedupro.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.yuedupro.R;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;
import com.baidu.yuedupro.splash.presentation.view.activity.SplashActivity;
import com.baidu.yuedupro.useragreement.presentation.view.activity.UserAgreementActivity;

import component.toolkit.utils.SPUtils;
import eldara.business.search.presentation.view.activity.SearchActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import uniform.interfaces.ComponentTransfer;

/** The program's start, through the manifest's Application: splash, user agreement, main page, push route. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchShowsTheUserAgreementAfterTheSplash() {
        // The current activity the provider reports must be this splash as soon as setup returns.
        Activity splash = launch(new Intent(app, SplashActivity.class));
        // the base activity hands its lifecycle to the registered ActivityLifeCycleImpl
        assertSame(splash, ComponentTransfer.getInstance().getActivityProvider().getCurrentActivity());

        // On a first launch the agreement is expected within one second of looper time, and the
        // splash finishes itself.
        Intent next = startedAfter(1);
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeOnlyClosesTheAgreement() {
        Activity agreement = launch(new Intent(app, UserAgreementActivity.class));
        agreement.findViewById(R.id.user_agreement_btn_entry_disagree).performClick();

        assertTrue(agreement.isFinishing());
        // Zero seconds runs only the work already due, and null means disagree started no page.
        assertNull(startedAfter(0));
        // The mobstat flag defaults to false, so this fails only if disagree stored true.
        assertFalse(app.getSharedPreferences("mobstat", Context.MODE_PRIVATE).getBoolean("authorized", false));
    }

    @Test
    public void agreeAuthorisesAndOpensTheMainPageWhichEndsTheFirstLaunch() {
        Activity agreement = launch(new Intent(app, UserAgreementActivity.class));
        agreement.findViewById(R.id.user_agreement_btn_entry_agree).performClick();

        assertTrue(agreement.isFinishing());
        // Agree stores authorized as true before the main page's intent is checked.
        assertTrue(app.getSharedPreferences("mobstat", Context.MODE_PRIVATE).getBoolean("authorized", false));
        Intent main = startedAfter(0);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The permissions are granted before the main page opens, because it asks for them on
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        launch(main);
        // The default true here means the assertion holds only if opening the main page stored
        // false.
        assertFalse(SPUtils.getInstance("app_config").getBoolean("first_enter_app", true));
    }

    @Test
    public void laterLaunchGoesStraightToTheMainPage() {
        // A stored false marks the agreement as accepted earlier, which sends the splash past the
        // agreement.
        SPUtils.getInstance("app_config").putBoolean("first_enter_app", false);
        launch(new Intent(app, SplashActivity.class));

        // A later launch is given two seconds of looper time, where the first launch was given
        // one.
        Intent next = startedAfter(2);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default -1 makes a missing tab extra fail instead of passing as 0.
        assertEquals(0, next.getIntExtra("tab", -1));
    }

    @Test
    public void pushRouteOpensAfterTheMainPage() {
        SPUtils.getInstance("app_config").putBoolean("first_enter_app", false);
        launch(new Intent(app, SplashActivity.class)
                .putExtra("push_router", "eldara://app.example/view/search/page"));

        // the started activities come back latest first: the route was opened after the main page
        Intent routed = startedAfter(2);
        assertEquals(SearchActivity.class.getName(), routed.getComponent().getClassName());
        // The main page is still queued after the route's page and comes out next.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    private Activity launch(Intent intent) {
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the intent's component name, and a lookup failure becomes an
            // assertion error.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the given seconds pass on the main looper, then answers the next activity the app started. */
    private Intent startedAfter(int seconds) {
        // Only tasks due within these seconds of main-looper time run, and with 0 only those
        // already due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity();
    }
}
