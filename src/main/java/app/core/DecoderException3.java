/*
 * Wraps a decoder IllegalStateException with a message naming the codec, and keeps MediaCodec's
 * error code.
 */
package app.core;

import android.media.MediaCodec;

public class DecoderException3 extends LauncherException2 {
    public final int errorCode;

    public DecoderException3(IllegalStateException cause, CodecInfo codecInfo) {
        super(new StringBuilder("Decoder failed: ").append(codecInfo == null ? null : codecInfo.name).toString(), cause);
        boolean isCodecException = cause instanceof MediaCodec.CodecException;
        if (isCodecException) {
            ((MediaCodec.CodecException) cause).getDiagnosticInfo();
        }
        // errorCode is 0 unless the cause is a MediaCodec.CodecException; with a null codecInfo
        // the message ends in null.
        this.errorCode = isCodecException ? ((MediaCodec.CodecException) cause).getErrorCode() : 0;
    }
}
