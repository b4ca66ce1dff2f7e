package com.baidu.yuedupro.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.sapi2.SapiLoginActivity;

import com.baidu.yuedupro.YueduProSdkInitHelp;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import component.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** What a user of the app does in the tests of the app shell's jobs: opens pages, waits, taps. */
public final class AppUser {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private AppUser() {
    }

    /**
     * Opens the main page at the given tab as the first launch does once the user accepted the agreement (the
     * main page then starts the SDKs) and granted what it asks for.
     */
    public static MainActivity openMain(int tab) {
        grantPermissions();
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", tab));
    }

    /**
     * The start of a later launch (the agreement was accepted before): the Application starts the SDKs and the
     * remote configuration. The test's Application was created for a first launch, so its part is played here.
     */
    public static void laterStart() {
        SPUtils.getInstance("app_config").putBoolean("first_enter_app", false);
        YueduProSdkInitHelp.getInstance().initSdk();
    }

    /** The user grants what the main page asks for. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
    }

    /** Opens the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds and shows an activity. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(page);
        return page.get();
    }

    /** The user leaves the page (it pauses, stops and is destroyed). */
    public static void close(Activity activity) {
        for (ActivityController<?> page : OPENED) {
            if (page.get() == activity) {
                page.pause().stop().destroy();
                OPENED.remove(page);
                return;
            }
        }
    }

    /** Closes the pages the test opened, so that no later result lands on a page of this test's app. */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        OPENED.clear();
    }

    /** Lets time pass on the main looper until the condition holds (at most ~10 s); fails otherwise. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The next activity the app started that belongs to the app (others are skipped), or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null && intent.getComponent() == null) {
            continue;
        }
        return intent;
    }

    /**
     * Signs in as name on the sign-in page the app opened (the stand-in's login page, next started activity),
     * and lets the app take the login in.
     */
    public static void signInOnTheOpenedPage(String name) {
        Intent page = nextStarted();
        assertTrue("the sign-in page", page != null && page.getComponent().getClassName().equals(SapiLoginActivity.class.getName()));
        Activity login = open(page);
        EditText field = (EditText) findFirst(login.getWindow().getDecorView(), EditText.class);
        field.setText(name);
        findText(login.getWindow().getDecorView(), "登录").performClick();
        waitFor("the login to be taken in", () -> name.equals(
                ((IPassport) ServiceTransfer.$().getImplClass("passport")).getName()));
    }

    private static View findFirst(View root, Class<? extends View> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next started activity if it is of this type (it is then taken off the list), else null. */
    public static Intent started(Class<? extends Activity> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())
                ? nextStarted() : null;
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
