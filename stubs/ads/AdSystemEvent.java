// Stand-in for the ad SDK's system event: the app subscribes to it (the stand-in posts none).
package ads;

public class AdSystemEvent {
}
