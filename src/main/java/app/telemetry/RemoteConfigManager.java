/*
 * Wraps the Firebase Remote Config singleton. The first getInstance call creates this manager and
 * applies default settings and the defaults map, and later calls return the same manager.
 * fetchConfig then fetches and activates values, and only logs whether that succeeded.
 */
package app.telemetry;

import android.util.Log;

import com.obtavan.room.door.word.prison.puzzle.adventure.ConfigDefaults;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;
    private static RemoteConfigManager instance;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
            // setupConfig runs before the instance is returned, so remoteConfig is set by the time
            // this call hands the manager to its caller.
            instance.setupConfig();
        }
        return instance;
    }

    private void setupConfig() {
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Neither async task is awaited, and the settings builder is left at its defaults.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        remoteConfig.setDefaultsAsync(ConfigDefaults.remoteConfigDefaults);
    }

    public void fetchConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(Task<Boolean> task) {
                // The outcome is only logged and callers are not told. On failure, Firebase keeps
                // the values that were already active, or the defaults.
                if (task.isSuccessful()) {
                    Log.i("zf_bug", "firebase Config Fetch success");
                } else {
                    Log.i("zf_bug", "firebase Config Fetch failed");
                }
            }

        });
    }

}
