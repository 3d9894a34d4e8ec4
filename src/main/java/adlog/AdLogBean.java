/*
 * Mutable holder for one ad log entry; slotIndex stays -1 until assigned.
 */
package adlog;

/** One ad log entry. */
public class AdLogBean {
    public String placement;
    public int group;
    public int number;
    public int adType;
    public String callToAction;
    public String cacheUsage;
    public int slotIndex = -1;
}
