/*
 * Reads the CHANNEL string from the application's manifest meta-data. It falls back to "google"
 * when there is no meta-data, the key is missing, or the package lookup fails.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The distribution channel: the manifest's meta-data CHANNEL, or "google". */
public final class ChannelInfo {

    private ChannelInfo() {
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "google";
    }
}
