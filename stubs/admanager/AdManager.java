// Stand-in for the ad SDK: a load fills a blank ad at once; showing a loaded ad rewards and closes it. Its events go
// on the app's event bus.
package admanager;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ads.AdClosedEvent;
import ads.AdLoadedEvent;
import ads.AdRewardedEvent;
import bus.EventBusProvider;

public class AdManager {
    private static final Set<Integer> loaded = Collections.synchronizedSet(new HashSet<Integer>());

    public static boolean isAdLoaded(int channel) {
        return loaded.contains(channel);
    }

    public static boolean isLoadAdOnVideoClose(int channel) {
        return true;
    }

    public static void loadAd(int channel) {
        Log.i("AdManager", "loadAd " + channel);
        loaded.add(channel);
        EventBusProvider.getDefault().post(new AdLoadedEvent(channel));
    }

    public static void showAd(int channel) {
        Log.i("AdManager", "showAd " + channel);
        if (loaded.remove(channel)) {
            EventBusProvider.getDefault().post(new AdRewardedEvent(channel));
            EventBusProvider.getDefault().post(new AdClosedEvent(channel));
        }
    }

    public static boolean isAdLoadedWhenShow(int channel) {
        return isAdLoaded(channel);
    }
}
