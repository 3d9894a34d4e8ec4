/*
 * Logs a named event through the given logger, and does nothing when the logger or the name is
 * null.
 */
package app.telemetry;

import com.facebook.appevents.AppEventsLogger;

public abstract class FacebookLogger {

    public static void logFacebookEvent(AppEventsLogger logger, String eventName) {
        if (logger != null) {
            if (eventName != null) {
                logger.logEvent(eventName);
            }
        }
    }

}
