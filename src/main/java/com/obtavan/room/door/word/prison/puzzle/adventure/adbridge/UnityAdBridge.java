/*
 * Relays ad requests from Unity to AdManager and reports ad events back to the Unity object
 * "AdBridge". Queries answer at once on the caller's thread. Load, show and log requests are
 * posted through runSafelyOnUiThread, which drops them when no player activity exists and swallows
 * any exception they throw. Each callback passes the channel to Unity as a decimal string.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.adbridge;

import admanager.AdManager;

import android.app.Activity;
import android.util.Log;

import com.obtavan.room.door.word.prison.puzzle.adventure.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UnityAdBridge {

    public static boolean isAdLoaded(int channel) {
        return AdManager.isAdLoaded(channel);
    }

    public static boolean isLoadAdOnVideoClose(int channel) {
        return AdManager.isLoadAdOnVideoClose(channel);
    }

    /**
     * The call returns before the load starts, and the load is silently skipped when the player
     * activity is null.
     */
    public static void loadAd(final int channel) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.loadAd(channel);
            }
        });
    }

    public static void showAd(final int channel) {
        runSafelyOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdManager.showAd(channel);

            }
        });
    }

    public static boolean isAdLoadedWhenShow(final int channel) {
        return AdManager.isAdLoadedWhenShow(channel);
    }

    /**
     * The channel arrives as text, e.g. channel 3 is delivered to OnAdLoaded as "3".
     */
    public static void onAdLoaded(int channel) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdLoaded", String.valueOf(channel));
    }

    public static void onAdFailure(int channel) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdFailure", String.valueOf(channel));
    }

    public static void onAdClicked(int channel) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClicked", String.valueOf(channel));
    }

    public static void onAdClosed(int channel) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClosed", String.valueOf(channel));
    }

    public static void onAdRewarded(int channel) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdRewarded", String.valueOf(channel));
    }

    public static void logMsg(final String msg) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("unity_log", msg);
            }
        });
    }

    private static void runSafelyOnUiThread(final Runnable task) {
        Activity playerActivity = UnityPlayerActivity.sPlayerActivity;
        // With no activity the task is dropped rather than run on the calling thread, so AdManager
        // load and show calls and logging only ever run on the UI thread.
        if (playerActivity == null) {
            return;
        }
        playerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the task are printed and not rethrown, so they cannot stop the
                // UI thread, and the original caller never learns of them.
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getTransferFlowAds() {
        return "";
    }
}
