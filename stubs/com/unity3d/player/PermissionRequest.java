// Stand-in for Unity's permission request: a plain value handed from the activity back to the player.
package com.unity3d.player;

public class PermissionRequest {
}
