/*
 * Hands a state value computed in the background back to its holder's thread (kind 1): the
 * holder counts the updates still on their way and takes the value once the last one arrives.
 */
package app.core;

public final class ChunkTask implements Runnable {
    public final byte kind;
    public final Object target;
    public final Object value;

    public ChunkTask(Object target, Object value, byte kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        ChunkScheduler holder = (ChunkScheduler) this.target;
        holder.maxChunks--;
        if (holder.maxChunks == 0) {
            holder.setTarget(this.value);
        }
    }
}
