/*
 * Event type with no fields; AnalyticsTest posts it on the event bus.
 */
package usertag;

public class UserTagEvent {
}
