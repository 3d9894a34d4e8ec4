/*
 * Schedules and cancels one shared broadcast alarm through AlarmManager. Both paths build their
 * PendingIntent with request code 0 and the same flags. PendingIntent matching ignores Intent
 * extras, so the bare AlarmReceiver intent in cancelAlarm finds an alarm scheduled with an
 * AlarmReceiver intent that carries extras.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obtavan.room.door.word.prison.puzzle.adventure.notification.AlarmReceiver;

public abstract class AlarmScheduler {
    private static final int REQUEST_CODE = 0;

    private static PendingIntent pendingIntent(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(context, new Intent(context, AlarmReceiver.class)));
    }

    public static void scheduleAlarm(Context context, long delayMillis, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger time is wall-clock, so a delay of 120000 fires about two minutes from now.
        // FLAG_UPDATE_CURRENT on the shared request code makes a repeat call overwrite the pending
        // extras.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
                pendingIntent(context, intent));
    }
}
