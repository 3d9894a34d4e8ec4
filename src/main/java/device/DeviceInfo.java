package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

/** What the requests and the activity tell about this device and install. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    /** The tag a feedback mail carries so the user can be found: the user id. */
    public static String getFeedbackTag(Context context) {
        return getUserId(context);
    }

    /** Settings.Secure.ANDROID_ID; may be null. */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The id sent when none is stored: the Android id, or "" when there is none. */
    public static String getFallbackId(Context context) {
        String id = getAndroidId(context);
        return id == null ? "" : id;
    }

    /** A random id made on first use and kept in this class's preferences. */
    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public static int getClientVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** No advertising-id service is part of this app: "". */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    /** The active network's ConnectivityManager type (TYPE_MOBILE, TYPE_WIFI, ...), or -1 when there is none. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
