/*
 * Stand-in of the host platform: the availability policy of a distributed cache region.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    private final boolean highAvailable;
    private final boolean sessionless;

    public DistributeCacheHAPolicy(boolean highAvailable, boolean sessionless) {
        this.highAvailable = highAvailable;
        this.sessionless = sessionless;
    }

    public boolean isHighAvailable() {
        return highAvailable;
    }

    public boolean isSessionless() {
        return sessionless;
    }
}
