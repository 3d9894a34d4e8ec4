/*
 * Gathers small app helpers. Day comparison is delegated to AnalyticsHelper, and the first-launch
 * time is stored once in the player preferences of MyApplication.instance. Others check for an
 * installed package, read the app version, supply a folder path for solved-level pictures, and
 * send feedback mail through the system chooser. The preference helpers need
 * MyApplication.instance to be set before they are called.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;
import com.obtavan.room.door.word.prison.puzzle.adventure.R;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;

import java.io.File;

public abstract class Utility {

    public static boolean isSameDay(long time1, long time2) {
        return AnalyticsHelper.isSameDay(time1, time2);
    }

    /**
     * The time of the first launch, kept in player prefs; 0 before recordInstallTime has run.
     */
    public static long getInstallTime() {
        return MyApplication.instance.getPlayerPrefs().getLong("install_time", 0L);
    }

    public static void recordInstallTime() {
        SharedPreferences prefs = MyApplication.instance.getPlayerPrefs();
        // Only the first call writes, so later launches keep the original time; checking
        // contains() rather than the value means even a stored 0 counts as recorded.
        if (!prefs.contains("install_time")) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
    }

    public static boolean isFacebookExist(Context context) {
        try {
            // Looks up the Facebook app package by name; NameNotFoundException is taken to mean it
            // is not present.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Folder where Unity saves the pictures of solved levels; created when missing.
     */
    public static String getLevelScsImgFilePathDir(Context context) {
        File dir = new File(context.getFilesDir(), "level_scs_img");
        // The result of mkdirs is ignored: it is false both on failure and when the folder already
        // exists, so the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void sendEmailToOffical(Context context, String text) {
        // ACTION_SENDTO with a mailto: URI narrows the chooser to mail apps; the address comes
        // from the feedback_email string.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string instead of an exception.
            return "";
        }
    }
}
