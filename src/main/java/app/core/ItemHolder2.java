/*
 * The network-type listener of a bandwidth tracker: holds the tracker that follows the network.
 */
package app.core;

public final class ItemHolder2 {
    public final BandwidthTracker target;

    public ItemHolder2(BandwidthTracker target) {
        this.target = target;
    }
}
