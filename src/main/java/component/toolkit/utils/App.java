package component.toolkit.utils;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide holder of the Application; init(Application) must run in Application.onCreate()
 * before anything reads the fields.
 */
public final class App {

    private static final App INSTANCE = new App();

    /** All four fields hold the same Application. */
    public Application app;
    public Application application;
    public Context appContext;
    public Context context;

    private App() {
    }

    public static App getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the Application in every field.
     */
    public void init(Application application) {
        this.app = application;
        this.application = application;
        this.appContext = application;
        this.context = application;
    }
}
