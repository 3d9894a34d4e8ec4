/*
 * Keeps one lazily created instance that reads this package's PackageInfo once and records the
 * first-run version code in its own preferences. Install and update times come from that snapshot.
 * The session id is a random UUID made once per process, when the class loads.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/** The install's times and versions, and this process's session id. */
public final class InstallInfo {

    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static InstallInfo sInstance;

    private final PackageInfo packageInfo;
    private final int initialVersion;

    private InstallInfo(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo leaves the times and versionCode at 0, so a failed lookup reads
            // as 0 everywhere.
            info = new PackageInfo();
        }
        packageInfo = info;
        SharedPreferences prefs = context.getSharedPreferences("install_info", Context.MODE_PRIVATE);
        // Written only when absent, so after an update from version 5 to 6 this still reports 5.
        if (!prefs.contains("initial_version")) {
            prefs.edit().putInt("initial_version", info.versionCode).apply();
        }
        // apply() updates the in-memory preferences at once, so this reads back the value just
        // stored; the default is only a fallback.
        initialVersion = prefs.getInt("initial_version", info.versionCode);
    }

    public static synchronized InstallInfo get(Context context) {
        if (sInstance == null) {
            sInstance = new InstallInfo(context.getApplicationContext());
        }
        return sInstance;
    }

    public long getInstallTime() {
        return packageInfo.firstInstallTime;
    }

    public long getLastUpdateTime() {
        return packageInfo.lastUpdateTime;
    }

    /** One per process. */
    public String getSessionId() {
        return SESSION_ID;
    }

    /** The version code recorded at the first run. */
    public int getInitialVersion() {
        return initialVersion;
    }
}
