// Stand-in for Unity's player-host interface: the activity hands out its player.
package com.unity3d.player;

public interface IUnityPlayerSupport {
    UnityPlayerForActivityOrService getUnityPlayerConnection();
}
