/*
 * Decodes AMF0 values from a BufferReader, advancing its position as it goes. readValue dispatches
 * on a one-byte type code to readers for numbers, booleans, strings, dates and three container
 * forms. The containers call readValue again for every member, so nested values are read
 * recursively.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Reads AMF0-encoded values.
 */
public final class Amf0Decoder extends TagPayloadReader {

    private static final int AMF_TYPE_NUMBER = 0;
    private static final int AMF_TYPE_BOOLEAN = 1;
    private static final int AMF_TYPE_STRING = 2;
    private static final int AMF_TYPE_OBJECT = 3;
    private static final int AMF_TYPE_ECMA_ARRAY = 8;
    private static final int AMF_TYPE_END_MARKER = 9;
    private static final int AMF_TYPE_STRICT_ARRAY = 10;
    private static final int AMF_TYPE_DATE = 11;

    public long duration;
    public long[] timestamps;
    public long[] offsets;

    public Amf0Decoder(TrackOutput trackOutput) {
        super(trackOutput);
        this.duration = -9223372036854775807L;
    }

    /**
     * Reads an FLV script tag: for "onMetaData", keeps the duration (in microseconds, unset when
     * absent) and the key frame index (times in microseconds, file positions) when it has one.
     * Returns whether it was the metadata.
     */
    public boolean parse(BufferReader data) {
        if (data.readUnsignedByte() != AMF_TYPE_STRING || !"onMetaData".equals(readAmfString(data)) || data.bytesLeft() == 0) {
            return false;
        }
        int type = data.readUnsignedByte();
        if (type != AMF_TYPE_ECMA_ARRAY && type != AMF_TYPE_OBJECT) {
            return false;
        }
        HashMap metadata = (HashMap) readValue(type, data);
        Object durationSeconds = metadata.get("duration");
        if (durationSeconds instanceof Double && (Double) durationSeconds > 0.0) {
            this.duration = (long) ((Double) durationSeconds * 1000000.0);
        }
        Object keyframes = metadata.get("keyframes");
        if (keyframes instanceof HashMap) {
            Object times = ((HashMap) keyframes).get("times");
            Object positions = ((HashMap) keyframes).get("filepositions");
            if (times instanceof ArrayList && positions instanceof ArrayList && ((ArrayList) times).size() == ((ArrayList) positions).size()) {
                int count = ((ArrayList) times).size();
                this.timestamps = new long[count];
                this.offsets = new long[count];
                for (int i = 0; i < count; i++) {
                    this.timestamps[i] = (long) (((Double) ((ArrayList) times).get(i)) * 1000000.0);
                    this.offsets[i] = ((Double) ((ArrayList) positions).get(i)).longValue();
                }
            }
        }
        return true;
    }

    /**
     * A string is an unsigned 16-bit byte length followed by that many bytes, decoded with the
     * platform default charset; the reader is advanced past them.
     */
    public static String readAmfString(BufferReader data) {
        int size = data.readUnsignedShort();
        int startPosition = data.position;
        data.skipBytes(size);
        return new String(data.data, startPosition, size);
    }

    public static Serializable readValue(int type, BufferReader data) {
        switch (type) {
            case AMF_TYPE_NUMBER:
                return readNumber(data);
            case AMF_TYPE_BOOLEAN:
                return readBoolean(data);
            case AMF_TYPE_STRING:
                return readAmfString(data);
            case AMF_TYPE_OBJECT:
                return readObject(data);
            case AMF_TYPE_ECMA_ARRAY:
                return readEcmaArray(data);
            case AMF_TYPE_DATE:
                return readDate(data);
            case AMF_TYPE_STRICT_ARRAY:
                return readStrictArray(data);
            // An unknown type yields null and reads no payload, and the containers drop null
            // values.
            default:
                return null;
        }
    }

    private static Double readNumber(BufferReader data) {
        // The 64 bits are reinterpreted as an IEEE double.
        return Double.longBitsToDouble(data.readLong());
    }

    private static Boolean readBoolean(BufferReader data) {
        // Only the byte value 1 counts as true.
        return data.readUnsignedByte() == 1;
    }

    private static HashMap<String, Serializable> readObject(BufferReader data) {
        HashMap<String, Serializable> result = new HashMap<>();

        while (true) {
            // Members are read as key, type, value until the end marker; the key read just before
            // the marker is discarded.
            String key = readAmfString(data);
            int type = data.readUnsignedByte();
            if (type == AMF_TYPE_END_MARKER) {
                break;
            }
            Serializable value = readValue(type, data);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    public static HashMap<String, Serializable> readEcmaArray(BufferReader data) {
        // The count comes first and the loop reads exactly that many members; no end marker is
        // consumed here.
        int count = data.readUnsignedIntToInt();
        HashMap<String, Serializable> result = new HashMap<>();
        for (int i = 0; i < count; i++) {
            String key = readAmfString(data);
            int type = data.readUnsignedByte();
            Serializable value = readValue(type, data);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    private static ArrayList<Serializable> readStrictArray(BufferReader data) {
        // Strict arrays hold count values without keys.
        int count = data.readUnsignedIntToInt();
        ArrayList<Serializable> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int type = data.readUnsignedByte();
            Serializable value = readValue(type, data);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    private static Date readDate(BufferReader data) {
        // The date is a double in milliseconds, truncated to long, and the two bytes after it are
        // skipped.
        Date date = new Date((long) Double.longBitsToDouble(data.readLong()));
        data.skipBytes(2);
        return date;
    }
}
