// A group of tracks of one type that carry the same content (one video at several bitrates, say):
// the formats a track selection picks from, by index.
package app.core;

public final class Options {
    public final String id;
    /** The track type of every format in the group. */
    public final int type;
    public final Format[] formats;
    public final int length;

    public Options(String id, int type, Format... formats) {
        StringUtils2.checkArgument(formats.length > 0);
        this.id = id;
        this.type = type;
        this.formats = formats;
        this.length = formats.length;
    }
}
