// Stand-in for Unity's permission-request interface: the activity passes requests back to the player.
package com.unity3d.player;

public interface IUnityPermissionRequestSupport {
    void requestPermissions(PermissionRequest request);
}
