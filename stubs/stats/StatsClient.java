// Stand-in for the stats SDK's client: logs the configuration it is started with.
package stats;

import android.content.Context;
import android.util.Log;

public class StatsClient {
    private StatsClient() {
    }

    public static StatsClient with(Context context) {
        return new StatsClient();
    }

    public void init(StatsConfig config) {
        Log.i("StatsClient", "init " + config);
    }
}
