package app.notification;

import android.content.Context;
import android.content.Intent;

public abstract class AlarmScheduler {
    public static void cancelAlarm(Context context) {
    }

    /**
     * NotificationReminder calls cancelAlarm just before calling this.
     */
    public static void scheduleAlarm(Context context, long delayMillis, Intent intent) {
    }
}
