/*
 * Lazily builds and caches one platform AudioAttributes with unknown content type, no flags and
 * media usage, and adds version-gated settings through helper classes on newer API levels. Every
 * instance equals every other and all share one hash code, so instances are interchangeable as map
 * or set keys.
 */
package app.core;

import android.media.AudioAttributes;
import android.os.Build;

/** Utility class to get {@code android.media.AudioAttributes}. */
public final class AudioAttributesHolder {

  public static final AudioAttributesHolder DEFAULT = new AudioAttributesHolder();
  public AudioAttributes audioAttributes;

  static {
    IntKeys.of(0, 1, 2, 3, 4);
    Util.intToStringMaxRadix(5);
    Util.intToStringMaxRadix(6);
  }

  /**
   * Returns a platform {@link AudioAttributes} instance representing this {@link
   * AudioAttributesHolder}, built on first use.
   */
  public AudioAttributes getAudioAttributes() {
    // The first call builds the attributes and stores them in the field; later calls return that
    // same stored object.
    if(audioAttributes == null) {
      AudioAttributes.Builder builder = new AudioAttributes.Builder()
          .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
          .setFlags(0)
          .setUsage(AudioAttributes.USAGE_MEDIA);
      // The capture-policy and haptic-muting helpers run only from API 29 (Q) on, and the
      // spatialization helpers only from S_V2 on, so older devices get just the three base
      // settings.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        AudioAttributesApi29.setAllowedCapturePolicy(builder);
        AudioAttributesApi29.setHapticChannelsMuted(builder);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
        AudioSpatialHelper.clearSpatializationBehavior(builder);
        AudioSpatialHelper.clearContentSpatialized(builder);
      }
      return audioAttributes = builder.build();
    }
    return audioAttributes;
  }

  // All instances are equal.
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || AudioAttributesHolder.class != obj.getClass()) {
      return false;
    }

    AudioAttributesHolder other = (AudioAttributesHolder) obj;
    return true;
  }

  @Override
  public int hashCode() {
    // A fixed constant, so that equal instances, which here means all instances, hash alike.
    return -436042064;
  }


  public AudioAttributesHolder() {}
}
