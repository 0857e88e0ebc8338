/*
 * Makes the codec adapters of a player's renderers: each codec runs asynchronously with its own
 * callback thread and its own input-queueing thread; in direct mode (on SDK 36 and later) input is
 * queued straight to the codec from the renderer's thread instead.
 */
package app.core;

import android.content.Context;
import android.os.HandlerThread;

import java.io.IOException;

public final class AudioProvider implements RequestInterceptor {
    public final Context context;
    public boolean directMode;

    public AudioProvider(Context context) {
        this.context = context;
    }

    public final void enableDirectMode() {
        this.directMode = true;
    }

    @Override
    public final CodecAdapter intercept(CodecConfiguration config) throws IOException {
        MediaCodecFactory factory = new MediaCodecFactory();
        final String name = config.codecInfo.name;
        factory.threadSupplier = new Provider() {
            @Override
            public Object get() {
                return new HandlerThread("ExoPlayer:MediaCodecQueueingThread:" + name);
            }
        };
        factory.callbackThreadSupplier = new Provider() {
            @Override
            public Object get() {
                return new HandlerThread("ExoPlayer:MediaCodecAsyncAdapter:" + name);
            }
        };
        factory.asyncEnabled = this.directMode;
        return factory.intercept(config);
    }
}
