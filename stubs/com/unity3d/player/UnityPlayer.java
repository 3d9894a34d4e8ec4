// Stand-in for the Unity engine's player: holds the current activity and logs each message sent to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i("Unity", "UnitySendMessage(" + object + ", " + method + ", " + arg + ")");
    }
}
