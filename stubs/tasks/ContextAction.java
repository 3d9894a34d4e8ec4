// Stand-in for the stats SDK's context action: a context and an action code.
package tasks;

import android.content.Context;

public class ContextAction {
    private final int code;

    public ContextAction(Context context, int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ContextAction(" + code + ")";
    }
}
