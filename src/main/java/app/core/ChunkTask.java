/*
 * Hands a state value to the other thread of its holder: kind 0 sets the background thread's
 * copy; kind 1 brings a value computed in the background back, where the holder counts the
 * updates still on their way and takes the value once the last one arrives.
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
        switch (this.kind) {
            case 0:
                // The background thread's copy of the state.
                holder.chunks = this.value;
                return;
            default:
                holder.maxChunks--;
                if (holder.maxChunks == 0) {
                    holder.setTarget(this.value);
                }
        }
    }
}
