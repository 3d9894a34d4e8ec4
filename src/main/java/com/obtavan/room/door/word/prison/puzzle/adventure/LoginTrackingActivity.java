/*
 * Records a login once per process: the first instance created as the root of its task calls
 * LoginTracker.recordLogin and sends login analytics. The static isSentLogin flag blocks repeats
 * until the process restarts.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import android.app.Activity;
import android.os.Bundle;

import tracking.LoginTracker;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;

public abstract class LoginTrackingActivity extends Activity {
    /**
     * Static, so it survives activity recreation and resets only with a new process.
     */
    private static boolean isSentLogin = false;

    private void trackLoginOnLaunch() {
        // A non-root instance returns without setting the flag, so a later root instance still
        // records the login.
        if (!isTaskRoot() || isSentLogin) {
            return;
        }
        isSentLogin = true;
        LoginTracker.recordLogin(this);
        AnalyticsHelper.getInstance(this).sendLoginAnalytics();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackLoginOnLaunch();
    }
}
