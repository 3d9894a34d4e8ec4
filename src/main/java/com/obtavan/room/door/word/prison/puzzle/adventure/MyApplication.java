/*
 * Application entry point. onCreate stores the static instance, which other code uses, for example
 * to reach getPlayerPrefs, then starts analytics and sync and registers with EventBus. Each
 * onEventMainThread handler then receives its event type on the main thread. Notification requests
 * must pass the quiet-hours and UserNotificationManager checks before anything is shown. Ad events
 * are reposted to UnityAdBridge, and tag and level-config events trigger LevelBridge requests.
 * trackLifetimeValue adds up ad value in cents during the first week after install and fires
 * one-time events once remote thresholds are reached.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;

import ads.AdClosedEvent;
import ads.AdLoadedEvent;
import ads.AdRewardedEvent;
import ads.AdSystemEvent;
import bus.EventBusProvider;
import de.greenrobot.event.EventBus;
import events.AdRequestEvent;
import events.LevelConfigEvent;
import events.ReUpdateEvent;
import listeners.EventListener;
import settings.QuietHoursConfig;
import startup.AppContextInitializer;
import tasks.NotificationTask;
import app.telemetry.AnalyticsSetup;
import app.telemetry.PrefsUtil;
import timeutil.TimeUtils;
import usertag.UserTagEvent;
import com.obtavan.room.door.word.prison.puzzle.adventure.adbridge.LevelBridge;
import com.obtavan.room.door.word.prison.puzzle.adventure.adbridge.UnityAdBridge;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.FirebaseAnalyticsHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.config.RemoteConfigHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.notification.UserNotificationManager;
import com.obtavan.room.door.word.prison.puzzle.adventure.service.SyncService;
import com.obtavan.room.door.word.prison.puzzle.adventure.service.SyncServiceJbS;
import com.obtavan.room.door.word.prison.puzzle.adventure.util.Utility;
import com.unity3d.player.UnityPlayer;

public class MyApplication extends Application {
    public static MyApplication instance;
    private static final EventListener emptyListener = new EventListener() {};

    /**
     * The window includes start and excludes end. With start 9 and end 17, hours 9 to 16 are
     * quiet. With start 22 and end 7 it wraps midnight, so 22, 23 and 0 to 6 are quiet. When start
     * equals end, no hour matches.
     */
    private boolean isInQuietHours(QuietHoursConfig config) {
        int hour = TimeUtils.getHourOfDay(System.currentTimeMillis());
        int start = config.getQuietStart();
        int end = config.getQuietEnd();
        return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
    }

    private void initAppServices() {
        new AnalyticsSetup(this).initAnalytics();
    }

    private void startSyncService() {
        // On Android 8.0 and later, background startService calls are restricted, so sync is
        // scheduled through SyncServiceJbS instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncServiceJbS.scheduleSync(this);
            return;
        }
        startService(new Intent(this, SyncService.class));
    }

    public SharedPreferences getPlayerPrefs() {
        // Private preferences named after the package plus ".v2.playerprefs";
        // BillingPurchaseHandler stores consumed tokens here.
        String name = getPackageName() + ".v2.playerprefs";
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, as soon as a base context exists.
        AppContextInitializer.initialize(this);
    }

    /**
     * Does nothing once more than a week has passed since install. Thresholds come from remote
     * config (default 700) and are scaled to cents. The amount is added only while the stored
     * total is below at least one threshold, truncated to whole cents. For example, a total of
     * 69950 plus 1.0 gives 70050, which reaches 70000 and fires both events. The Facebook event
     * also requires the remote flag and an activity with an event logger; otherwise the total is
     * saved and checked again next call.
     */
    public void trackLifetimeValue(double addAmount) {
        long installTime = Utility.getInstallTime();
        long current = System.currentTimeMillis();
        if (current - installTime > DateUtils.WEEK_IN_MILLIS) {
            return;
        }
        Context context = getApplicationContext();
        int totalAmount = PrefsUtil.getInt(context, "ad_cumulative_value", 0);
        boolean fbLtvRecorded = PrefsUtil.getBoolean(context, "is_fb_ltv_recorded", false);
        boolean adwordsLtvRecorded = PrefsUtil.getBoolean(context, "is_adwords_ltv_recorded", false);
        int fbThreshold = RemoteConfigHelper.getValueByKey("evt_fb_ltv", 700);
        int adwordsThreshold = RemoteConfigHelper.getValueByKey("evt_aw_ltv", 700);
        int fbThresholdCents = fbThreshold * 100;
        int adwordsThresholdCents = adwordsThreshold * 100;
        if (totalAmount < fbThresholdCents || totalAmount < adwordsThresholdCents) {
            totalAmount = (int) (totalAmount + addAmount * 100.0);
        }
        if (!fbLtvRecorded) {
            if (totalAmount >= fbThresholdCents
                    && RemoteConfigHelper.isKeyEnable("evt_fb_ltv_on")
                    && UnityPlayerActivity.sPlayerActivity != null
                    && UnityPlayerActivity.sPlayerActivity.mEventLogger != null) {
                UnityPlayerActivity.logEvent("fb_mobile_tutorial_completion");
                PrefsUtil.putBoolean(context, "is_fb_ltv_recorded", true);
            }
            PrefsUtil.putInt(context, "ad_cumulative_value", totalAmount);
        }
        if (!adwordsLtvRecorded) {
            if (totalAmount >= adwordsThresholdCents) {
                FirebaseAnalyticsHelper.getInstance(context);
                // The event name carries the threshold, for example "user_ltv_700" with the
                // default.
                FirebaseAnalyticsHelper.sendEvent("user_ltv_" + adwordsThreshold, "");
                PrefsUtil.putBoolean(context, "is_adwords_ltv_recorded", true);
                return;
            }
            PrefsUtil.putInt(context, "ad_cumulative_value", totalAmount);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the calls below can already reach the instance.
        instance = this;
        initAppServices();
        startSyncService();
        AnalyticsHelper.getInstance(this).init();
        EventBus bus = EventBusProvider.getDefault();
        // Registration lets EventBus find the onEventMainThread methods by name and call them on
        // the main thread.
        bus.register(this);
        UserNotificationManager.Init();
    }

    /**
     * Null events or tasks are ignored. During quiet hours the task is cancelled. With
     * notifications off it returns without cancelling or marking the task. If the manager allows
     * this placement, tag and priority, it shows a notification of the chosen type, logs it and
     * marks the task shown; otherwise it cancels the task.
     */
    public void onEventMainThread(AdRequestEvent requestEvent) {
        if (requestEvent == null) {
            return;
        }
        NotificationTask task = requestEvent.item;
        if (task == null) {
            return;
        }
        // The task is passed as the QuietHoursConfig, so its own start and end hours decide.
        if (isInQuietHours(task)) {
            task.cancel();
            return;
        }
        // Init is repeated here before the on/off check.
        UserNotificationManager.Init();
        if (!UserNotificationManager.isNotificationOn()) {
            return;
        }
        int placement = task.getPlacement();
        int adTag = task.getAdTag();
        int priority = task.getPriority();
        if (UserNotificationManager.shouldShowNotification(this, placement, adTag, priority)) {
            Context appContext = getApplicationContext();
            int ntfType = UserNotificationManager.getNtfType(appContext);
            UserNotificationManager.showNtfOfType(appContext, ntfType);
            AnalyticsHelper.sendRealTimeEvents("ws_ntf", String.valueOf(ntfType), "show");
            FirebaseAnalyticsHelper.getInstance(appContext);
            FirebaseAnalyticsHelper.sendEvent("Notify_show_" + UserNotificationManager.getNotifyCatName(ntfType), "");
            task.markShown();
            return;
        }
        task.cancel();
    }

    public void onEventMainThread(ReUpdateEvent event) {
        if (event != null) {
            UnityPlayer.UnitySendMessage("AdBridge", "OnReUpdate", "");
        }
    }

    public void onEventMainThread(UserTagEvent tagEvent) {
        if (tagEvent != null) {
            // A tag update refreshes the user tag and then requests the level config again.
            UnityPlayerActivity.queryUserTag(true);
            LevelBridge.reqLevelCf();
        }
    }

    public void onEventMainThread(LevelConfigEvent event) {
        if (event != null) {
            if (event.needsReload) {
                LevelBridge.reqLevelCf();
            }
        }
    }

    public void onEventMainThread(AdSystemEvent systemEvent) {
    }

    public void onEventMainThread(final AdClosedEvent closedEvent) {
        // The Handler is created on the main thread, where this method runs, so the post defers
        // the Unity call until after the current event dispatch finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UnityAdBridge.onAdClosed(closedEvent.adInfo);
            }
        });
    }

    public void onEventMainThread(final AdLoadedEvent loadedEvent) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UnityAdBridge.onAdLoaded(loadedEvent.adInfo);
            }
        });
    }

    public void onEventMainThread(final AdRewardedEvent rewardedEvent) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UnityAdBridge.onAdRewarded(rewardedEvent.adInfo);
            }
        });
    }
}
