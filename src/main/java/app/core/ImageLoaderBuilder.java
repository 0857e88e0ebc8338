/*
 * Builds a Player: its renderers come from the renderers factory (or its supplier), its media
 * sources from the media source factory (or its supplier); the track selector, load control,
 * audio attributes and priority are the playback side's settings. Usable once; the player runs on
 * the looper of the building thread (the main looper when it has none).
 */
package app.core;

import android.content.Context;
import android.os.Looper;

public final class ImageLoaderBuilder {
    public final Context context;
    public final Provider renderersFactorySupplier;
    public final Provider mediaSourceFactorySupplier;
    public DefaultTrackSelector trackSelector;
    public PoolHolder loadControl;
    public MediaSourceFactory2 mediaSourceFactory;
    public AudioAttributesHolder audioAttributes;
    public int priority;
    public boolean built;

    public ImageLoaderBuilder(Context context, final RendererFactory2 renderersFactory) {
        this(context, new Provider() {
            @Override
            public Object get() {
                return renderersFactory;
            }
        }, new ServiceFactory(context, (byte) 1));
    }

    public ImageLoaderBuilder(Context context, Provider renderersFactorySupplier, Provider mediaSourceFactorySupplier) {
        this.context = context.getApplicationContext();
        this.renderersFactorySupplier = renderersFactorySupplier;
        this.mediaSourceFactorySupplier = mediaSourceFactorySupplier;
    }

    public final void setTrackSelector(DefaultTrackSelector trackSelector) {
        StringUtils2.checkState(!this.built);
        this.trackSelector = trackSelector;
    }

    public final void setLoadControl(PoolHolder loadControl) {
        StringUtils2.checkState(!this.built);
        this.loadControl = loadControl;
    }

    public final void setMediaSourceFactory(MediaSourceFactory2 mediaSourceFactory) {
        StringUtils2.checkState(!this.built);
        this.mediaSourceFactory = mediaSourceFactory;
    }

    /** The default audio attributes, without handling audio focus. */
    public final void applyAudioAttributes() {
        StringUtils2.checkState(!this.built);
        this.audioAttributes = AudioAttributesHolder.DEFAULT;
    }

    /** Keeps the player's default options (no wake lock, no pause on becoming noisy); the builder must be unused. */
    public final void applyDefaultOptions() {
        StringUtils2.checkState(!this.built);
    }

    /** Keeps the default playback options (no silence skipping, no pause between items); the builder must be unused. */
    public final void applyPlaybackOptions() {
        StringUtils2.checkState(!this.built);
    }

    public final void setPriority(int priority) {
        StringUtils2.checkState(!this.built);
        this.priority = priority;
    }

    public final Player build() {
        StringUtils2.checkState(!this.built);
        this.built = true;
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        MediaSourceFactory2 mediaSourceFactory = this.mediaSourceFactory;
        if (mediaSourceFactory == null) {
            mediaSourceFactory = (MediaSourceFactory2) this.mediaSourceFactorySupplier.get();
        }
        Player player = new Player(this.context, looper, Clock.DEFAULT, (RendererFactory2) this.renderersFactorySupplier.get(), mediaSourceFactory);
        player.internalPlayer.loadControl = this.loadControl;
        return player;
    }
}
