// Stand-in for the stats SDK's event listener: the app forwards the SDK's events through it to Firebase.
package callbacks;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String name, Bundle values);
}
