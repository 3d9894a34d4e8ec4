// Stand-in for the SDK scheduler's notification task: its placement, ad tag, priority and quiet hours; logs its
// cancel and markShown.
package tasks;

import android.util.Log;

import settings.QuietHoursConfig;

public class NotificationTask implements QuietHoursConfig {
    private final int placement;
    private final int adTag;
    private final int priority;
    private final int quietStart;
    private final int quietEnd;

    public NotificationTask(int placement, int adTag, int priority, int quietStart, int quietEnd) {
        this.placement = placement;
        this.adTag = adTag;
        this.priority = priority;
        this.quietStart = quietStart;
        this.quietEnd = quietEnd;
    }

    public int getPlacement() {
        return placement;
    }

    public int getAdTag() {
        return adTag;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int getQuietStart() {
        return quietStart;
    }

    @Override
    public int getQuietEnd() {
        return quietEnd;
    }

    public void cancel() {
        Log.i("NotificationTask", "cancel");
    }

    public void markShown() {
        Log.i("NotificationTask", "markShown");
    }
}
