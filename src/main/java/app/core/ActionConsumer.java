/*
 * Depending on kind, either rewrites a StatsContainer's seeker format with the Scale's width and
 * height, or passes the Scale to a PlayerListener.
 */
package app.core;

public final class ActionConsumer implements Callback {
    public final byte kind;
    public final Scale scale;

    public ActionConsumer(Request request, Scale scale) {
        this.kind = (byte) 0;
        this.scale = scale;
    }

    public ActionConsumer(Scale scale) {
        this.kind = (byte) 1;
        this.scale = scale;
    }

    @Override
    public final void onResult(Object obj) {
        byte b = this.kind;
        Scale scale = this.scale;
        switch (b) {
            case 0:
                StatsContainer statsContainer = (StatsContainer) obj;
                TsSeeker tsSeeker = statsContainer.pendingVideo;
                if (tsSeeker != null) {
                    Format format = (Format) tsSeeker.lookup;
                    // Fill in the size only when it is still unset.
                    if (format.width == -1) {
                        // The format is rebuilt through its WeatherConfig, with columns and rows
                        // taken from the scale. A new TsSeeker then replaces the old one, keeping
                        // its tag and cursor.
                        WeatherConfig config = format.toBuilder();
                        config.width = scale.width;
                        config.height = scale.height;
                        Format format2 = new Format(config);
                        statsContainer.pendingVideo = new TsSeeker(format2, tsSeeker.cursor, (String) tsSeeker.source);
                    }
                }
                int width = scale.width;
                return;
            // Kind 1 passes the scale straight to onCuesChanged.
            default:
                ((PlayerListener) obj).onCuesChanged(scale);
                return;
        }
    }
}
