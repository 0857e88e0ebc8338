// Reads the complete sections (PSI tables, SCTE-35, ...) that a SectionAssembler collects from an MPEG-TS stream.
package app.core;

public interface StateListener2 {
    void init(TimestampAdjuster timestampAdjuster, VideoSource output, IdGenerator idGenerator);

    /** One section, from its position up to its limit (without the CRC). */
    void consume(BufferReader sectionData);
}
