/*
 * Creates the worker threads of one owner, chosen by the kind byte: 3 glass blur, 4 companion server,
 * 6 sound effects, 8 video background loading, 9 video background decoding. The threads are daemons
 * so that idle pools never keep the process alive.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final byte kind;
    public final AtomicInteger counter = new AtomicInteger(1);

    public NamedThreadFactory2(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name;
        switch (this.kind) {
            case 3:
                name = "GlassBlur";
                break;
            case 4:
                name = "CompanionServer";
                break;
            case 6:
                name = "SoundManager";
                break;
            case 8:
                name = "VideoBgLoad";
                break;
            case 9:
                name = "VideoBgDecode";
                break;
            default:
                name = "Worker";
                break;
        }
        Thread thread = new Thread(runnable, name + "-" + this.counter.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
