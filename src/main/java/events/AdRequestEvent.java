package events;

import tasks.NotificationTask;

/**
 * The scheduler asks the app to show a notification for its task.
 */
public class AdRequestEvent {
    public NotificationTask item;

    public AdRequestEvent(NotificationTask item) {
        this.item = item;
    }
}
