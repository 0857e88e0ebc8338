// Base of the readers of an FLV file's tag payloads: each writes to its track's output.
package app.core;

public abstract class TagPayloadReader {
    public final TrackOutput output;

    public TagPayloadReader(TrackOutput output) {
        this.output = output;
    }
}
