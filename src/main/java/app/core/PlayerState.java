/*
 * Mutable holder of track facts (video size, bitrate, audio channels and rate) plus paused and
 * muted flags.
 */
package app.core;

public final class PlayerState {
   public boolean hasVideo;
   public boolean hasAudio;
   public int width;
   public int height;
   public int frameCount;
   public int bitrate;
   public int channels;
   public int sampleRate;
   public AudioAttributesHolder format;
   public boolean paused;
   public boolean muted;
}
