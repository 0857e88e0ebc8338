/*
 * Forwards frames to a replaceable delegate and holds a link to the next listener in a chain. Both
 * are set through setOption messages.
 */
package app.core;

import android.media.MediaFormat;

public final class ChainedFrameListener implements FormatListener, PlayerMessageTarget {
   public FormatListener frameListener;
   public ChainedFrameListener nextLink;

   @Override
   public final void onFrameAboutToRender(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
      FormatListener listener = this.frameListener;
      if (listener != null) {
         listener.onFrameAboutToRender(presentationTimeUs, releaseTimeNs, format, mediaFormat);
      }
   }

   @Override
   public final void setOption(int optionId, Object value) {
      ChainedFrameListener listener;
      switch (optionId) {
         case 7:
            this.frameListener = (FormatListener)value;
            break;
         case 8:
            listener = (ChainedFrameListener)value;
            this.nextLink = listener;
            break;
         case 10000:
            if (value != null) {
               throw new ClassCastException();
            }
            break;
      }

   }

   /**
    * Walks recursively to the end of the chain through nextLink.
    */
   public final void releaseChain() {
      if (this.nextLink != null) {
         ChainedFrameListener next = this.nextLink;
         next.releaseChain();
      }

   }

   public final void detachChain() {
      if (this.nextLink != null) {
         ChainedFrameListener next = this.nextLink;
         next.detachChain();
      }

   }
}
