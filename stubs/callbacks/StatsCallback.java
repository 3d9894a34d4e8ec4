// Stand-in for the stats SDK's callback interface: the app passes one and overrides nothing in it.
package callbacks;

public interface StatsCallback {
}
