// Stand-in for the ad SDK's "closed" event: the ad channel it concerns.
package ads;

public class AdClosedEvent {
    public int adInfo;

    public AdClosedEvent(int adInfo) {
        this.adInfo = adInfo;
    }
}
