package app.notification;

import android.content.BroadcastReceiver;

/**
 * Reminder intents target this class, with an int "type" extra of 1 or 2.
 */
public abstract class ReminderReceiver extends BroadcastReceiver {
}
