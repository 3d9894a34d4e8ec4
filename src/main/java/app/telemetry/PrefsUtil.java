/*
 * Reads and writes single values in the default shared preferences of the given context. Each
 * setter opens its own editor and calls apply, so the value is visible in memory at once and is
 * written to disk asynchronously. The string and long getters have fixed defaults of "" and 0,
 * while the boolean and int getters take the caller's default.
 */
package app.telemetry;

import android.content.Context;
import android.preference.PreferenceManager;

public abstract class PrefsUtil {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key) {
        // A missing key yields "", which LevelInfo sends unless its age check replaces it with
        // "0".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static long getLong(Context context, String key) {
        // A missing key yields 0, so an age computed from it is the whole current epoch time.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
    }

}
