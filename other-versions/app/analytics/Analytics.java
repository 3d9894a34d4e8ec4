/*
 * Lazily creates a single shared Analytics through getInstance. Every tracking method has an empty
 * body, so events, parameter bundles and AnalyticsEvent objects passed in are dropped.
 */
package app.analytics;

import android.os.Bundle;

public class Analytics {
    private static Analytics instance;
    private Analytics() {
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackEvent(String categoryId, String action, String label) {
    }

    public void trackEventWithParams(String eventName, Bundle params) {
    }

    public void trackAnalyticsEvent(AnalyticsEvent analyticsEvent) {
    }
}
