/*
 * Holds the audio settings tied to one Format owner, including attributes policy, output device,
 * offload and mute flags, priority and session id.
 */
package app.core;

import android.media.AudioDeviceInfo;

public final class AudioConfig {
   public final Format owner;
   public AudioAttributesHolder policy;
   public AudioDeviceInfo device;
   public boolean offloaded;
   public int priority;
   public int sessionId;
   public boolean muted;

   /**
    * Shallow copy: policy and device are the same object references as in src.
    */
   public AudioConfig(AudioConfig src) {
      this.owner = src.owner;
      this.policy = src.policy;
      this.device = src.device;
      this.offloaded = src.offloaded;
      this.priority = src.priority;
      this.sessionId = src.sessionId;
      this.muted = src.muted;
   }

   public AudioConfig(Format owner) {
      this.owner = owner;
      this.policy = AudioAttributesHolder.DEFAULT;
      this.priority = 0;
      // -1 marks no session yet; device stays null and offloaded and muted stay false.
      this.sessionId = -1;
   }
}
