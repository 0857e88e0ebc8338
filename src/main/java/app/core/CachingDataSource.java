/*
 * Wraps an upstream DataSource so every byte read is also written to a CacheSink. open opens
 * upstream, narrows an unbounded request to the length upstream reports and prepares the sink.
 * read forwards to upstream, copies the bytes into the sink's current fragment, starts a new
 * fragment when the limit is reached and counts down bytesRemaining. close shuts upstream and then
 * the sink's output. Sink I/O failures surface as CacheWriteException.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/** Читает из источника данных и попутно записывает прочитанное в кэш. */
public final class CachingDataSource implements DataSource {

  public boolean writing;
  public long bytesRemaining;
  public final DataSource upstream;
  public final CacheSink cacheSink;

  public CachingDataSource(DataSource readSource, CacheSink sink) {
    readSource.getClass();
    upstream = readSource;
    sink.getClass();
    cacheSink = sink;
  }

  @Override
  public long open(DataRequest dataSpec) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
    bytesRemaining = upstream.open(dataSpec);
    // A zero-length source leaves writing false, so close later does not touch the sink.
    if (bytesRemaining == 0) {
      return 0;
    }
    // For example, a request with length -1 whose upstream reports 5000 becomes subrange(0, 5000),
    // so the sink sees the real length.
    if (dataSpec.length == -1L && bytesRemaining != -1L) {
      dataSpec = dataSpec.subrange(0L, bytesRemaining);
    }
    int flags = dataSpec.flags;
    writing = true;
    CacheSink sink = cacheSink;
    sink.getClass();
    dataSpec.uri.getClass();
    // An unknown length combined with flag 2 turns caching off by clearing sink.dataSpec, and read
    // then skips all writes.
    if (dataSpec.length == -1L && (flags & 2) == 2) {
      sink.dataSpec = null;
    } else {
      sink.dataSpec = dataSpec;
      // Flag 4 caps each fragment at sink.fragmentSize; otherwise a single fragment has no
      // practical limit.
      sink.fragmentLimit = (flags & 4) == 4 ? sink.fragmentSize : Long.MAX_VALUE;
      sink.totalWritten = 0L;
      try {
        sink.openNextOutput(dataSpec);
      } catch (IOException e) {
        throw new CacheWriteException(e);
      }
    }
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
    // 0 marks the end of data, while -1 means the length is unknown and reads continue until
    // upstream itself ends.
    if (bytesRemaining == 0) {
      return -1;
    }
    int bytesRead = upstream.read(buffer, offset, length);
    if (bytesRead > 0) {
      CacheSink sink = cacheSink;
      DataRequest spec = sink.dataSpec;
      if (spec != null) {
        int written = 0;
        while (written < bytesRead) {
          try {
            // The current fragment is full: start the next one.
            if (sink.fragmentWritten == sink.fragmentLimit) {
              sink.closeCurrentOutput();
              sink.openNextOutput(spec);
            }
            // For example, with fragmentLimit 1000, fragmentWritten 900 and 250 bytes read, the
            // first chunk is 100 bytes and fills the fragment, and the remaining bytes go out on
            // the next pass.
            int chunk = (int) Math.min(bytesRead - written, sink.fragmentLimit - sink.fragmentWritten);
            OutputStream output = sink.output;
            String empty = Util.DEVICE_INFO;
            output.write(buffer, offset + written, chunk);
            written += chunk;
            long chunkLength = chunk;
            sink.fragmentWritten += chunkLength;
            sink.totalWritten += chunkLength;
          } catch (IOException e) {
            throw new CacheWriteException(e);
          }
        }
      }
      // An unknown length of -1 is never decremented, so it stays unknown.
      if (bytesRemaining != -1L) {
        bytesRemaining -= bytesRead;
      }
    }
    return bytesRead;
  }

  @Override
  public Uri getUri() {
    return upstream.getUri();
  }

  @Override
  public Map getResponseHeaders() {
    return upstream.getResponseHeaders();
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    transferListener.getClass();
    upstream.addTransferListener(transferListener);
  }

  @Override
  public void close() {
    try {
      try {
        upstream.close();
      } finally {
        // The finally block closes the sink even if upstream.close throws, and clearing writing
        // first keeps a second close from closing the sink again.
        if (writing) {
          writing = false;
          closeCurrentSource();
        }
      }
    } catch (Throwable thrown) {
      // sneakyThrow rethrows checked exceptions such as CacheWriteException unchanged from a close
      // that declares none.
      throw sneakyThrow(thrown);
    }
  }

  private void closeCurrentSource() throws CacheWriteException {
    if (cacheSink.dataSpec != null) {
      try {
        cacheSink.closeCurrentOutput();
      } catch (IOException e) {
        throw new CacheWriteException(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
