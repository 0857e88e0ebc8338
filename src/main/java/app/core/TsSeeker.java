/*
 * Combines a key/value builder, a cached-index lookup and a timestamp-based seek over peeked
 * packet data in one class. Its three fields change type depending on use. put and putAll fill an
 * interleaved array that build turns into an ImmutableHashMap. findValue walks a SparseArray starting
 * from the index it last returned. seekPosition scans packets for the position nearest a target
 * time. An instance fits only the methods that match the types its fields hold, so the constructor
 * used and the methods called must agree.
 */
package app.core;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public final class TsSeeker implements PositionSeeker {
    /**
     * Fixed packet length; each scan step moves this many bytes forward from a sync byte.
     */
    private static final int TS_PACKET_SIZE = 188;
    /**
     * Holds an interleaved key/value Object array for put and build, a SparseArray for findValue,
     * a TimestampAdjuster for seekPosition, or the Format given to the three-argument constructor.
     */
    public Object lookup;
    /**
     * Entry count for put and build, cached index for findValue, and the value passed to
     * readTimestamp in seekPosition.
     */
    public int cursor;
    /**
     * BufferReader for seekPosition and writePadding, or a DuplicateEntry (null when none) for
     * build.
     */
    public Object source;

    public TsSeeker(int capacity) {
        // Two slots per entry: key at 2n, value at 2n + 1.
        lookup = new Object[capacity * 2];
        cursor = 0;
    }

    @Override
    public final void writePadding() {
        BufferReader reader = (BufferReader) source;
        // Drops whatever the reader held by pointing it at a zero-length array.
        reader.reset(Util.EMPTY_BYTE_ARRAY, Util.EMPTY_BYTE_ARRAY.length);
    }

    public TsSeeker(Format lookup, int cursor, String source) {
        this.lookup = lookup;
        this.cursor = cursor;
        this.source = source;
    }

    public TsSeeker() {}

    /**
     * With check set, a DuplicateEntry held in source is thrown before the map is made and again
     * after it; the map itself rejects a repeated key.
     */
    public final ImmutableHashMap build(boolean check) {
        if (check) {
            DuplicateEntry readerException = (DuplicateEntry) this.source;
            if (readerException != null) {
                throw readerException.toException();
            }
        }
        ImmutableHashMap lookupObj = new ImmutableHashMap(Arrays.copyOf((Object[]) this.lookup, 2 * this.cursor));
        if (check) {
            DuplicateEntry readerException2 = (DuplicateEntry) this.source;
            if (readerException2 != null) {
                throw readerException2.toException();
            }
        }
        return lookupObj;
    }

    /**
     * Moves cursor back while the key is below the key at cursor, then forward while the next key
     * is still at or below it. This leaves cursor on the last key not above the target, or on
     * index 0. Example: keys 0, 10, 20, cursor 2 and key 15 give one step back to index 1, no step
     * forward, and the value stored for 10.
     */
    public final Object findValue(int key) {
        SparseArray lookupObj = (SparseArray) this.lookup;
        // -1 means no cached index, so the walk starts from the first entry.
        if (this.cursor == -1) this.cursor = 0;
        while (this.cursor > 0 && key < lookupObj.keyAt(this.cursor)) {
            this.cursor--;
        }
        while (this.cursor < lookupObj.size() - 1 && key >= lookupObj.keyAt(this.cursor + 1)) {
            this.cursor++;
        }
        return lookupObj.valueAt(this.cursor);
    }

    public final void put(Object key, Object value) {
        // Makes room for one more pair and grows through expandedCapacity only when needed; for
        // example, cursor 3 needs a length of 8.
        int desiredLength = 2 * (this.cursor + 1);
        Object[] objArray = (Object[]) this.lookup;
        if (desiredLength > objArray.length) {
            this.lookup = Arrays.copyOf(objArray, CollectionSizes.expandedCapacity(objArray.length, desiredLength));
        }
        // Null keys or values are rejected before anything is written, so a failed check leaves
        // cursor unchanged.
        BrightnessPairFactory.checkEntryNotNull(key, value);
        Object[] objArray2 = (Object[]) this.lookup;
        int cursor = this.cursor;
        int i = 2 * cursor;
        objArray2[i] = key;
        objArray2[i + 1] = value;
        this.cursor = cursor + 1;
    }

    public final void putAll(Set set) {
        if (set != null) {
            // Grows the array once for all entries instead of once per put; a null set skips this
            // sizing.
            int size = this.cursor + set.size();
            int desiredLength = 2 * size;
            Object[] objArray = (Object[]) this.lookup;
            if (desiredLength > objArray.length) {
                this.lookup = Arrays.copyOf(objArray, CollectionSizes.expandedCapacity(objArray.length, desiredLength));
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) set) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final SeekResult seekPosition(StreamInput input, long targetMs) {
        // Peeks at most 112800 bytes from the read position without consuming them, limited by the
        // bytes left in the input.
        long initialPosition = input.getPosition();
        long maxToRead = Math.min(112800L, input.getLength() - initialPosition);
        int avail = (int) maxToRead;
        BufferReader reader = (BufferReader) this.source;
        reader.reset(avail);
        input.peekFully(reader.data, 0, avail);
        int end = reader.limit;
        long lastPacketEnd = -1;
        long bestPos = -1;
        // -9223372036854775807 is the no-timestamp marker: a readTimestamp result equal to it is
        // skipped, and bestPts keeps it until a timestamp is found.
        long bestPts = -9223372036854775807L;
        while (reader.bytesLeft() >= TS_PACKET_SIZE) {
            byte[] data = reader.data;
            int start = reader.position;
            // 71 (0x47) is the sync byte that starts each packet
            while (start < end && data[start] != 71) {
                start++;
            }
            int nextStart = start + TS_PACKET_SIZE;
            // A sync byte too close to the end for a whole packet ends the scan.
            if (nextStart > end) break;
            long pts = AppInitializer.readTimestamp(reader, start, this.cursor);
            if (pts != -9223372036854775807L) {
                long candidate = ((TimestampAdjuster) this.lookup).adjustTsTimestamp(pts);
                // Once past the target, two cases apply. If this is the first timestamp seen, the
                // whole window lies after the target, and -1 reports that together with this
                // timestamp. Otherwise the start of the last packet at or before the target is
                // returned.
                if (candidate > targetMs) {
                    if (bestPts == -9223372036854775807L) return new SeekResult(-1, candidate, initialPosition);
                    return new SeekResult(0, -9223372036854775807L, initialPosition + bestPos);
                }
                bestPts = candidate;
                // A timestamp within 100000 of the target is close enough. For target 500000, a
                // packet at 450000 gives 550000 > 500000, so its start is returned; a packet at
                // 300000 gives 400000, and scanning continues.
                if (100000 + bestPts > targetMs) {
                    return new SeekResult(0, -9223372036854775807L, initialPosition + start);
                }
                bestPos = start;
            }
            // Jumps to the next expected packet start whether or not this packet had a timestamp.
            reader.setPosition(nextStart);
            lastPacketEnd = nextStart;
        }
        // When every timestamp is below the target, returns -2 with the last timestamp and the end
        // of the scanned data; with no timestamp at all, returns NO_RESULT.
        return bestPts != -9223372036854775807L ? new SeekResult(-2, bestPts, initialPosition + lastPacketEnd) : SeekResult.NO_RESULT;
    }
}
