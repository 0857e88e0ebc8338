// Reads the payload of the MPEG-TS packets of one PID.
package app.core;

public interface PayloadReader {
    void init(TimestampAdjuster timestampAdjuster, VideoSource output, IdGenerator idGenerator);

    /** The packets that follow don't continue the data before: start again at the next unit. */
    void markDiscontinuity();

    /** One packet's payload; bit 0 of flags marks the start of a unit. */
    void consume(int flags, BufferReader data) throws ParserException;
}
