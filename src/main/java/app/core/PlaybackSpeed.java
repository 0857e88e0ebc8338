/*
 * Immutable speed and pitch pair with value equality; both values must be positive.
 */
package app.core;

import java.util.Locale;

public final class PlaybackSpeed {
  static {
    Util.intToStringMaxRadix(0);
    Util.intToStringMaxRadix(1);
  }

  public PlaybackSpeed(float speed, float pitch) {
    StringUtils2.checkArgument(speed > 0.0f);
    StringUtils2.checkArgument(pitch > 0.0f);
    this.speed = speed;
    this.pitch = pitch;
    // speedMillis is the speed scaled by 1000 and rounded, so 1.5 gives 1500.
    speedMillis = Math.round(speed * 1000.0f);
  }

  @Override
  public boolean equals(Object protoMsg) {
    if (this == protoMsg) {
      return true;
    }
    if (protoMsg == null || !(PlaybackSpeed.class == protoMsg.getClass())) {
      return false;
    }
    PlaybackSpeed other = (PlaybackSpeed) protoMsg;
    // Floats are compared exactly, so 1.001 and 1.0 differ even though toString prints both as
    // 1.00.
    return speed == other.speed && pitch == other.pitch;
  }

  @Override
  public int hashCode() {
    // 527 is 31 * 17; with both values positive, raw bits agree with == and keep hashCode
    // consistent with equals.
    int result = 527 + Float.floatToRawIntBits(speed);
    int result2 = 31 * result + Float.floatToRawIntBits(pitch);
    return result2;
  }

  @Override
  public String toString() {
    Object[] arrobject = new Object[]{Float.valueOf(speed), Float.valueOf(pitch)};
    return String.format(Locale.US, "PlaybackParameters(speed=%.2f, pitch=%.2f)", arrobject);
  }

  public static final PlaybackSpeed DEFAULT = new PlaybackSpeed(1.0f, 1.0f);
  public final float speed;
  public final float pitch;
  public final int speedMillis;
}
