// Stand-in for the ad SDK's "rewarded" event: the ad channel it concerns.
package ads;

public class AdRewardedEvent {
    public int adInfo;

    public AdRewardedEvent(int adInfo) {
        this.adInfo = adInfo;
    }
}
