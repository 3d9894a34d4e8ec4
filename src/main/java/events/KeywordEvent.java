/*
 * Event carrying a single keyword string, with no behavior of its own.
 */
package events;

public class KeywordEvent {
    public String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
