/*
 * Reads bytes from a URI through an asset file descriptor obtained from the ContentResolver. open
 * resolves the descriptor, skips to the requested position and works out how many bytes remain.
 * read draws from the stream and counts bytesRemaining down. close releases the stream and the
 * descriptor and reports the transfer's end. open must succeed before read is called, and close
 * also releases whatever a failed open acquired.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Objects;

public final class ContentDataSource extends BaseDataSource {
   public final ContentResolver contentResolver;
   public AssetFileDescriptor assetFileDescriptor;
   public FileInputStream fileInputStream;
   /**
    * A value of -1 means the remaining length is unknown; read then neither limits nor decrements
    * by it.
    */
   public long bytesRemaining;
   /**
    * Set only after open succeeds, so close reports transferEnded only for a transfer that
    * started.
    */
   public boolean opened;
   public Uri uri;

   public ContentDataSource(Context context) {
      super(false);
      this.contentResolver = context.getContentResolver();
   }

   public void close() {
      try {
         this.uri = null;
         try {
            if(this.fileInputStream != null) {
               this.fileInputStream.close();
            }
         } catch (IOException e) {
            throw new WrappedException(e, 2000);
         } finally {
            // These finally blocks still run when a close throws, so the descriptor is closed and
            // the state reset anyway.
            this.fileInputStream = null;
            try {
               if(this.assetFileDescriptor != null) {
                  this.assetFileDescriptor.close();
               }
            } catch (IOException e) {
               throw new WrappedException(e, 2000);
            } finally {
               this.assetFileDescriptor = null;
               if(this.opened) {
                  this.opened = false;
                  this.transferEnded();
               }
            }
         }
      } catch (Throwable thrown) {
         // Rethrows checked exceptions unchanged without declaring them.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public long open(DataRequest dataRequest) {
      try {
         long length;
         long position;
         long bytesLeft;
         try {
            Uri requestUri = dataRequest.uri;
            length = dataRequest.length;
            position = dataRequest.offset;
            // normalizeScheme lowercases the scheme, so the comparison with "content" ignores
            // case.
            Uri uri = requestUri.normalizeScheme();
            this.uri = uri;
            this.transferInitializing();
            boolean isContent = Objects.equals(uri.getScheme(), "content");
            AssetFileDescriptor descriptor;
            if(isContent) {
               Bundle bundle = new Bundle();
               // Content URIs are opened with any MIME type and an extra asking for the original
               // media format. Other schemes use a plain read-only open.
               bundle.putBoolean("android.provider.extra.ACCEPT_ORIGINAL_MEDIA_FORMAT", true);
               descriptor = this.contentResolver.openTypedAssetFileDescriptor(uri, "*/*", bundle);
            } else {
               descriptor = this.contentResolver.openAssetFileDescriptor(uri, "r");
            }

            // Stored before the null check, so close handles it either way.
            this.assetFileDescriptor = descriptor;
            if(descriptor == null) {
               throw new WrappedException(new IOException("Could not open file descriptor for: " + uri), 2000);
            }

            long assetLength = descriptor.getLength();
            FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor());
            this.fileInputStream = stream;
            // If the asset length is known and the requested position lies beyond it, open fails
            // before skipping.
            if(assetLength != -1L && position > assetLength) {
               throw new WrappedException(null, 2008);
            }

            long startOffset = descriptor.getStartOffset();
            // The descriptor can describe a region inside a larger file, so the skip covers
            // startOffset plus position and the result is made relative. For example, startOffset
            // 100 and position 50 skip 150 and give 50. A short skip fails the check below.
            long skipped = stream.skip(startOffset + position) - startOffset;
            if(skipped != position) {
               throw new WrappedException(null, 2008);
            }

            // With an unknown asset length the channel size is used instead. A size of 0 is
            // treated as unknown rather than empty, which leaves bytesRemaining at -1.
            if(assetLength == -1L) {
               FileChannel channel = stream.getChannel();
               long size = channel.size();
               if(size == 0L) {
                  this.bytesRemaining = -1L;
                  bytesLeft = -1L;
               } else {
                  bytesLeft = size - channel.position();
                  this.bytesRemaining = bytesLeft;
                  if(bytesLeft < 0L) {
                     throw new WrappedException(null, 2008);
                  }
               }
            } else {
               // For example, assetLength 1,000 with 50 skipped leaves 950.
               bytesLeft = assetLength - skipped;
               this.bytesRemaining = bytesLeft;
               if(bytesLeft < 0L) {
                  throw new WrappedException(null, 2008);
               }
            }
         } catch (WrappedException e) {
            throw e;
         } catch (IOException e) {
            // A missing file and other I/O errors map to different error codes.
            throw new WrappedException(e, e instanceof FileNotFoundException ? 2005 : 2000);
         }

         if(length != -1L) {
            // A requested length caps the remaining bytes and replaces an unknown count. For
            // example, 950 left with length 200 gives 200.
            this.bytesRemaining = bytesLeft == -1L ? length : Math.min(bytesLeft, length);
         }

         this.opened = true;
         this.transferStarted(dataRequest);
         // Returns the requested length when one is given, otherwise the computed remaining count,
         // which may be -1.
         return length != -1L ? length : this.bytesRemaining;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public Uri getUri() {
      return this.uri;
   }

   public int read(byte[] buffer, int offset, int readLength) throws WrappedException {
      if(readLength == 0) {
         return 0;
      } else if(this.bytesRemaining == 0L) {
         return -1;
      } else {
         int bytesRead;
         try {
            // The min never exceeds readLength, so the cast fits in an int.
            int bytesToRead = this.bytesRemaining == -1L?readLength:(int)Math.min(this.bytesRemaining, readLength);

            bytesRead = this.fileInputStream.read(buffer, offset, bytesToRead);

         } catch (IOException e) {
            throw new WrappedException(e, 2000);
         }

         // At end of stream the counters stay unchanged.
         if(bytesRead == -1) {
            return -1;
         } else {
            if(this.bytesRemaining != -1L) {
               this.bytesRemaining -= (long)bytesRead;
            }

            this.bytesTransferred(bytesRead);
            return bytesRead;
         }
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
