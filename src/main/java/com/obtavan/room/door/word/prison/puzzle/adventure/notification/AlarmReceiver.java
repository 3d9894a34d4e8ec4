/*
 * Handles a local alarm broadcast by posting a reminder notification unless the Unity activity
 * exists and is marked running. If the activity exists but is not running, it also sets the flag
 * for waking from the background.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.notification;

import android.content.Context;
import android.content.Intent;

import com.obtavan.room.door.word.prison.puzzle.adventure.UnityPlayerActivity;

import app.notification.NotificationHelper;
import app.notification.ReminderReceiver;

// 本地通知接收器
public class AlarmReceiver extends ReminderReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 如果app已经启动，忽略
        if (UnityPlayerActivity.sPlayerActivity != null && UnityPlayerActivity.mIsRunning) {
            return;
        }
        // A null intent or an absent "type" extra both fall back to type 1.
        int type = (intent != null ? intent.getIntExtra("type", 1) : 1);
        NotificationHelper.showNotification(context, type);

        // app在后台时，标记为从后台唤醒
        if (UnityPlayerActivity.sPlayerActivity != null && !UnityPlayerActivity.mIsRunning) {
            UnityPlayerActivity.mWakeUpBackground = true;
        }
    }
}
