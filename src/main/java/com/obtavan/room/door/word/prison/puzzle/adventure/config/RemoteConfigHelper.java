/*
 * Wraps one shared FirebaseRemoteConfig instance held in a static field. init obtains it and
 * applies settings and the defaults map, and fetchConfig calls init lazily before fetching. After
 * the fetch it activates the values on success and always calls onConfigFetched. The getters read
 * typed values by key and, while the instance is still null, fall back to 0, false or a caller
 * default.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.config;

import com.obtavan.room.door.word.prison.puzzle.adventure.ConfigDefaults;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {

    /**
     * Null until init runs; every getter checks it so that calls made before init return fallbacks
     * instead of throwing.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    static void onConfigFetched() {
        updateLevelConfig();
    }

    public static void fetchConfig() {
        if (mFirebaseRemoteConfig == null) {
            init();
        }
        // Checked again after init so the fetch is skipped if no instance was obtained.
        if (mFirebaseRemoteConfig == null) {
            return;
        }

        // Read from the config itself, so it reflects the defaults map or the last activated
        // fetch.
        long cacheExpiration = mFirebaseRemoteConfig.getLong("cache_expiration");
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activate();
                }
                // Runs on failure too, so updateLevelConfig then sees the previously active or
                // default values.
                onConfigFetched();
            }
        });
    }

    public static int getPlayTestMode() {
        if (mFirebaseRemoteConfig == null) {
            return 0;
        }
        long value = mFirebaseRemoteConfig.getLong("play_mode");
        return (int) value;
    }

    /**
     * defaultValue only applies before init; afterwards a key missing from both defaults and
     * fetched values yields getLong's static 0, and the int cast truncates values outside int
     * range.
     */
    public static int getValueByKey(String key, int defaultValue) {
        if (mFirebaseRemoteConfig == null) {
            return defaultValue;
        }
        long value = mFirebaseRemoteConfig.getLong(key);
        return (int) value;
    }

    public static void init() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(ConfigDefaults.remoteConfigDefaults);
    }

    public static boolean isKeyEnable(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean(key);
        } else {
            return false;
        }
    }

    public static boolean isUserBehaviorLogEnable() {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable");
        } else {
            return false;
        }
    }

    /**
     * Reached only through onConfigFetched after a fetch, where the field is non-null because
     * fetchConfig returned early otherwise.
     */
    private static void updateLevelConfig() {
        mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable");
        mFirebaseRemoteConfig.getLong("play_mode");
    }

    /**
     * Same as the two-argument form but with 0 as the fallback before init.
     */
    public static int getValueByKey(String key) {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong(key);
        } else {
            return 0;
        }
    }
}
