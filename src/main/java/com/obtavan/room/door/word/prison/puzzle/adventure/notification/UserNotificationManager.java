/*
 * Keeps the player state that drives re-engagement notifications in static fields mirrored in
 * player preferences. Init loads them and recordCurrentStatus writes both copies.
 * shouldShowNotification decides from the time since last play and whether the Unity activity is
 * running. getNtfType picks the answer or wakeup category, and showNtfOfType shows it while
 * advancing a per-category message index. The show chance drops on each dismissal and resets to 1
 * on the first action after a notification launch. Init needs MyApplication.instance set, and
 * should run before the other methods.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.notification;

import app.notification.NotificationHelper;

import app.telemetry.PrefsUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;
import com.obtavan.room.door.word.prison.puzzle.adventure.UnityPlayerActivity;
import com.obtavan.room.door.word.prison.puzzle.adventure.util.Utility;

import java.util.Random;

public class UserNotificationManager {
    /**
     * Persisted under "notif_probability" and scaled by 0.7 per dismissal with a floor of 0.1: 1,
     * 0.7, 0.49 and so on, until the seventh dismissal gives 0.082, which clamps to 0.1.
     */
    private static float sNextNotificationChance;

    private static int sMissCount;

    private static int sWrongCount;

    private static int sHintCount;

    private static int mCurLevel;

    private static String sLetters;

    private static String sAnswer;

    private static int sBalance;

    /**
     * Category passed to launchFromNotification; nothing in this class resets it.
     */
    public static int mNotifyType;

    private static boolean sIsFromNotification;

    private static boolean mShouldOpenWordPage;

    private static boolean sShouldLaunchLuckySpin;

    public static final int NTF_CATEGORY_ANSWER = 1;

    public static final int NTF_CATEGORY_TOOL_UNLOCK = 2;

    public static final int NTF_CATEGORY_WAKEUP = 3;

    public static final int NTF_CATEGORY_INSTANT_WAKEUP_COIN = 4;

    public static final int NTF_CATEGORY_INSTANT_WAKEUP_ANSWER = 5;

    /**
     * Clears the launched-from-notification flag; a missing stored probability starts at 1.
     */
    public static void Init() {
        SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
        sIsFromNotification = false;
        sCalculatedProbility = false;
        sNextNotificationChance = sp.getFloat("notif_probability", 1f);
        sMissCount = sp.getInt("notif_miss_count", 0);
        sWrongCount = sp.getInt("notif_wrong_count", 0);
        sHintCount = sp.getInt("notif_use_hint", 0);
        sLetters = sp.getString("notif_letters", "");
        sAnswer = sp.getString("notif_answer", "");
        mCurLevel = sp.getInt("notif_cur_level", 0);
        sBalance = sp.getInt("notif_balance", 0);
    }

    private static String getIndexKey(int type) {
        return "ntf" + type + "_index";
    }

    private static String getKey(int type) {
        return "ntf" + type + "_last_show_time";
    }

    /**
     * With maxSize 6, stored values 0 to 5 are returned as is, and a stored 6 gives a random index
     * from 0 to 5. recordNotificationIndex stops incrementing at that cap, so messages run in
     * order once and are then picked at random.
     */
    private static int getNotificationIndex(Context context, int type, int maxSize) {
        int index = PrefsUtil.getInt(context, getIndexKey(type), 0);
        if (index >= maxSize) {
            index = new Random().nextInt(maxSize);
        }
        return index;
    }

    /**
     * TOOL_UNLOCK and WAKEUP both fall to the "wakeup" default.
     */
    public static String getNotifyCatName(int type) {
        switch (type) {
            case UserNotificationManager.NTF_CATEGORY_ANSWER:
                return "answer";
            case UserNotificationManager.NTF_CATEGORY_INSTANT_WAKEUP_ANSWER:
                return "instantWakeup_answer";
            case UserNotificationManager.NTF_CATEGORY_INSTANT_WAKEUP_COIN:
                return "instantWakeup_coin";
            default:
                return "wakeup";
        }
    }

    /**
     * Answer is chosen only when no answer notification was recorded today and the player has at
     * least one miss or one hint use; otherwise wakeup.
     */
    public static int getNtfType(Context context) {
        int type = NTF_CATEGORY_WAKEUP;
        if (isEnableShow(context, NTF_CATEGORY_ANSWER)) {
            if (sMissCount >= 1) {
                type = NTF_CATEGORY_ANSWER;
            } else if (sHintCount >= 1) {
                type = NTF_CATEGORY_ANSWER;
            }
        }
        return type;
    }

    public static void ignoreNotification() {
        reduceProbability();
    }

    /**
     * Compares the category's stored show time, written by showNtfOfType for answer notifications,
     * against now by calendar day.
     */
    private static boolean isEnableShow(Context context, int type) {
        long last = PrefsUtil.getLong(context, getKey(type));
        long now = System.currentTimeMillis();
        return !Utility.isSameDay(last, now);
    }

    public static boolean isFromNotification() {
        return sIsFromNotification;
    }

    public static boolean isNotificationOn() {
        SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
        return sp.getBoolean("OPEN_NTF", true);
    }

    /**
     * Lets recordFirstOperationFromNtf reset the show chance on the next player action.
     */
    public static void launchFromNotification(int type) {
        sIsFromNotification = true;
        mNotifyType = type;
    }

    /**
     * apply writes to disk asynchronously, while the fields update at once, so reads in this
     * process see new values immediately.
     */
    public static void recordCurrentStatus(int wrongCount, int missCount, int hintCount, int goldBalance, int level, String answer, String letters) {
        SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
        sp.edit().putInt("notif_miss_count", missCount)
                .putInt("notif_wrong_count", wrongCount)
                .putInt("notif_use_hint", hintCount)
                .putInt("notif_cur_level", level)
                .putInt("notif_balance", goldBalance)
                .putString("notif_letters", letters)
                .putString("notif_answer", answer)
                .apply();

        sMissCount = missCount;
        sWrongCount = wrongCount;
        sHintCount = hintCount;
        mCurLevel = level;
        sAnswer = answer;
        sLetters = letters;
        sBalance = goldBalance;
    }

    public static void recordFirstOperationFromNtf() {
        if (sIsFromNotification) {
            sNextNotificationChance = 1f;
            SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
            sp.edit().putFloat("notif_probability", sNextNotificationChance).apply();
        }
    }

    /**
     * Increments the stored index until it equals maxIndex, after which getNotificationIndex picks
     * randomly.
     */
    public static void recordNotificationIndex(Context context, int type, int maxIndex) {
        int index = PrefsUtil.getInt(context, getIndexKey(type), 0);
        if (index < maxIndex) {
            index += 1;
            PrefsUtil.putInt(context, getIndexKey(type), index);
        }
    }

    public static void reduceProbability() {
        sNextNotificationChance *= 0.7f;
        if (sNextNotificationChance < 0.1f) {
            sNextNotificationChance = 0.1f;
        }
        SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
        sp.edit().putFloat("notif_probability", sNextNotificationChance).apply();
    }

    /**
     * Only 1 turns notifications on; any other value turns them off.
     */
    public static void setIsNotificationOn(int isOn) {
        SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
        sp.edit().putBoolean("OPEN_NTF", isOn == 1).apply();
    }

    /**
     * Read-and-clear: returns the flag once, then false until it is set again.
     */
    public static boolean shouldOpenWordPage() {
        boolean value = mShouldOpenWordPage;
        mShouldOpenWordPage = false;
        return value;
    }

    private static boolean sCalculatedProbility;
    /**
     * True only when the Unity activity is not running and more than the chosen gap has passed
     * since last_play_time. With threshold 10, short 2 and long 24, level 5 waits 2 hours and
     * level 12 waits 24. A missing play time reads as 0 and always passes the gap.
     */
    public static boolean shouldShowNotification(Context context, int levelThreshold, int shortGap, int longGap) {
        SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
        long last = sp.getLong("last_play_time", 0);
        // gap in hours since the last play, 12 hours unless all thresholds are given
        long duration = 12 * DateUtils.HOUR_IN_MILLIS;
        if (levelThreshold > 0 && shortGap > 0 && longGap > 0) {
            if (mCurLevel < levelThreshold) {
                // HOUR_IN_MILLIS is a long, which keeps the multiplication from overflowing int for
                // large hour counts.
                duration = shortGap * DateUtils.HOUR_IN_MILLIS;
            } else {
                duration = longGap * DateUtils.HOUR_IN_MILLIS;
            }
        }
        long now = System.currentTimeMillis();
        return !UnityPlayerActivity.mIsRunning && now - last > duration;
    }

    /**
     * Answer notifications fill in the answer and letters saved by recordCurrentStatus and record
     * their show time for the once-a-day check. Other categories take their texts from
     * NotificationHelper by index.
     */
    public static void showNtfOfType(Context context, int type) {
        if (type == NTF_CATEGORY_ANSWER) {
            int index = getNotificationIndex(context, 1, 6);
            String message = NotificationHelper.getMessage(context, index, sAnswer, sLetters);
            String title = NotificationHelper.getTitle(context, index, sAnswer, sLetters);
            NotificationHelper.showNotification(context, type, message,  title);
            recordNotificationIndex(context, type, 6);
            PrefsUtil.putLong(context, getKey(NTF_CATEGORY_ANSWER), System.currentTimeMillis());
        } else {
            int index = getNotificationIndex(context, 3, 6);
            String channelName = NotificationHelper.getChannelName(context, index);
            String buttonLabel = NotificationHelper.getButtonLabel(context, index);
            NotificationHelper.showNotification(context, type, channelName,  buttonLabel);
            recordNotificationIndex(context, type, 6);
        }
    }
}
