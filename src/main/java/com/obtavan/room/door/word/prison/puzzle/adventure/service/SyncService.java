/*
 * Performs background sync, either as an IntentService or through performSync called by the job
 * service. It logs online status through OnlineReporter, then LoginTracker, sends reach analytics
 * and starts a remote config fetch.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.service;

import app.telemetry.RemoteConfigManager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;

import tracking.LoginTracker;

import online.OnlineReporter;

public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        performSync(this);
    }

    public static void performSync(Context context) {
        logOnlineStatus(context);
        AnalyticsHelper.getInstance(context.getApplicationContext()).sendReachAnalytics();
        RemoteConfigManager.getInstance().fetchConfig();
    }

    /**
     * Synchronized on the class so concurrent callers cannot both pass the time check. The
     * timestamp is saved before reporting, so a failed report waits out the window;
     * LoginTracker.update runs on every call.
     */
    public static synchronized void logOnlineStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("anotherword", Context.MODE_PRIVATE);
        long last = sp.getLong("ONLINE_LOG_LAST_TIME", 0l);
        // report online at most once every 10 minutes
        if (System.currentTimeMillis() - last > 600000L) {
            sp.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();

            OnlineReporter.report(context, new OnlineReporter.Callback() {
                @Override
                public void onComplete() {
                    LoginTracker.report(context);
                }
            });
        }
        LoginTracker.update(context, null);
    }
}
