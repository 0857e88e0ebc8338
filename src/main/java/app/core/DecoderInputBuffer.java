/*
 * Holds one decoder input sample: a data ByteBuffer, an optional supplemental buffer, a timestamp,
 * and flags from BitFlags. bufferMode sets how ensureCapacity allocates: 1 for heap buffers, 2 for
 * direct buffers, and any other value forbids allocation. clear2 readies the object for reuse, and
 * after writing, flipBuffers prepares both buffers for reading.
 */
package app.core;

import java.nio.ByteBuffer;

public class DecoderInputBuffer extends BitFlags {
   public final CryptoData supplementalData;
   public final byte bufferMode;
   public Format cryptoInfo;
   public ByteBuffer data;
   public boolean decodeOnly;
   /** Set by a read that stopped at an encrypted sample whose keys are not there yet. */
   public boolean waitingForKeys;
   public long timeUs;
   public ByteBuffer supplementalBuffer;

   static {
      Logger.registerModule("media3.decoder");
   }

   public DecoderInputBuffer(int bufferMode) {
      this.supplementalData = new CryptoData();
      this.bufferMode = (byte)bufferMode;
   }

   public void clear2() {
      // ByteBuffer.clear resets position and limit but keeps the allocated buffers for reuse.
      this.flags = 0;
      if(this.data != null) {
         this.data.clear();
      }

      if(this.supplementalBuffer != null) {
         this.supplementalBuffer.clear();
      }

      this.decodeOnly = false;
      this.waitingForKeys = false;
   }

   public final ByteBuffer createBuffer(int requiredCapacity) {
      ByteBuffer dataBuffer;
      switch(this.bufferMode) {
         case 1:
            dataBuffer = ByteBuffer.allocate(requiredCapacity);
            break;
         case 2:
            dataBuffer = ByteBuffer.allocateDirect(requiredCapacity);
            break;
         default:
            int currentCapacity = this.data == null?0:this.data.capacity();
            // Any mode other than 1 or 2 throws, reporting the current capacity against the
            // request.
            throw new SettingsStateException("Buffer too small (" + currentCapacity + " < " + requiredCapacity + ")");
      }

      return dataBuffer;
   }

   public final void ensureCapacity(int requiredCapacity) {
      if(this.data == null) {
         this.data = this.createBuffer(requiredCapacity);
      } else {
         int currentCapacity = this.data.capacity();
         int position = this.data.position();
         // Capacity must cover the bytes already written plus the new requirement. For example,
         // position 100 with a request of 50 needs 150.
         int newCapacity = requiredCapacity + position;
         if(currentCapacity >= newCapacity) {
            return;
         }

         ByteBuffer newData = this.createBuffer(newCapacity);
         // Copies the old byte order, since a new ByteBuffer starts big-endian.
         newData.order(this.data.order());
         if(position > 0) {
            // Flipping limits the copy to the written bytes. newData's position ends just after
            // them, so writing continues where it left off.
            this.data.flip();
            newData.put(this.data);
         }
         this.data = newData;
      }

   }

   public final void flipBuffers() {
      if(this.data != null) {
         this.data.flip();
      }

      if(this.supplementalBuffer != null) {
         this.supplementalBuffer.flip();
      }

   }
}
