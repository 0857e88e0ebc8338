// Writes and reads a cache entry's metadata (HeaderMap) in the cache index: the entry count, then each name (UTF) with its value's length and bytes.
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class MetadataCodec {
    /** Values longer than this can only come from a damaged index. */
    private static final int MAX_VALUE_LENGTH = 10 * 1024 * 1024;

    private MetadataCodec() {
    }

    public static void writeMetadata(HeaderMap metadata, DataOutputStream output) throws IOException {
        output.writeInt(metadata.entries.size());
        for (Object item : metadata.entries.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            byte[] value = (byte[]) entry.getValue();
            output.writeUTF((String) entry.getKey());
            output.writeInt(value.length);
            output.write(value);
        }
    }

    public static HeaderMap readMetadata(DataInputStream input) throws IOException {
        int count = input.readInt();
        HashMap entries = new HashMap();
        for (int i = 0; i < count; i++) {
            String name = input.readUTF();
            int length = input.readInt();
            if (length < 0 || length > MAX_VALUE_LENGTH) {
                throw new IOException("Invalid value size: " + length);
            }
            byte[] value = new byte[length];
            input.readFully(value);
            entries.put(name, value);
        }
        return new HeaderMap(entries);
    }
}
