/*
 * Event with no fields: its type alone is the whole message.
 */
package events;

public class ReUpdateEvent {
}
