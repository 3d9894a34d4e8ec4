package referrer;

import android.content.Context;

/** The install referrer stored in this class's own preferences. */
public final class ReferrerStore {

    private ReferrerStore() {
    }

    /** The stored install referrer, "" when none. */
    public static String getReferrer(Context context) {
        return context.getSharedPreferences("referrer_store", Context.MODE_PRIVATE).getString("referrer", "");
    }
}
