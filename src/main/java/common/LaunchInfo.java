package common;

import android.content.Context;

import referrer.ReferrerStore;

/**
 * What the game was installed from: the install referrer (rf) that start-up analytics report once.
 */
public class LaunchInfo {
    private static LaunchInfo sInstance;
    private final Context context;

    private LaunchInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LaunchInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LaunchInfo(context);
        }
        return sInstance;
    }

    public String getRf() {
        return ReferrerStore.getReferrer(context);
    }
}
