// Stand-in for the online-time reporting SDK: logs the report, then calls the callback.
package online;

import android.content.Context;
import android.util.Log;

public class OnlineReporter {
    public interface Callback {
        void onComplete();
    }

    public static void report(Context context, Callback callback) {
        Log.i("OnlineReporter", "report");
        callback.onComplete();
    }
}
