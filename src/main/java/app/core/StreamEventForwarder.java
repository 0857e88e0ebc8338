/*
 * Receives AudioTrack stream events and reposts each one as a ComparatorFactory event on the
 * host's slot event handler.
 */
package app.core;

import android.media.AudioTrack;

public final class StreamEventForwarder extends AudioTrack.StreamEventCallback {
   public final Allocator host;

   public final void onTearDown(AudioTrack track) {
      ((AudioSinkListenerHolder) this.host.slot).eventHandler.sendEvent(-1, new ComparatorFactory((byte) 7));
   }

   public final void onPresentationEnded(AudioTrack track) {
      ((AudioSinkListenerHolder) this.host.slot).eventHandler.sendEvent(-1, new ComparatorFactory((byte) 8));
   }

   public final void onDataRequest(AudioTrack track, int frames) {
      ((AudioSinkListenerHolder) this.host.slot).eventHandler.sendEvent(-1, new ComparatorFactory((byte) 7));
   }

   public StreamEventForwarder(Allocator host) {
      super();
      this.host = host;
   }
}
