package app.notification;

import android.content.BroadcastReceiver;

/**
 * Reminder intents target its subclass AlarmReceiver, with an int "type" extra of 1 or 2.
 */
public abstract class ReminderReceiver extends BroadcastReceiver {
}
