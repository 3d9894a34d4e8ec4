package bus;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: the library's default bus.
 */
public abstract class EventBusProvider {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
