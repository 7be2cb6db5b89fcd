/*
 * Stand-in of the host platform: the availability policy of a distributed cache region.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    /** The in-memory regions have one availability, so the policy changes nothing. */
    public DistributeCacheHAPolicy(boolean highAvailable, boolean sessionless) {
    }
}
