/*
 * Wraps another DataSource, forwards every call to it and keeps a running total of the bytes
 * that read delivers. open also records the requested URI, and then the upstream's resolved URI
 * and headers, into public fields. getUri and getResponseHeaders still ask the upstream directly.
 */
package app.core;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class CountingDataSource implements DataSource {
   /**
    * The total spans every open, and nothing here resets it; reads of 100, then 50, then -1 leave
    * it at 150.
    */
   public long bytesRead;
   public final DataSource upstream;
   public Uri uri;
   public Map responseHeaders;

   public CountingDataSource(DataSource upstream) {
      Objects.requireNonNull(upstream);
      this.upstream = upstream;
      this.uri = Uri.EMPTY;
      this.responseHeaders = Collections.emptyMap();
   }

   @Override
   public void addTransferListener(TransferListener listener) {
      Objects.requireNonNull(listener);
      this.upstream.addTransferListener(listener);
   }

   @Override
   public void close() {
      this.upstream.close();
   }

   @Override
   public Map getResponseHeaders() {
      return this.upstream.getResponseHeaders();
   }

   @Override
   public Uri getUri() {
      return this.upstream.getUri();
   }

   @Override
   public long open(DataRequest request) throws InterruptedIOException, UnsupportedEncodingException,
         CacheWriteException, ErrorCodeException, ParserException {
      // These are reset before delegating, so values from an earlier open never carry over into a
      // new one.
      this.uri = request.uri;
      this.responseHeaders = Collections.emptyMap();

      long opened;
      try {
         opened = this.upstream.open(request);
      } finally {
         Uri resolved = this.upstream.getUri();
         if (resolved != null) {
            this.uri = resolved;
         }

         this.responseHeaders = this.upstream.getResponseHeaders();
      }

      return opened;
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws InterruptedIOException, UnsupportedEncodingException,
         CacheWriteException, ErrorCodeException, ParserException {
      int read = this.upstream.read(buffer, offset, length);
      if (read != -1) {
         this.bytesRead += (long)read;
      }

      return read;
   }
}
