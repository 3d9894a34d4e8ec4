/*
 * Event carrying a single needsReload flag and no other state.
 */
package events;

public class LevelConfigEvent {
    public boolean needsReload;

    public LevelConfigEvent(boolean needsReload) {
        this.needsReload = needsReload;
    }
}
