// Stand-in for the stats SDK's registry of context actions: logs each action it is given.
package stats;

import android.util.Log;

import tasks.ContextAction;

public class StatsRegistry {
    private static final StatsRegistry instance = new StatsRegistry();

    private StatsRegistry() {
    }

    public static StatsRegistry getInstance() {
        return instance;
    }

    public void add(ContextAction action) {
        Log.i("StatsRegistry", "add " + action);
    }
}
