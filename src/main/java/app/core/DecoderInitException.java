/*
 * Checked exception for a failed decoder initialisation. It carries a diagnostic string, a
 * recoverable flag, optional codec info and a name string.
 */
package app.core;

public final class DecoderInitException extends Exception {
    public final String codecName;
    public final String diagnosticInfo;
    public final CodecInfo decoderInfo;
    public final boolean recoverable;

    public DecoderInitException(Format format, DecoderException decoderException, boolean recoverable, int code) {
        // The format's mimeType goes into diagnosticInfo and decoderInfo is left null. The name
        // string gets "neg_" for a negative code followed by the absolute value, so -5 ends in
        // "_neg_5" and 5 in "_5".
        this("Decoder init failed: [" + code + "], " + format, decoderException, format.sampleMimeType, recoverable, null, "androidx.media3.exoplayer.mediacodec.MediaCodecRenderer_" + (code < 0 ? "neg_" : "") + Math.abs(code));
    }

    public DecoderInitException(String message, Throwable cause, String diagnosticInfo, boolean recoverable, CodecInfo decoderInfo, String codecName) {
        super(message, cause);
        this.diagnosticInfo = diagnosticInfo;
        this.recoverable = recoverable;
        this.decoderInfo = decoderInfo;
        this.codecName = codecName;
    }
}
