/*
 * Exercises the game's local reminders under Robolectric: a launched UnityPlayerActivity is paused
 * to arm an AlarmManager alarm, the alarm is fired by hand, and the notification it posts under id
 * 211 is inspected, tapped or dismissed. A second path posts AdRequestEvent objects carrying a
 * NotificationTask on the event bus, with a level threshold, two gaps and a quiet-hour window, and
 * checks what is shown and what GameHost logs for the task, the event recorder and analytics.
 * Player status reaches the code through the static UserNotificationManager.recordCurrentStatus,
 * and the player prefs hold install time, last play time and the dismissal probability, so setUp
 * clears static state before every test.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Arrays;

import bus.EventBusProvider;
import com.obtavan.room.door.word.prison.puzzle.adventure.notification.AlarmReceiver;
import com.obtavan.room.door.word.prison.puzzle.adventure.notification.UserNotificationManager;
import events.AdRequestEvent;
import tasks.NotificationTask;
import timeutil.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Application, player prefs and the alarm-manager shadow are fetched afresh in setUp, after
     * GameHost.reset.
     */
    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Statics of the activity and the notification type live outside any one test instance, so
        // they are put back to their start values before a new activity is launched.
        GameHost.reset();
        UnityPlayerActivity.sPlayerActivity = null;
        UnityPlayerActivity.mIsRunning = false;
        UnityPlayerActivity.mWakeUpBackground = false;
        UserNotificationManager.mNotifyType = 0;
        app = RuntimeEnvironment.getApplication();
        prefs = MyApplication.instance.getPlayerPrefs();
        // The shadow lets tests peek at the next scheduled alarm and fire it without waiting for
        // real time.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Launches the game, records the given wrong-word count and level, then pauses it; the pause
     * is what arms the reminder alarm, as the first test shows, and a resume disarms it again.
     */
    private ActivityController<UnityPlayerActivity> background(int level, int wrongCount) {
        ActivityController<UnityPlayerActivity> game = GameHost.launch();
        UserNotificationManager.recordCurrentStatus(wrongCount, 0, 0, 50, level, "DOOR", "RODO");
        game.pause();
        return game;
    }

    private Notification fireAlarm() {
        // Fires whichever alarm is due next and idles the looper so the receiver posts its
        // notification before it is read back.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        GameHost.idle();
        return shown();
    }

    private Notification shown() {
        // Every notification here is checked under the single id 211, so a later post replaces an
        // earlier one and shown() returns null when nothing has been posted since the last cancel.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(211);
    }

    /**
     * Posts the task on the default event bus and idles so the handler has run before the caller
     * asserts; the five numbers go straight into the NotificationTask constructor.
     */
    private void request(int threshold, int shortGap, int longGap, int quietStart, int quietEnd) {
        EventBusProvider.getDefault().post(
                new AdRequestEvent(new NotificationTask(threshold, shortGap, longGap, quietStart, quietEnd)));
        GameHost.idle();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Sends the content PendingIntent as a tap would and returns the activity intent it started,
     * for the caller to check or feed to newIntent.
     */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        GameHost.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void reminderIsSetInTheBackgroundCancelledOnReturnAndShowsTheNotificationThatOpensTheGame()
            throws Exception {
        ActivityController<UnityPlayerActivity> game = background(5, 3);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm sits two minutes (120000 ms) after the pause; the lower bound of 110000 ms
        // leaves ten seconds for time spent between scheduling and this line.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 110000 && ahead <= 120000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // Three wrong words give reminder type 2 in the alarm extra, while the channel and
        // category checked below are both 5.
        assertEquals(2, fired.getIntExtra("type", 0));

        game.resume();
        // Returning to the foreground cancels the pending reminder; pausing again re-arms it for
        // the fire below.
        assertNull(alarms.peekNextScheduledAlarm());

        game.pause();
        Notification notification = fireAlarm();
        assertEquals(app.getString(StringResIds.titleTypeDefault), title(notification));
        assertEquals(app.getString(StringResIds.messageTypeDefault), text(notification));
        assertEquals("5", notification.getChannelId());
        // The channel has to exist on the manager after posting, not just be named on the
        // notification.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("5"));
        assertEquals(DrawableIds.ntfSmallIcon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        Intent opened = tap(notification);
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(UnityPlayerActivity.EXTRA_FROM_NTF, false));
        // The tap reopens the game with the from-notification flag set and the notification
        // category carried along.
        assertEquals(5, opened.getIntExtra(UnityPlayerActivity.EXTRA_NOTIFICATION_CATEGORY, 0));
    }

    @Test
    public void reminderNeedsLevelFiveAndTheInstallDayAndTakesTypeOneBelowThreeWrongWords() {
        // Level 4 is below the required level 5, so pausing arms nothing.
        ActivityController<UnityPlayerActivity> game = background(4, 3);
        assertNull(alarms.peekNextScheduledAlarm());

        game.resume();
        // With two wrong words, fewer than three, the alarm extra carries type 1.
        UserNotificationManager.recordCurrentStatus(2, 0, 0, 50, 5, "DOOR", "RODO");
        game.pause();
        assertEquals(1, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("type", 0));

        game.resume();
        // An install time two days back (2 × 86400000 ms) takes the player past the install day,
        // so the next pause arms nothing.
        prefs.edit().putLong("install_time", System.currentTimeMillis() - 2 * 86400000L).apply();
        game.pause();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void reminderBelowApi26PostsWithoutAChannelAndTheLegacyIcon() {
        // SDK_INT is a static field seen by all later tests, so it is saved and restored in
        // finally even when an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        background(5, 0);
        // The version is lowered only after the alarm is set and before it fires, so only building
        // the notification takes the pre-26 branch: no channel id and the legacy small icon.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            Notification notification = fireAlarm();
            // Zero wrong words give the type 4 title, as in the tap test at the end.
            assertEquals(app.getString(StringResIds.titleType4), title(notification));
            assertNull(notification.getChannelId());
            assertEquals(ImageIds.imageIdOne, notification.getSmallIcon().getResId());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void schedulerRequestShowsAWakeupNotificationMarksTheTaskAndReportsIt() {
        // Threshold 10, gaps 6 and 24, and an empty 0 to 0 quiet window: on a fresh state the
        // wake-up notification on channel 3 is shown.
        request(10, 6, 24, 0, 0);

        Notification notification = shown();
        assertEquals("3", notification.getChannelId());
        assertEquals(app.getString(StringResIds.channelNameType0), title(notification));
        assertTrue(GameHost.logs("NotificationTask").contains("markShown"));
        // The channel id and the number in the ws_ntf event agree, 3 here and 1 in the answer
        // test.
        assertTrue(GameHost.logs("EventRecorder").contains("sendEvent ws_ntf 3 show true"));
        // Only the latest analytics line is checked, so the show event has to be the last thing
        // logged.
        assertTrue(GameHost.logs("FirebaseAnalytics").get(GameHost.logs("FirebaseAnalytics").size() - 1)
                .startsWith("logEvent Notify_show_wakeup"));
    }

    @Test
    public void answerNotificationNeedsAMissOrHintAndShowsOnceADay() {
        // A non-zero third count with level 5 makes the request post the answer notification,
        // titled with the word DOOR.
        UserNotificationManager.recordCurrentStatus(0, 0, 1, 50, 5, "DOOR", "RODO");
        request(0, 0, 0, 0, 0);
        assertEquals("1", shown().getChannelId());
        assertEquals(app.getString(StringResIds.messageType0, "DOOR"), title(shown()));
        assertTrue(GameHost.logs("EventRecorder").contains("sendEvent ws_ntf 1 show true"));

        // A second request the same day no longer gets the answer type and falls back to the
        // wake-up notification on channel 3.
        request(0, 0, 0, 0, 0);
        assertEquals("3", shown().getChannelId());
    }

    @Test
    public void schedulerRequestWaitsTheShortGapBelowTheLevelThresholdAndTheLongOneAbove() {
        // Last play seven hours ago: level 9 is under threshold 10, so the 6-hour short gap
        // applies and 7 > 6 lets it show.
        prefs.edit().putLong("last_play_time", System.currentTimeMillis() - 7 * 3600000L).apply();
        UserNotificationManager.recordCurrentStatus(0, 0, 0, 50, 9, "DOOR", "RODO");
        request(10, 6, 24, 0, 0);
        assertNotNull(shown());

        // Clearing posted notifications makes the next shown() reflect only the second request.
        app.getSystemService(NotificationManager.class).cancelAll();
        // At level 10 the 24-hour long gap applies, 7 < 24, so nothing shows and the task is
        // cancelled; that log entry is the second one, after the first request's.
        UserNotificationManager.recordCurrentStatus(0, 0, 0, 50, 10, "DOOR", "RODO");
        request(10, 6, 24, 0, 0);
        assertNull(shown());
        assertEquals("cancel", GameHost.logs("NotificationTask").get(1));
    }

    @Test
    public void schedulerRequestIsCancelledInQuietHoursAndShowsNothingWithNotificationsOff() {
        // Quiet windows are built around the current hour so the outcome does not depend on when
        // the test runs.
        int hour = TimeUtils.getHourOfDay(System.currentTimeMillis());
        request(0, 0, 0, hour, hour + 1);
        assertNull(shown());
        // A window that wraps past midnight: at 14 it runs 14 to 0, at hour 0 it runs 23 to 1;
        // either way the current hour is inside.
        request(0, 0, 0, hour == 0 ? 23 : hour, hour == 0 ? 1 : 0);
        assertNull(shown());
        assertEquals(Arrays.asList("cancel", "cancel"), GameHost.logs("NotificationTask"));

        // With notifications switched off the request shows nothing and adds no task log, so the
        // count stays at the two cancels.
        UserNotificationManager.setIsNotificationOn(0);
        request(0, 0, 0, hour - 1, hour);
        assertNull(shown());
        assertEquals(2, GameHost.logs("NotificationTask").size());

        UserNotificationManager.setIsNotificationOn(1);
        // An event without a task shows nothing.
        MyApplication.instance.onEventMainThread(new AdRequestEvent(null));
        assertNull(shown());
        // A window ending at the current hour does not cover it, so with notifications back on the
        // same request now shows.
        request(0, 0, 0, hour - 1, hour);
        assertNotNull(shown());
    }

    @Test
    public void dismissingLowersTheChanceToAFloorAndOpeningFromTheNotificationRestoresIt() throws Exception {
        ActivityController<UnityPlayerActivity> game = background(5, 0);
        Notification notification = fireAlarm();
        // Each send of the delete intent counts as a dismissal; one takes the probability from its
        // default of 1 to 0.7.
        notification.deleteIntent.send();
        GameHost.idle();
        assertEquals(0.7f, prefs.getFloat("notif_probability", 1f), 1e-6);
        // Seven dismissals in all bring the probability down to 0.1.
        for (int i = 0; i < 6; i++) {
            notification.deleteIntent.send();
        }
        GameHost.idle();
        assertEquals(0.1f, prefs.getFloat("notif_probability", 1f), 1e-6);

        // Recording a first operation without having opened from a notification leaves the lowered
        // value alone.
        UserNotificationManager.recordFirstOperationFromNtf();
        assertEquals(0.1f, prefs.getFloat("notif_probability", 1f), 1e-6);
        game.newIntent(tap(notification)).resume();
        UserNotificationManager.recordFirstOperationFromNtf();
        // The default here is 0 rather than 1, so the check passes only if 1 was actually stored.
        assertEquals(1f, prefs.getFloat("notif_probability", 0f), 1e-6);
    }

    @Test
    public void reminderTappedAfterABackgroundAlarmInvokesUnityOnceAndIsNotArmedAgain() throws Exception {
        ActivityController<UnityPlayerActivity> game = background(5, 0);
        Notification notification = fireAlarm();
        assertEquals(app.getString(StringResIds.titleType4), title(notification));
        assertEquals(app.getString(StringResIds.messageType4), text(notification));
        Intent open = tap(notification);
        // The same open intent is delivered twice to check that the Unity invoke is not repeated.
        game.newIntent(open);
        game.newIntent(open);

        String invoke = GameHost.message("AdBridge", "OnInstantWakeInvoke", "");
        // Exactly one OnInstantWakeInvoke message reaches the AdBridge object despite the two
        // deliveries.
        assertEquals(1, GameHost.unityMessages().stream().filter(invoke::equals).count());
        assertTrue(UnityPlayerActivity.isShowWelcomReward());
        assertTrue(GameHost.logs("EventRecorder").contains("sendEvent ws_ntf 4 click true"));
        assertTrue(GameHost.logs("FirebaseAnalytics").stream()
                .anyMatch(line -> line.startsWith("logEvent Notify_click_instantWakeup_coin")));

        game.resume();
        game.pause();
        // After the tapped reminder, a new background pause schedules no further alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
