// Stand-in for Firebase Remote Config: reads the defaults XML resource at once and answers from it; there is no
// server, so a fetch completes unsuccessfully.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Ignores the settings, which Firebase applies to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true);
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    public synchronized Task<Void> setDefaultsAsync(int xmlResId) {
        defaults.clear();
        // Parses on the calling thread and finishes before returning, whereas Firebase loads
        // defaults in the background.
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    defaults.put(key, value);
                    key = null;
                    value = null;
                }
            }
            return new Task<>(true);
        } catch (Exception e) {
            Log.i("FirebaseRemoteConfig", "setDefaultsAsync " + e);
            return new Task<>(false);
        }
    }

    public synchronized long getLong(String key) {
        String value = defaults.get(key);
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && value.trim().matches("(?i)1|true|t|yes|y|on");
    }

    /**
     * Contacts no server and fails, whereas Firebase fetches values from its backend.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Log.i("FirebaseRemoteConfig", "fetch " + minimumFetchIntervalInSeconds);
        return new Task<>(false);
    }

    /** Nothing is ever fetched, so there are no values to activate. */
    public Task<Boolean> activate() {
        Log.i("FirebaseRemoteConfig", "activate");
        return new Task<>(false);
    }

    public Task<Boolean> fetchAndActivate() {
        Log.i("FirebaseRemoteConfig", "fetchAndActivate");
        return new Task<>(false);
    }
}
