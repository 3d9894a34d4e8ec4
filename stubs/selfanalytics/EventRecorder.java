// Stand-in for the self-analytics SDK's event recorder: logs each event it is given.
package selfanalytics;

import android.util.Log;

public class EventRecorder {
    EventRecorder() {
    }

    public void sendBasic(String type) {
        Log.i("EventRecorder", "sendBasic " + type);
    }

    public void sendView(String view) {
        Log.i("EventRecorder", "sendView " + view);
    }

    public void sendEvent(String name, String action, String content, boolean realTime) {
        Log.i("EventRecorder", "sendEvent " + name + " " + action + " " + content + " " + realTime);
    }
}
