// Stand-in for the login tracking SDK: logs each login, report and update it is given.
package tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class LoginTracker {
    public static void recordLogin(Activity activity) {
        Log.i("LoginTracker", "recordLogin " + activity.getClass().getSimpleName());
    }

    public static void report(Context context) {
        Log.i("LoginTracker", "report");
    }

    public static void update(Context context, String value) {
        Log.i("LoginTracker", "update " + value);
    }
}
