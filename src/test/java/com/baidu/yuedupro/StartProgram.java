package com.baidu.yuedupro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.yuedupro.host.Host;
import com.baidu.yuedupro.host.StandInServer;
import com.baidu.yuedupro.splash.presentation.view.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start on its host: runs the app under Robolectric from its launcher activity, as the launcher
 * does, with the server stand-in, and lets it go where it goes. Prints each activity reached and saves a screenshot
 * of each under target/screens/. On the user agreement page it presses "agree", as the user would.
 *
 * <p>Run: {@code mvn -B test -Dtest=StartProgram} (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The user grants what the main page asks for (phone state, storage, network).
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, SplashActivity.class.getName());
            for (int step = 0; intent != null && step < 10; step++) {
                Activity activity = launch(intent, step);
                intent = nextActivity(app);
                if (intent == null && activity.getClass().getSimpleName().equals("UserAgreementActivity")) {
                    System.out.println("[start] pressing \"agree\"");
                    activity.findViewById(R.id.user_agreement_btn_entry_agree).performClick();
                    idle();
                    intent = nextActivity(app);
                }
            }
        } finally {
            Host.stop(server);
        }
    }

    /** The next activity the app started; intents for other apps (no component of this app) are only printed. */
    private static Intent nextActivity(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null && intent.getComponent() == null) {
            System.out.println("[start] asked the system for " + intent);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, int step) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        System.out.println("[start] reached " + type.getName());
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, step + "-" + type.getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot " + file.getPath());
        }
        return activity;
    }

    /** Lets the app's posted and delayed work run, with real time for its background threads. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
