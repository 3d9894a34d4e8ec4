/*
 * Arms a one-shot reminder alarm for AlarmReceiver until the reminder has been posted once.
 * scheduleReminder checks, in order, the shown flag, the install day and the player's level. It
 * then cancels any pending alarm and sets a new one delayMillis ahead, with a type picked from the
 * wrong-word count. The reminder overload of NotificationHelper.showNotification sets prefKey
 * after posting, which stops both methods here.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;
import com.obtavan.room.door.word.prison.puzzle.adventure.notification.AlarmReceiver;
import com.obtavan.room.door.word.prison.puzzle.adventure.util.Utility;

import app.telemetry.PrefsUtil;

public abstract class NotificationReminder {
    /**
     * 120000 ms is two minutes. The field is public and mutable, so callers may change the delay
     * before scheduling.
     */
    public static long delayMillis = 120000L;
    public static String prefKey = "instwk_ntf_show";

    public static boolean isNotificationShown(Context context) {
        return PrefsUtil.getBoolean(context, prefKey, false);
    }

    public static void scheduleReminder(Context context) {
        if (isNotificationShown(context)) {
            return;
        }
        SharedPreferences playerPrefs = MyApplication.instance.getPlayerPrefs();
        // A missing install time reads as 0, which skips the day check and lets the reminder
        // through.
        long installTime = playerPrefs.getLong("install_time", 0L);
        // Only remind on the day the game was installed
        if (installTime > 0 && !Utility.isSameDay(installTime, System.currentTimeMillis())) {
            return;
        }
        SharedPreferences playerPrefs2 = MyApplication.instance.getPlayerPrefs();
        int curLevel = playerPrefs2.getInt("notif_cur_level", 0);
        // Levels 0 to 4 get no reminder; a notif_cur_level of 5 passes.
        if (curLevel < 5) {
            return;
        }
        // Cancelling first means each qualifying call restarts the two-minute countdown instead of
        // leaving the older alarm in place.
        AlarmScheduler.cancelAlarm(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // A wrong count of 3 or more selects type 2, the answer reminder. For example, 3 gives 2
        // and 2 gives 1.
        intent.putExtra("type", playerPrefs2.getInt("notif_wrong_count", 0) >= 3 ? 2 : 1);
        AlarmScheduler.scheduleAlarm(context, delayMillis, intent);
    }

    public static void cancelReminder(Context context) {
        if (isNotificationShown(context)) {
            return;
        }
        AlarmScheduler.cancelAlarm(context);
    }
}
