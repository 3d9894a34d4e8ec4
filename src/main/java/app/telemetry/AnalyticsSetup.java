/*
 * Configures and starts the stats client for one context. initAnalytics fills a StatsConfig from
 * AnalyticsKeys and fixed values, and forwards each named event from the stats library to
 * Firebase. It then registers a context action and calls init last. Each call builds a fresh
 * config and listener and calls init again.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import callbacks.EventListener;
import callbacks.StatsCallback;
import stats.StatsClient;
import stats.StatsConfig;
import stats.StatsRegistry;
import tasks.ContextAction;

import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.FirebaseAnalyticsHelper;

public class AnalyticsSetup {

    private Context context;

    public AnalyticsSetup(Context context) {
        this.context = context;
    }

    public void initAnalytics() {
        // The cache size is 5 × 10 × 1024 × 1024 = 52,428,800 bytes, or 50 MiB. Both accounts are
        // given the same appId and accountKey pair.
        StatsConfig config = new StatsConfig()
                .setProjectId(AnalyticsKeys.projectId)
                .setAppId(AnalyticsKeys.appId)
                .setApiKey(AnalyticsKeys.apiKey)
                .setCacheSize(5l * 10l * 1024l * 1024l)
                .setChannel(AnalyticsKeys.channel)
                .setHost(AnalyticsKeys.host)
                .setBackupHost(AnalyticsKeys.backupHost)
                .setReportPath(AnalyticsKeys.reportPath)
                .setConfigPath(AnalyticsKeys.configPath)
                .putExtra(AnalyticsKeys.extraKey, "179")
                .setPrimaryAccount(AnalyticsKeys.appId, AnalyticsKeys.accountKey)
                .setSecondaryAccount(AnalyticsKeys.appId, AnalyticsKeys.accountKey)
                .setSdkVersion("1.6.2");
        // This empty subclass overrides nothing, so the callback keeps StatsCallback's own
        // behaviour.
        config.setCallback(new StatsCallback() {
        });
        config.setEventListener(new EventListener() {

            @Override
            public void onEvent(String sheetName, Bundle sheetValues) {
                // An event with a null or empty name is dropped instead of forwarded.
                if (!TextUtils.isEmpty(sheetName)) {

                    // The returned instance is discarded; the call is made with this setup's
                    // context before sendEvent runs.
                    FirebaseAnalyticsHelper.getInstance(context);

                    FirebaseAnalyticsHelper.sendEvent(sheetName, sheetValues);
                }
            }

        });
        // The action is added to the registry before init runs.
        StatsRegistry.getInstance().add(new ContextAction(context, 8));
        StatsClient.with(context).init(config);
    }
}
