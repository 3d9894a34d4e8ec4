/*
 * Builds and posts the game's local notifications. The four-argument showNotification picks the
 * channel path on API 26 and up and the legacy path below it. Both paths post under the fixed id
 * 211, so a new notification replaces whatever this class posted before. The reminder overload
 * reads the stored answer and letters, derives the text through getTitle and getMessage, posts it,
 * then sets NotificationReminder.prefKey. The other lookups map types 0 to 4 to their own string
 * resources and every other value to a default.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obtavan.room.door.word.prison.puzzle.adventure.DrawableIds;
import com.obtavan.room.door.word.prison.puzzle.adventure.ImageIds;
import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;
import com.obtavan.room.door.word.prison.puzzle.adventure.StringResIds;
import com.obtavan.room.door.word.prison.puzzle.adventure.UnityPlayerActivity;
import com.obtavan.room.door.word.prison.puzzle.adventure.notification.NotificationBroadcastReceiver;
import com.obtavan.room.door.word.prison.puzzle.adventure.notification.UserNotificationManager;

import app.telemetry.PrefsUtil;

public abstract class NotificationHelper {
    /**
     * Creates or re-registers a channel whose id is the type number and whose user-visible name is
     * the notification title, so each type gets its own channel settings.
     */
    private static void showChannelNotification(Context context, int type, String title, String message) {
        // This repeats the caller's API check, since NotificationChannel and setChannelId need API
        // 26. Below that level this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(message);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // One channel per notification type
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(type), title, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(message);
            notificationManager.createNotificationChannel(notificationChannel);
            // This must equal the id of the channel created above, or Android 8 and later will not
            // display the notification.
            builder.setChannelId(String.valueOf(type));
            builder.setAutoCancel(true);
            builder.setSmallIcon(DrawableIds.ntfSmallIcon);
            // Type 1 gets ntfLargeIconAnswer as its large icon. Other types get imageIdOne here but
            // ntfLargeIcon on the legacy path.
            if (type == UserNotificationManager.NTF_CATEGORY_ANSWER) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.ntfLargeIconAnswer));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ImageIds.imageIdOne));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes a later post refresh the extras of any
            // earlier matching PendingIntent instead of reusing stale ones.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, UnityPlayerActivity.createIntentFromNtf(context, type, -1),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            // Dismissing the notification fires the cancel broadcast built for this type.
            builder.setDeleteIntent(NotificationBroadcastReceiver.createCancelPendingIntent(context, type));
            // DEFAULT_ALL requests the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            // The priority only counts below API 26; on newer devices the channel importance applies.
            notification.priority = Notification.PRIORITY_MAX;
            // The fixed id 211 is shared with the legacy path, so posting any type replaces the
            // current notification instead of stacking a new one.
            notificationManager.notify(211, notification);
        }
    }

    /**
     * Same content as the channel path but with no channel. The small icon is imageIdOne rather
     * than ntfSmallIcon.
     */
    private static void showLegacyNotification(Context context, int type, String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setSmallIcon(ImageIds.imageIdOne);
        if (type == UserNotificationManager.NTF_CATEGORY_ANSWER) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.ntfLargeIconAnswer));
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.ntfLargeIcon));
        }
        builder.setContentIntent(PendingIntent.getActivity(context, 0, UnityPlayerActivity.createIntentFromNtf(context, type, -1),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setDeleteIntent(NotificationBroadcastReceiver.createCancelPendingIntent(context, type));
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.priority = Notification.PRIORITY_MAX;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(211, notification);
    }

    /**
     * The path is chosen by runtime API level. The type is a UserNotificationManager category, the
     * same numbers the string lookups below take.
     */
    public static void showNotification(Context context, int type, String title, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(context, type, title, message);
        } else {
            showLegacyNotification(context, type, title, message);
        }
    }

    /**
     * The reminder NotificationReminder arms: type 1 (fewer than 3 wrong words) posts as the instant-wake coin
     * notification, type 2 as the instant-wake answer one, filled from the player's stored word as
     * UserNotificationManager fills its own. Once posted, the reminder is not armed again.
     */
    public static void showNotification(Context context, int reminderType) {
        // Any reminder value other than 2, including 0, falls to the coin category.
        int category = reminderType == 2 ? UserNotificationManager.NTF_CATEGORY_INSTANT_WAKEUP_ANSWER
                : UserNotificationManager.NTF_CATEGORY_INSTANT_WAKEUP_COIN;
        SharedPreferences playerPrefs = MyApplication.instance.getPlayerPrefs();
        // Both values default to empty strings when nothing was stored, so getTitle and getMessage
        // format an empty answer rather than null.
        String answer = playerPrefs.getString("notif_answer", "");
        String letters = playerPrefs.getString("notif_letters", "");
        showNotification(context, category, getTitle(context, category, answer, letters),
                getMessage(context, category, answer, letters));
        // Setting the flag after posting makes NotificationReminder.isNotificationShown return
        // true. From then on, both scheduleReminder and cancelReminder do nothing.
        PrefsUtil.putBoolean(context, NotificationReminder.prefKey, true);
    }

    /**
     * Every type except 0 and 4 formats the answer into the title, with null becoming an empty
     * string. letters is never read. Type 5 and unknown types share titleTypeDefault.
     */
    public static String getTitle(Context context, int type, String answer, String letters) {
        // Example: type 2 with a null answer formats titleType2 with an empty string. Without the
        // null guards, string formatting would insert the text null.
        if (type == 0) {
            return context.getString(StringResIds.titleType0);
        }
        if (type == 1) {
            if (answer == null) {
                answer = "";
            }
            return context.getString(StringResIds.titleType1, answer);
        }
        if (type == 2) {
            if (answer == null) {
                answer = "";
            }
            return context.getString(StringResIds.titleType2, answer);
        }
        if (type == 3) {
            if (answer == null) {
                answer = "";
            }
            return context.getString(StringResIds.titleType3, answer);
        }
        if (type == 4) {
            return context.getString(StringResIds.titleType4);
        }
        // Types outside 0 to 5, such as -1 or 9, land here. Type 5 falls through to the last
        // lines, which give the same default title.
        if (type != 5) {
            if (answer == null) {
                answer = "";
            }
            return context.getString(StringResIds.titleTypeDefault, answer);
        }
        if (answer == null) {
            answer = "";
        }
        return context.getString(StringResIds.titleTypeDefault, answer);
    }

    /**
     * Only types 0 and 4 format the answer, with null as empty; letters is never read. Type 5
     * and any unknown type, negatives included, give messageTypeDefault.
     */
    public static String getMessage(Context context, int type, String answer, String letters) {
        // Example: type 4 with answer KEY formats messageType4 with KEY. Types 1 to 3 return their
        // strings with no formatting argument.
        if (type == 0) {
            if (answer == null) {
                answer = "";
            }
            return context.getString(StringResIds.messageType0, answer);
        }
        if (type == 1) {
            return context.getString(StringResIds.messageType1);
        }
        if (type == 2) {
            return context.getString(StringResIds.messageType2);
        }
        if (type == 3) {
            return context.getString(StringResIds.messageType3);
        }
        if (type == 4) {
            if (answer == null) {
                answer = "";
            }
            return context.getString(StringResIds.messageType4, answer);
        }
        if (type != 5) {
            return context.getString(StringResIds.messageTypeDefault);
        }
        return context.getString(StringResIds.messageTypeDefault);
    }

    /**
     * Types 0 to 4 each map to their own label. Type 5 and every other value share
     * buttonLabelTypeDefault through either of the last two returns.
     */
    public static String getButtonLabel(Context context, int type) {
        if (type == 0) {
            return context.getString(StringResIds.buttonLabelType0);
        }
        if (type == 1) {
            return context.getString(StringResIds.buttonLabelType1);
        }
        if (type == 2) {
            return context.getString(StringResIds.buttonLabelType2);
        }
        if (type == 3) {
            return context.getString(StringResIds.buttonLabelType3);
        }
        if (type == 4) {
            return context.getString(StringResIds.buttonLabelType4);
        }
        if (type != 5) {
            return context.getString(StringResIds.buttonLabelTypeDefault);
        }
        return context.getString(StringResIds.buttonLabelTypeDefault);
    }

    /**
     * Channel names follow the same type mapping. The channel created in showChannelNotification
     * is named from the title, not from this lookup.
     */
    public static String getChannelName(Context context, int type) {
        if (type == 0) {
            return context.getString(StringResIds.channelNameType0);
        }
        if (type == 1) {
            return context.getString(StringResIds.channelNameType1);
        }
        if (type == 2) {
            return context.getString(StringResIds.channelNameType2);
        }
        if (type == 3) {
            return context.getString(StringResIds.channelNameType3);
        }
        if (type == 4) {
            return context.getString(StringResIds.channelNameType4);
        }
        if (type != 5) {
            return context.getString(StringResIds.channelNameTypeDefault);
        }
        return context.getString(StringResIds.channelNameTypeDefault);
    }
}
