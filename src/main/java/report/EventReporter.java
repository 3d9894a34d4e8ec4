package report;

import android.content.Context;

import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;

/** Reports an ad event through the analytics helper: event "ad_" + action, content placement. */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(Context context, String placement, String action, String source, int adType,
            String extra) {
        AnalyticsHelper.sendEvents("ad_" + action, placement, source + "," + adType + "," + extra);
    }
}
