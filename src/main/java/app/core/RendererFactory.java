/*
 * Builds the player's renderers: a single video renderer configured by PlayerBuilder with the
 * stored context and providers, the given handler and the video listener. Every call builds a new
 * renderer with the same fixed settings.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

public final class RendererFactory implements RendererFactory2 {

    public final Context context;
    public final AudioProvider audioProvider;
    public final ExtractorFactory drmProvider;

    public RendererFactory(Context context, AudioProvider audioProvider, ExtractorFactory drmProvider) {
        this.context = context;
        this.audioProvider = audioProvider;
        this.drmProvider = drmProvider;
    }

    @Override
    public final Renderer[] buildRenderers(Handler handler, Controller videoListener,
                                           Controller audioListener, Controller textOutputListener,
                                           Controller metadataOutputListener) {
        PlayerBuilder builder = new PlayerBuilder(context);
        builder.meter = audioProvider;
        builder.attributes = drmProvider;
        builder.retryLimit = 5000;
        builder.enabled = true;
        builder.handler = handler;
        builder.listener = videoListener;
        builder.priority = 50;
        Renderer videoRenderer = builder.build();
        // The array has exactly one element, so the video renderer is the only one the player
        // receives from here.
        return new Renderer[]{videoRenderer};
    }
}
