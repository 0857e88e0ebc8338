/*
 * Checked exception for a failed audio track setup whose message lists sample rate, channel
 * config, usage, encoding and format, with " (recoverable)" appended when the flag is set.
 */
package app.core;

public final class AudioTrackInitException extends Exception {
    public final boolean recoverable;

    public AudioTrackInitException(int sampleRate, int channelConfig, int usage, int encoding, Format format, boolean recoverable, DecodeException e) {
        super("AudioTrack init failed 0 Config(" + sampleRate + ", " + channelConfig + ", " + usage + ", " + encoding + ") " + format + (recoverable ? " (recoverable)" : ""), e);
        this.recoverable = recoverable;
    }
}
