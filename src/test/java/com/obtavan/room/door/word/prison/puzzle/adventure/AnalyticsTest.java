/*
 * Robolectric tests of the app's analytics, remote config, ad bridge and event bus wiring. The
 * tests check results through the log lines that the classes involved write to ShadowLog. Before
 * each test, setUp records the start-up log lines and the bus registration, then returns shared
 * statics to a known state. This includes a fresh default bus from GameHost.reset, which also
 * clears the log. Most tests then launch UnityPlayerActivity through GameHost and compare ordered
 * log lines per tag.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import admanager.AdManager;
import app.telemetry.PrefsUtil;
import app.telemetry.RemoteConfigManager;
import bus.EventBusProvider;
import de.greenrobot.event.EventBus;
import common.LaunchInfo;
import events.LevelConfigEvent;
import events.ReUpdateEvent;
import usertag.UserTagEvent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obtavan.room.door.word.prison.puzzle.adventure.adbridge.UnityAdBridge;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.FirebaseAnalyticsHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.config.RemoteConfigHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.service.SyncService;
import com.obtavan.room.door.word.prison.puzzle.adventure.service.SyncServiceJbS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric creates the application for each test, so MyApplication.instance in setUp is this
 * test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final long MINUTE = 60000L;
    /**
     * 7 days × 24 h × 60 min × 60000 ms = 604,800,000 ms.
     */
    private static final long WEEK = 7 * 24 * 60 * MINUTE;

    private MyApplication app;
    private TimeZone zone;
    /**
     * Whether the application was registered on the default bus by start-up, read before reset
     * replaces the bus.
     */
    private boolean registeredAtStart;
    /**
     * Start-up lines of the two tags, captured before reset clears the log.
     */
    private List<String> startLogs;

    @Before
    public void setUp() {
        app = MyApplication.instance;
        // Must run before GameHost.reset, which swaps in a new bus and registers the application
        // on it itself.
        registeredAtStart = EventBusProvider.getDefault().isRegistered(app);
        startLogs = lines("StatsClient", "StatsRegistry");
        GameHost.reset();
        // Saved so that tearDown can restore it after localTimeIs changes the default zone.
        zone = TimeZone.getDefault();
        UnityPlayerActivity.sPlayerActivity = null;
        // These statics survive from one test to the next, so they are reset here to keep results
        // independent of test order.
        ReflectionHelpers.setStaticField(LoginTrackingActivity.class, "isSentLogin", false);
        ReflectionHelpers.setStaticField(RemoteConfigHelper.class, "mFirebaseRemoteConfig", null);
        ReflectionHelpers.setStaticField(LaunchInfo.class, "sInstance", null);
        // With 0 the last reach lies far in the past, so the first login in a test is not within
        // ten minutes of it.
        AnalyticsHelper.send_reach_analytics_lasttime = 0;
        ReflectionHelpers.<Set<Integer>>getStaticField(AdManager.class, "loaded").clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The given stand-ins' log lines, in the order they were written, as "tag msg". */
    private static List<String> lines(String... tags) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (Arrays.asList(tags).contains(item.tag)) {
                lines.add(item.tag + " " + item.msg);
            }
        }
        return lines;
    }

    @Test
    public void appStartSetsUpAnalyticsAndTheSyncJobAndFirstLaunchSendsReachThenLogin() {
        assertTrue(registeredAtStart);
        // The registry line must come first among the two tags, ahead of the client's init line.
        assertEquals("StatsRegistry add ContextAction(8)", startLogs.get(0));
        assertTrue(startLogs.get(1), startLogs.get(1).startsWith("StatsClient init {projectId="));
        assertTrue(startLogs.get(1).contains("extra.=179") && startLogs.get(1).contains("sdkVersion=1.6.2"));
        // getPendingJob gives null when nothing is scheduled under id 8888, so a missing job shows
        // up as a NullPointerException on the next line.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(8888);
        assertEquals(SyncServiceJbS.class.getName(), job.getService().getClassName());
        assertEquals(1000, job.getMinLatencyMillis());

        GameHost.launch();

        // The order matters: the login is recorded first, then reach is sent, then login.
        assertEquals(Arrays.asList("LoginTracker recordLogin UnityPlayerActivity", "EventRecorder sendBasic reach",
                "EventRecorder sendBasic login"), lines("LoginTracker", "EventRecorder"));
        assertTrue(GameHost.logs("FirebaseAnalytics").contains("logEvent login Bundle[{totalCount=0}]"));
    }

    @Test
    public void appStartCreatesThenStartsTheSelfAnalyticsSdk() {
        // Clearing the analytics singleton and the default bus lets onCreate run its set-up again
        // within this test.
        ReflectionHelpers.setStaticField(AnalyticsHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app.onCreate();

        List<String> sdk = lines("SelfAnalytics");
        // Only the ends are fixed: create must be the first SDK line and start the last, whatever
        // is logged between them.
        assertTrue(sdk.get(0), sdk.get(0).startsWith("SelfAnalytics create "));
        assertEquals("SelfAnalytics start", sdk.get(sdk.size() - 1));
    }

    @Test
    public void syncJobReportsOnlineThenLoginSendsReachAndGoesOnWhenTheConfigFetchFails() {
        // No activity is launched here. GameHost.idle runs what start-up queued on the main
        // looper.
        assertFalse(Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null));
        GameHost.idle();

        // The failed config fetch must be the last step and must be logged under zf_bug, after
        // reach has already been sent.
        assertEquals(Arrays.asList("OnlineReporter report", "LoginTracker report", "LoginTracker update null",
                "EventRecorder sendBasic reach", "FirebaseRemoteConfig fetchAndActivate"),
                lines("OnlineReporter", "LoginTracker", "EventRecorder", "FirebaseRemoteConfig"));
        assertEquals(Arrays.asList("firebase Config Fetch failed"), GameHost.logs("zf_bug"));
    }

    @Test
    public void onlineIsReportedAtMostOnceInTenMinutes() {
        // Two runs back to back: the second falls within ten minutes of the first, so it does not
        // report online.
        Robolectric.buildIntentService(SyncService.class, null).create().handleIntent().handleIntent();
        // Backdating the last online time by 11 minutes puts it outside the window, so the third
        // run reports again.
        app.getSharedPreferences("anotherword", Context.MODE_PRIVATE).edit()
                .putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis() - 11 * MINUTE).apply();
        Robolectric.buildIntentService(SyncService.class, null).create().handleIntent();

        assertEquals(Arrays.asList("report", "report"), GameHost.logs("OnlineReporter"));
        // Login reports follow the online reports (runs one and three), while update is logged on
        // each of the three runs.
        assertEquals(Arrays.asList("report", "update null", "update null", "report", "update null"),
                GameHost.logs("LoginTracker"));
    }

    @Test
    public void remoteConfigReadsTheShippedDefaultsOnceInitHasRun() {
        // Clearing both singletons makes getInstance build the configuration again from the
        // shipped defaults.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(RemoteConfigManager.class, "instance", null);
        RemoteConfigManager.getInstance();
        assertEquals(3, FirebaseRemoteConfig.getInstance().getLong("evt_aw_ltv"));

        // Before a launch, the helper is expected to return the caller's default of 700 and report
        // the switch as off.
        assertEquals(700, RemoteConfigHelper.getValueByKey("evt_fb_ltv", 700));
        assertFalse(RemoteConfigHelper.isKeyEnable("evt_fb_ltv_on"));
        GameHost.launch();

        // After launch, the values come from the configuration. An unknown key reads 0, not the
        // passed 700, so the default no longer applies once init has run.
        assertEquals(2, RemoteConfigHelper.getValueByKey("evt_fb_ltv", 700));
        assertEquals(3, RemoteConfigHelper.getValueByKey("evt_aw_ltv", 700));
        assertEquals(0, RemoteConfigHelper.getValueByKey("no_such_key", 700));
        assertTrue(RemoteConfigHelper.isKeyEnable("evt_fb_ltv_on"));
        assertEquals(0, RemoteConfigHelper.getPlayTestMode());
        assertFalse(UnityPlayerActivity.isUserBehaviorLogEnable());
        assertTrue(GameHost.logs("FirebaseRemoteConfig").contains("fetch 3600"));
    }

    @Test
    public void lifetimeValueCountsCentsAndLogsEachThresholdOnce() {
        GameHost.launch();
        // Clears the launch's own lines so that only the value-tracking events are compared.
        ShadowLog.clear();

        // 1.5 becomes 150 cents, and nothing is logged at this total.
        app.trackLifetimeValue(1.5);
        assertEquals(150, PrefsUtil.getInt(app, "ad_cumulative_value", 0));
        assertTrue(lines("AppEventsLogger", "FirebaseAnalytics").isEmpty());
        // 150 + 75 = 225 cents.
        app.trackLifetimeValue(0.75);
        assertEquals(225, PrefsUtil.getInt(app, "ad_cumulative_value", 0));
        // Adds 100 for 325, then 500 for 825. Across these steps exactly one AppEventsLogger event
        // and one user_ltv_3 event are logged, so each threshold fires once.
        app.trackLifetimeValue(1);
        app.trackLifetimeValue(5);

        assertEquals(Arrays.asList("AppEventsLogger logEvent fb_mobile_tutorial_completion",
                "FirebaseAnalytics logEvent user_ltv_3 null"), lines("AppEventsLogger", "FirebaseAnalytics"));
    }

    @Test
    public void lifetimeValueCountsOnlyInTheFirstWeek() {
        GameHost.launch();
        // An install time one week and one minute ago is outside the first week, so the value
        // stays 0.
        app.getPlayerPrefs().edit().putLong("install_time", System.currentTimeMillis() - WEEK - MINUTE).apply();
        app.trackLifetimeValue(1);
        assertEquals(0, PrefsUtil.getInt(app, "ad_cumulative_value", 0));

        // One week minus one minute is inside, so 1 adds 100 cents.
        app.getPlayerPrefs().edit().putLong("install_time", System.currentTimeMillis() - WEEK + MINUTE).apply();
        app.trackLifetimeValue(1);
        assertEquals(100, PrefsUtil.getInt(app, "ad_cumulative_value", 0));
    }

    @Test
    public void adClicksAndUnityEventsReachTheirLoggers() {
        GameHost.launch();
        ShadowLog.clear();
        // Placements 1 to 6 give five FirebaseAnalytics lines, so one placement in this range is
        // expected to log nothing.
        for (int placement = 1; placement <= 6; placement++) {
            FirebaseAnalyticsHelper.sendAdClickEvent(placement);
        }
        UnityPlayerActivity.logEvent("fb_level_up");

        assertEquals(Arrays.asList("logEvent Finish_double_ad_click null", "logEvent Finish_interstitial_ad_click null",
                "logEvent Finish_double_ad_click null", "logEvent Play_freecoins_ad_click null",
                "logEvent Store_200_ad_click null"), GameHost.logs("FirebaseAnalytics"));
        assertEquals(Arrays.asList("logEvent fb_level_up"), GameHost.logs("AppEventsLogger"));
    }

    @Test
    public void adsLoadAndShowThroughTheBridgeReachUnity() {
        // Before the activity exists, a load does not mark placement 2 as loaded.
        UnityAdBridge.loadAd(2);
        assertFalse(UnityAdBridge.isAdLoaded(2));
        GameHost.launch();
        ShadowLog.clear();

        UnityAdBridge.loadAd(2);
        // idle lets the queued load complete and post OnAdLoaded to Unity.
        GameHost.idle();
        assertTrue(UnityAdBridge.isAdLoaded(2));
        UnityAdBridge.showAd(2);
        UnityAdBridge.logMsg("ad shown");
        GameHost.idle();

        // Showing uses up the loaded ad. Unity must receive loaded, rewarded and closed, in that
        // order.
        assertFalse(UnityAdBridge.isAdLoaded(2));
        assertEquals(Arrays.asList(GameHost.message("AdBridge", "OnAdLoaded", "2"),
                GameHost.message("AdBridge", "OnAdRewarded", "2"), GameHost.message("AdBridge", "OnAdClosed", "2")),
                GameHost.unityMessages());
        assertEquals(Arrays.asList("ad shown"), GameHost.logs("unity_log"));
    }

    @Test
    public void busEventsReachUnityAndSendTheReferrerOnce() {
        GameHost.launch();
        ShadowLog.clear();
        EventBusProvider.getDefault().post(new ReUpdateEvent());
        EventBusProvider.getDefault().post(new UserTagEvent());
        EventBusProvider.getDefault().post(new LevelConfigEvent(true));
        // None of these posts sends a FirebaseAnalytics event while no referrer is stored.
        assertTrue(GameHost.logs("FirebaseAnalytics").isEmpty());

        // Stores the referrer under the file and key that ReferrerStore reads.
        app.getSharedPreferences("referrer_store", Context.MODE_PRIVATE).edit().putString("referrer", "utm_x").apply();
        EventBusProvider.getDefault().post(new LevelConfigEvent(false));
        // The second post must not send ss_rf again, so exactly one ss_rf line is expected.
        EventBusProvider.getDefault().post(new LevelConfigEvent(false));

        assertEquals(Arrays.asList(GameHost.message("AdBridge", "OnReUpdate", "")), GameHost.unityMessages());
        assertEquals(Arrays.asList("logEvent ss_rf Bundle[{rf=utm_x}]"), GameHost.logs("FirebaseAnalytics"));
        assertTrue(GameHost.logs("Event").isEmpty());
    }

    @Test
    public void userGroupsAreListedForTheRequests() {
        // GROUP_MAP is static, so the finally block empties it and rebuilds the group JSON for
        // later tests.
        AnalyticsHelper.GROUP_MAP.put("hint_price", 2);
        try {
            // updateUserGroup returns the list and also keeps it in mUserGroupJson.
            assertEquals("[{\"hint_price\":2}]", AnalyticsHelper.updateUserGroup().toString());
            assertEquals("[{\"hint_price\":2}]", AnalyticsHelper.mUserGroupJson.toString());
        } finally {
            AnalyticsHelper.GROUP_MAP.clear();
            AnalyticsHelper.updateUserGroup();
        }
    }

    @Test
    public void reachIsSkippedOnlyWithinTenMinutesOnTheSameDay() {
        // At 12:00, reach 9 minutes ago is skipped (login only), and reach 11 minutes ago is sent.
        // At 00:03, reach 7 minutes ago fell on the previous day at 23:56, so it is sent again.
        localTimeIs(12, 0);
        loginMinutesAfterReach(9);
        loginMinutesAfterReach(11);
        localTimeIs(0, 3);
        loginMinutesAfterReach(7);

        assertEquals(Arrays.asList("sendBasic login", "sendBasic reach", "sendBasic login", "sendBasic reach",
                "sendBasic login"), GameHost.logs("EventRecorder"));
    }

    private void loginMinutesAfterReach(int minutes) {
        // Backdates the last reach by the given minutes, then makes one login call.
        AnalyticsHelper.send_reach_analytics_lasttime = System.currentTimeMillis() - minutes * MINUTE;
        AnalyticsHelper.getInstance(app).sendLoginAnalytics();
    }

    /** Makes the default time zone one in which it is now hour:minute. */
    private static void localTimeIs(int hour, int minute) {
        long day = 24 * 60 * MINUTE;
        // The offset is how far local time must lead UTC for now to read hour:minute, reduced into
        // [0, day). For example, a target of 12:00 when UTC is 10:00 gives 2 h.
        long offset = Math.floorMod((hour * 60 + minute) * MINUTE - System.currentTimeMillis(), day);
        // Offsets of 12 h or more are moved down by a day, keeping the zone within -12 h to +12 h.
        // For example, 20 h becomes -4 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "Test"));
    }
}
