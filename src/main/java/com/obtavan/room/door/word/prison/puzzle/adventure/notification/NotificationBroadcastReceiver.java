/*
 * Builds the PendingIntent fired when a notification is dismissed, and receives it. A
 * "notification_cancelled" broadcast carrying an id lowers the chance of future notifications
 * through UserNotificationManager.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static PendingIntent createCancelPendingIntent(Context context, int id) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("notification_id", id);
        // Request code 0 with FLAG_CANCEL_CURRENT makes each call replace the previous pending
        // intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("notification_cancelled")) {
            int id = intent.getIntExtra("notification_id", -1);
            // -1 marks a missing extra; the id value is otherwise unused.
            if (id != -1) {
                UserNotificationManager.ignoreNotification();
            }
        }
    }

}
