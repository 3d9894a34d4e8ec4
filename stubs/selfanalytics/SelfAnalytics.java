// Stand-in for the self-analytics SDK: logs what it is given and hands out its event recorder.
package selfanalytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

public class SelfAnalytics {
    private final EventRecorder recorder = new EventRecorder();

    private SelfAnalytics() {
    }

    public static SelfAnalytics create(Context context, String productId, String appKey, String channel) {
        Log.i("SelfAnalytics", "create " + productId + " " + appKey + " " + channel);
        return new SelfAnalytics();
    }

    public EventRecorder getRecorder() {
        return recorder;
    }

    public void setDebugMode(boolean debug) {
        Log.i("SelfAnalytics", "setDebugMode " + debug);
    }

    public void start() {
        Log.i("SelfAnalytics", "start");
    }

    public void setUserGroups(JSONArray groups) {
        Log.i("SelfAnalytics", "setUserGroups " + groups);
    }
}
