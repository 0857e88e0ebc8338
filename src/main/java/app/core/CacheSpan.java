// What a load control keeps for one player: how many allocations its sample queues hold.
package app.core;

public final class CacheSpan {
    public int referenceCount;
}
