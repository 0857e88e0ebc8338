/*
 * Parses one binary section from a ByteBuffer into a DeviceInfo that holds at most one command. A
 * TimestampAdjuster timestamp adjuster is kept across calls and replaced when the MarkerBuffer's size stops
 * equalling the adjuster's b value. A fixed header is read with BitReader and the body with
 * BufferReader, both over the same bytes. The 8-bit command type chooses the body: 0 and 4 give a
 * SettingsHolder, 5 and 6 a TimestampMetadata passed through the adjuster, 255 a TimestampMetadata
 * with the header timestamp, and any other type an empty DeviceInfo. Both readers are reused
 * fields, so one instance must not parse two sections at once.
 */
package app.core;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class PacketHeaderParser extends BrightnessPairFactory {
    /**
     * Null until the first parse; after that it is replaced only when the offset check in parse
     * fails.
     */
    public TimestampAdjuster timestampAdjuster;
    public final BufferReader byteReader = new BufferReader();
    public final BitReader bitReader = new BitReader();

    @Override
    public final DeviceInfo parse(MarkerBuffer markerBuffer, ByteBuffer data) {
        SpliceCommand command;
        BufferReader byteReader = this.byteReader;
        BitReader bitReader = this.bitReader;
        TimestampAdjuster timestampAdjuster = this.timestampAdjuster;
        // A new adjuster is created whenever the buffer's offset no longer matches
        if (timestampAdjuster != null) {
            long bufferOffset = markerBuffer.size;
            long adjusterOffset;
            // The offset is read while holding the adjuster's own monitor.
            synchronized (timestampAdjuster) {
                adjusterOffset = timestampAdjuster.offset;
            }
            if (bufferOffset != adjusterOffset) {
                long baseTimestamp = markerBuffer.timeUs;
                // The new adjuster is built from baseTimestamp and then given baseTimestamp minus
                // size through adjustSampleTimestamp; for example, base 9000 and size 1000 pass 8000.
                TimestampAdjuster newAdjuster = new TimestampAdjuster(baseTimestamp);
                this.timestampAdjuster = newAdjuster;
                newAdjuster.adjustSampleTimestamp(markerBuffer.timeUs - markerBuffer.size);
            }
        } else {
            long baseTimestamp = markerBuffer.timeUs;
            TimestampAdjuster newAdjuster = new TimestampAdjuster(baseTimestamp);
            this.timestampAdjuster = newAdjuster;
            newAdjuster.adjustSampleTimestamp(markerBuffer.timeUs - markerBuffer.size);
        }
        // array() exposes the whole backing array and both readers are reset to limit, so the
        // buffer must be array-backed with its content starting at index 0. Position and
        // arrayOffset are not consulted.
        byte[] bytes = data.array();
        int limit = data.limit();
        byteReader.reset(bytes, limit);
        bitReader.reset(bytes, limit);
        bitReader.skipBits(39);
        // 33-bit value: one high bit followed by 32 low bits
        long sectionTimestamp = (((long) bitReader.readBits(1)) << 32) | (bitReader.readBits(32) & 0xFFFFFFFFL);
        bitReader.skipBits(20);
        // sectionLength is 12 bits wide (0 to 4095) and only type 255 uses it.
        int sectionLength = bitReader.readBits(12);
        int commandType = bitReader.readBits(8);
        // This moves the body reader independently of bitReader; everything below reads from
        // byteReader only.
        byteReader.skipBytes(14);
        switch (commandType) {
            case 0:
                command = new SettingsHolder();
                break;
            case 4:
                command = parseTransportStreamEventInformationSection(byteReader);
                break;
            case 5: {
                TimestampAdjuster adjuster = this.timestampAdjuster;
                // A leading value is read and discarded, then bit 7 of the next byte decides
                // whether the detail fields follow.
                byteReader.readLong();
                boolean skipDetails = (byteReader.readUnsignedByte() & 128) != 0;
                List entries = Collections.EMPTY_LIST;
                long eventTime = -9223372036854775807L;
                // With that bit set, entries stay Collections.EMPTY_LIST and eventTime keeps
                // -9223372036854775807, which is still passed to adjuster.adjustTsTimestamp.
                if (!skipDetails) {
                    int flags = byteReader.readUnsignedByte();
                    // Mask 64 reads one timestamp here instead of per-component times, 32 adds two
                    // extra reads, and 16 suppresses every timestamp read. For example, flags 0x40
                    // read one timestamp and 0x50 read none.
                    boolean singleTime = (flags & 64) != 0;
                    boolean hasExtraFields = (flags & 32) != 0;
                    boolean noTime = (flags & 16) != 0;
                    long timestampOf = singleTime && !noTime ? TimestampMetadata.timestampOf(sectionTimestamp, byteReader) : -9223372036854775807L;
                    if (!singleTime) {
                        // Per-component path: adjuster.adjustTsTimestamp is still called for each component time,
                        // each component's adjusted time is kept, and eventTime remains
                        // -9223372036854775807.
                        int count = byteReader.readUnsignedByte();
                        ArrayList components = new ArrayList(count);
                        for (int index = 0; index < count; index++) {
                            byteReader.readUnsignedByte();
                            long componentTime = adjuster.adjustTsTimestamp(!noTime ? TimestampMetadata.timestampOf(sectionTimestamp, byteReader) : -9223372036854775807L);
                            components.add(componentTime);
                        }
                        entries = components;
                    }
                    if (hasExtraFields) {
                        byteReader.readUnsignedByte();
                        byteReader.readLong();
                    }
                    // The short and the two single-byte reads consume the event's trailing fields
                    // so that the reader ends past them.
                    byteReader.readUnsignedShort();
                    byteReader.readUnsignedByte();
                    byteReader.readUnsignedByte();
                    eventTime = timestampOf;
                }
                // The command stores both the raw eventTime and the value adjuster.b returns for
                // it.
                command = new TimestampMetadata(eventTime, adjuster.adjustTsTimestamp(eventTime), entries);
                break;
            }
            case 6: {
                TimestampAdjuster adjuster = this.timestampAdjuster;
                // Type 6 reads one timestamp straight from sectionTimestamp and the byte reader,
                // with no flag byte.
                long timestampOf = TimestampMetadata.timestampOf(sectionTimestamp, byteReader);
                command = new TimestampMetadata(timestampOf, adjuster.adjustTsTimestamp(timestampOf), (byte) 2);
                break;
            }
            case 255: {
                // Type 255 consumes sectionLength - 4 bytes after the value. A sectionLength below
                // 4 gives a negative size and throws NegativeArraySizeException. The header
                // sectionTimestamp is stored without adjustment.
                long value = byteReader.readLong();
                byteReader.readBytes(new byte[sectionLength - 4], 0, sectionLength - 4);
                command = new TimestampMetadata(value, sectionTimestamp, (byte) 0);
                break;
            }
            default:
                command = null;
                break;
        }
        // Only the default branch leaves command null, so an unknown type returns an empty
        // DeviceInfo instead of throwing.
        if (command == null) {
            return new DeviceInfo(new MetadataProvider[0]);
        }
        MetadataProvider[] entries = {command};
        return new DeviceInfo(entries);
    }

    /**
     * Reads count events using type 5's flag layout, except that times are read with readLong and
     * mask 16 is ignored. Each event adds the list of its component times. The return value is a fresh
     * SettingsHolder, so the effect seen by parse is the reader advanced past all events.
     */
    private SpliceCommand parseTransportStreamEventInformationSection(BufferReader byteReader) {
        int count = byteReader.readUnsignedByte();
        ArrayList events = new ArrayList(count);
        for (int index = 0; index < count; index++) {
            byteReader.readLong();
            boolean skipDetails = (byteReader.readUnsignedByte() & 128) != 0;
            ArrayList components = new ArrayList();
            if (!skipDetails) {
                int flags = byteReader.readUnsignedByte();
                boolean singleTime = (flags & 64) != 0;
                boolean hasExtraFields = (flags & 32) != 0;
                if (singleTime) {
                    byteReader.readLong();
                }
                if (!singleTime) {
                    int componentCount = byteReader.readUnsignedByte();
                    components = new ArrayList(componentCount);
                    for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {
                        byteReader.readUnsignedByte();
                        components.add(byteReader.readLong());
                    }
                }
                if (hasExtraFields) {
                    byteReader.readUnsignedByte();
                    byteReader.readLong();
                }
                byteReader.readUnsignedShort();
                byteReader.readUnsignedByte();
                byteReader.readUnsignedByte();
            }
            events.add(Collections.unmodifiableList(components));
        }
        SpliceCommand command = new SettingsHolder();
        Collections.unmodifiableList(events);
        return command;
    }
}
