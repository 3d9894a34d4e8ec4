package startup;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context from the earliest point of start-up, for code that has none of its own.
 */
public abstract class AppContextInitializer {
    private static Context context;

    public static void initialize(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }
}
