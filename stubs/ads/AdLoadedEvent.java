// Stand-in for the ad SDK's "loaded" event: the ad channel it concerns.
package ads;

public class AdLoadedEvent {
    public int adInfo;

    public AdLoadedEvent(int adInfo) {
        this.adInfo = adInfo;
    }
}
