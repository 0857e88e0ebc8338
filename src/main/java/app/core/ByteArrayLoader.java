/*
 * Reads a whole DataRequest into memory, growing dataBuffer in 16384-byte steps. When not
 * cancelled, it stores an exact-length copy in result. cancel sets a volatile flag that the read
 * loop checks before each read, and the data source is closed in every case.
 */
package app.core;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class ByteArrayLoader extends DataLoadable {
    public volatile boolean cancelled;
    public byte[] dataBuffer;
    public byte[] result;

    public ByteArrayLoader(DataSource dataSource, DataRequest dataRequest, int i, Format format, int i2, Object obj, long j, long j2, String str) {
        super(dataSource, dataRequest, i, format, i2, obj, j, j2, str);
        this.dataBuffer = new byte[0];
    }

    @Override
    public final void load() throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
        try {
            this.dataSource.open(this.dataRequest);
            int length = 0;
            int length2 = 0;
            while (length != -1) {
                if (this.cancelled) {
                    break;
                }
                byte[] bArr = this.dataBuffer;
                // Keeps 16384 bytes free past the current length before each read. For example, a
                // 16384-byte buffer holding 100 bytes grows to 32768.
                if (bArr.length < length2 + 16384) {
                    bArr = Arrays.copyOf(bArr, bArr.length + 16384);
                    this.dataBuffer = bArr;
                }
                // read returns -1 at end of input, which ends the loop. Any other count advances
                // length2.
                length = this.dataSource.read(bArr, length2, 16384);
                if (length != -1) {
                    length2 += length;
                }
            }
            if (!this.cancelled) {
                // A cancelled load leaves result as it was.
                this.result = Arrays.copyOf(this.dataBuffer, length2);
            }
        } finally {
            // Runs after normal completion, after cancellation and after any exception.
            this.dataSource.close();
        }
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
    }
}
