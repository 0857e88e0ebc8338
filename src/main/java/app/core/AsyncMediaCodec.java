/*
 * Wraps a MediaCodec so that configuration, input queueing and flushing run as messages on a
 * dedicated HandlerThread instead of the caller's thread. Callers must call start first, because
 * it creates the handler that every queueing method posts to. Each queueing call first rethrows
 * any error stored in pendingError, and takes a reusable CryptoSample from a static pool shared by
 * all instances. flush is the only blocking call: it drops queued messages, posts a flush message
 * and waits on flushCondition until opened is set again.
 */
package app.core;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class AsyncMediaCodec implements CodecBufferQueue {
   public final MediaCodec codec;
   /**
    * Set only by start and cleared by shutdown; flush and shutdown do nothing while it is false.
    */
   public boolean started;
   public final HandlerThread thread;
   public CodecMessageHandler handler;
   public final ConditionVariable2 flushCondition;
   /**
    * Holds at most one RuntimeException; reset hands it to the next caller exactly once, because
    * getAndSet clears it.
    */
   public final AtomicReference pendingError;
   /**
    * Shared by every instance, so access goes through synchronized(pool).
    */
   public static final ArrayDeque pool = new ArrayDeque();
   public static final Object lock = new Object();

   /**
    * Reuses the oldest pooled sample when one exists, otherwise allocates a new one.
    */
   public static CryptoSample obtainEntry() {
      synchronized (pool) {
         return pool.isEmpty() ? new CryptoSample() : (CryptoSample) pool.removeFirst();
      }
   }

   @Override
   public final void configure(Bundle params) {
      reset();
      Handler h = handler;
      String tag = Util.TAG;
      // Message code 4 carries the parameter bundle; queued samples use 1 and 2, and flush uses 3.
      h.obtainMessage(4, params).sendToTarget();
   }

   @Override
   public final void queueBuffer(int index, CryptoData data, long presentationTimeUs, int flags) {
      reset();
      CryptoSample entry = obtainEntry();
      entry.offset = index;
      // The index goes into offset and size is always 0 on this path.
      entry.size = 0;
      entry.timeUs = presentationTimeUs;
      entry.flags = flags;
      MediaCodec.CryptoInfo crypto = entry.cryptoInfo;
      crypto.numSubSamples = data.numSubSamples;
      int[] src = data.clearBytes;
      int[] dst = crypto.numBytesOfClearData;
      if (src != null) {
         // A pooled array is overwritten in place when it is long enough; otherwise a fresh copy
         // of exactly src.length is made. For example, a pooled length-4 array with a length-2
         // source keeps length 4 and only slots 0–1 change.
         if (dst != null && dst.length >= src.length) {
            System.arraycopy(src, 0, dst, 0, src.length);
         } else {
            dst = Arrays.copyOf(src, src.length);
         }
      }
      crypto.numBytesOfClearData = dst;
      src = data.encryptedBytes;
      dst = crypto.numBytesOfEncryptedData;
      if (src != null) {
         if (dst != null && dst.length >= src.length) {
            System.arraycopy(src, 0, dst, 0, src.length);
         } else {
            dst = Arrays.copyOf(src, src.length);
         }
      }
      crypto.numBytesOfEncryptedData = dst;
      byte[] b = data.key;
      byte[] cd = crypto.key;
      if (b != null) {
         if (cd != null && cd.length >= b.length) {
            System.arraycopy(b, 0, cd, 0, b.length);
         } else {
            cd = Arrays.copyOf(b, b.length);
         }
      }
      // Throws NullPointerException when neither the caller nor the pooled sample has a key; the
      // iv check below works the same way.
      cd.getClass();
      crypto.key = cd;
      b = data.iv;
      cd = crypto.iv;
      if (b != null) {
         if (cd != null && cd.length >= b.length) {
            System.arraycopy(b, 0, cd, 0, b.length);
         } else {
            cd = Arrays.copyOf(b, b.length);
         }
      }
      cd.getClass();
      crypto.iv = cd;
      crypto.mode = data.mode;
      crypto.setPattern(new MediaCodec.CryptoInfo.Pattern(data.encryptedBlocks, data.clearBlocks));
      Handler h = handler;
      String tag = Util.TAG;
      h.obtainMessage(2, entry).sendToTarget();
   }

   @Override
   public final void queueSecureBuffer(int index, int offset, long presentationTimeUs, int flags) {
      reset();
      CryptoSample entry = obtainEntry();
      entry.offset = index;
      entry.size = offset;
      entry.timeUs = presentationTimeUs;
      entry.flags = flags;
      Handler h = handler;
      String tag = Util.TAG;
      h.obtainMessage(1, entry).sendToTarget();
   }

   @Override
   public final void flush() {
      if (started) {
         try {
            Handler h = handler;
            h.getClass();
            // Drops every queued message that has not run yet, so pending buffers are discarded
            // rather than delivered after the flush.
            h.removeCallbacksAndMessages((Object) null);
            ConditionVariable2 cond = this.flushCondition;
            // Closing the condition before posting message 3 ensures the wait below cannot see an
            // opened flag left over from an earlier flush.
            synchronized (cond) { cond.isOpen = false; }
            h = handler;
            h.getClass();
            h.obtainMessage(3).sendToTarget();
            synchronized (cond) {
               while (!cond.isOpen)
                  cond.wait();
            }
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The interrupt flag is restored before the failure is reported as an unchecked
            // exception.
            throw new IllegalStateException(e);
         }
      }
   }

   @Override
   public final void reset() {
      RuntimeException e = (RuntimeException) this.pendingError.getAndSet((Object) null);
      if (e != null)
         throw e;
   }

   @Override
   public final void shutdown() {
      if (started) {
         // Flushes first so queued work is discarded before the looper thread is asked to quit.
         flush();
         thread.quit();
      }
      started = false;
   }

   @Override
   public final void start() {
      if (!started) {
         thread.start();
         // The handler can only be built after thread.start, because getLooper needs a running
         // thread.
         handler = new CodecMessageHandler(this, thread.getLooper());
         started = true;
      }
   }

   public AsyncMediaCodec(MediaCodec codec, HandlerThread thread) {
      ConditionVariable2 cond = new ConditionVariable2();
      this.codec = codec;
      this.thread = thread;
      this.flushCondition = cond;
      this.pendingError = new AtomicReference((Object) null);
   }
}
