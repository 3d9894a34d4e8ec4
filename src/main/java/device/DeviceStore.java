package device;

import android.content.Context;
import android.content.SharedPreferences;

/** The device id and session stored by an earlier run, in this class's own preferences. */
public final class DeviceStore {

    private DeviceStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device_store", Context.MODE_PRIVATE);
    }

    /** {stored id, stored session}; "" for each that is not stored. */
    public static String[] readIds(Context context) {
        SharedPreferences prefs = prefs(context);
        return new String[] {prefs.getString("id", ""), prefs.getString("session", "")};
    }

    public static boolean isFlagSet(Context context) {
        return prefs(context).getBoolean("flag", false);
    }

    /** The text to send for the given request parameters: sent as they are. */
    public static String pack(String text) {
        return text;
    }
}
