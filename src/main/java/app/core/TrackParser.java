/*
 * Turns a buffer into a DeviceInfo in one of two ways chosen by kind. Kind 0 walks a bit-packed
 * section with BitReader. For each entry it reads an 8-bit id and scans that entry's tagged
 * descriptors for two ASCII strings. When both strings appear it records an AitInfo whose path is
 * their concatenation. Other kinds decode a single TrackEntry with BufferReader.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

// Decodes a buffer into a DeviceInfo; kind 0 parses a section with table id 0x74, other kinds read a single entry
public final class TrackParser extends BrightnessPairFactory {
    public final byte kind;

    public TrackParser(byte kind) {
        super();
        this.kind = kind;
    }

    /**
     * Reads two strings and then two longs in that order, and copies every byte from the reader's
     * position up to its limit as the trailing payload.
     */
    public static TrackEntry readEntry(BufferReader reader) {
        return new TrackEntry(
            reader.readString(),
            reader.readString(),
            reader.readLong(),
            reader.readLong(),
            Arrays.copyOfRange(reader.data, reader.position, reader.limit)
        );
    }

    @Override
    public final DeviceInfo parse(MarkerBuffer buffer, ByteBuffer data) {
        switch (kind) {
            case 0:
                // Reading the first byte advances the buffer; any other first value yields null.
                if (data.get() == 0x74) {
                    final byte[] taken = data.array();
                    int limit = data.limit();

                    BitReader bitReader = new BitReader(taken, limit);
                    bitReader.skipBits(12);
                    // The loop end is the 12-bit length plus the byte position right after it,
                    // minus 4, so the section's last 4 bytes are never parsed as entries.
                    final int maxBits = (bitReader.readBits(12) + bitReader.getBitPosition() / 8 - 4) * 8;
                    // Skip 44 bits
                    bitReader.skipBits(44);
                    bitReader.skipBytes(bitReader.readBits(12));
                    // Skip 16 bits
                    bitReader.skipBits(16);

                    ArrayList list = new ArrayList<>();
                    while (bitReader.getBitPosition() < maxBits) {
                        // Skip 48 bits
                        bitReader.skipBits(48);
                        final int aitId = bitReader.readBits(8);
                        // Skip 4 bits
                        bitReader.skipBits(4);

                        int length = bitReader.readBits(12);
                        // Every end offset is multiplied by 8 before setBitPosition, so these
                        // offsets and the lengths added to them count bytes.
                        int medialength = bitReader.getBitPosition() / 8 + length;

                        String str = null;
                        String str2 = null;
                        while (bitReader.getBitPosition() < medialength * 8) {
                            int value = bitReader.readBits(8);
                            int length2 = bitReader.readBits(8);
                            int mediaLength2 = bitReader.getBitPosition() / 8 + length2;
                            // Only tags 2 and 21 are read; any other tag is jumped over by the
                            // setBitPosition below.
                            if (value != 2) {
                                if (value == 21) {
                                    byte[] aitValues2 = new byte[length2];
                                    bitReader.readBytes(aitValues2, length2);
                                    // If tag 21 appears more than once, the last one wins.
                                    str2 = new String(aitValues2, StandardCharsets.US_ASCII);
                                }
                            } else {
                                int tag = bitReader.readBits(16);
                                // Skip 8 bits
                                bitReader.skipBits(8);
                                // Only value 3 is parsed. Each pass reads one length-prefixed
                                // string into str, so the last string in the descriptor is the one
                                // kept.
                                if (tag == 3) {
                                    while (bitReader.getBitPosition() < mediaLength2 * 8) {
                                        int length3 = bitReader.readBits(8);
                                        byte[] aitValues3 = new byte[length3];
                                        bitReader.readBytes(aitValues3, length3);
                                        str = new String(aitValues3, StandardCharsets.US_ASCII);

                                        // Skip the length-prefixed extension strings
                                        int count = bitReader.readBits(8);
                                        for (int i = 0; i < count; i++) {
                                            int length4 = bitReader.readBits(8);
                                            bitReader.skipBytes(length4);
                                        }
                                    }
                                }
                            }
                            // Jumping to the recorded end keeps the reader aligned even when a
                            // descriptor was unknown or only partly read.
                            bitReader.setBitPosition(mediaLength2 * 8);
                        }
                        bitReader.setBitPosition(medialength * 8);

                        // Keep the entry only when both strings were found
                        if (str != null && str2 != null) {
                            final String outputFilePath = str.concat(str2);
                            list.add(new AitInfo(aitId, outputFilePath));
                        }
                    }

                    // A section with no complete entry gives null rather than an empty DeviceInfo.
                    DeviceInfo metadata = list.isEmpty() ? null : new DeviceInfo(list);
                    return metadata;
                } else {
                    return null;
                }
            default:
                // Other kinds always return a non-null DeviceInfo wrapping one TrackEntry.
                MetadataProvider provider = readEntry(new BufferReader(data.array(), data.limit()));
                return new DeviceInfo(provider);
        }
    }
}
