/*
 * The surround encodings an HDMI sink can announce, each with the most channels it carries.
 */
package app.core;

public final class ConfigTable {
    public final int[] encodings;
    public final int[] maxChannels;

    public ConfigTable(int[] encodings, int[] maxChannels) {
        this.encodings = encodings;
        this.maxChannels = maxChannels;
    }

    /** The channel limit of the encoding, or 0 when it is not a surround encoding. */
    public final int maxChannelsOf(int encoding) {
        for (int i = 0; i < this.encodings.length; i++) {
            if (this.encodings[i] == encoding) {
                return this.maxChannels[i];
            }
        }
        return 0;
    }
}
