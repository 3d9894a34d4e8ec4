/*
 * Lazily creates one shared instance and reports the installer's package name from the package
 * manager, turning null into "".
 */
package core;

import android.content.Context;

/** Where the app was installed from. */
public class SourceProvider {

    private static SourceProvider sInstance;
    private final Context context;

    private SourceProvider(Context context) {
        this.context = context;
    }

    public static synchronized SourceProvider getInstance(Context context) {
        if (sInstance == null) {
            // Storing the application context, not the caller's, keeps the static instance from
            // holding an activity.
            sInstance = new SourceProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The installer's package name, or "" when unknown. */
    public String getSource() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
