/*
 * Collects settings for a PlayerEngine, starting from the default ExtractorFactory and an
 * AudioProvider for the context, then hands itself to the engine constructor.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

/** Builds a {@link PlayerEngine}; usable once. */
public final class PlayerBuilder {
  public Controller listener;
  public Handler handler;
  public boolean built;

  public ExtractorFactory attributes;
  public byte priority;
  public short retryLimit;
  public boolean enabled;
  public final Context context;
  public RequestInterceptor meter;

  public PlayerBuilder(Context context) {
    this.context = context;

    attributes = ExtractorFactory.INSTANCE;
    meter = new AudioProvider(context);
  }

  public final PlayerEngine build() {
    // A second build call fails this state check.
    StringUtils2.checkState(!built);
    Handler handler = this.handler;
    // The handler and the listener are set together or not at all.
    StringUtils2.checkState((handler != null && listener != null) || (handler == null && listener == null));
    // Marked built only after both checks pass, so a failed build can be retried once the handler
    // and listener are corrected.
    built = true;

    return new PlayerEngine(/* builder= */ this);
  }
}
