/*
 * Creates and configures a codec adapter for the codec named in the configuration. The codec is
 * wrapped either in an AsyncMediaCodec driven by a handler thread or, when async is enabled on SDK
 * 36 and later, in an AudioSinkOwner. It is then configured with flags that reflect that choice.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Trace;
import android.view.Surface;

import java.io.IOException;

public final class MediaCodecFactory implements RequestInterceptor {

  public Object threadSupplier;
  public Object callbackThreadSupplier;
  public boolean asyncEnabled;

  @Override
  public CodecAdapter intercept(CodecConfiguration configuration) throws IOException {
    AsyncCodecAdapter ofac = null;
    String st = ((CodecInfo) configuration.codecInfo).name;
    MediaCodec mediaCodec = null;
    try {
      Trace.beginSection("createCodec:" + st);
      mediaCodec = MediaCodec.createByCodecName(st);
      int flags;
      CodecBufferQueue am;
      if(!this.asyncEnabled || android.os.Build.VERSION.SDK_INT < 36) {
        am = new AsyncMediaCodec(mediaCodec, (HandlerThread) ((Provider) threadSupplier).get());
        flags = 0;
      } else {
        am = new AudioSinkOwner(mediaCodec);
        flags = 4;
      }
      ofac = new AsyncCodecAdapter(mediaCodec, (HandlerThread) ((Provider) callbackThreadSupplier).get(), am, (ContextWrapper2) configuration.context);
      Trace.endSection();
      Surface srf = (Surface) configuration.surface;
      // Flag 8 is added only when there is no output surface, the codec supports a detached
      // surface and the SDK is 35 or later.
      if(srf == null && ((CodecInfo) configuration.codecInfo).supportsDetachedSurface && Build.VERSION.SDK_INT >= 35) flags |= 8;
      ofac.configure((MediaFormat) configuration.format, srf, (MediaCrypto) configuration.crypto, flags);
    } catch(Exception e) {
      // Whatever was built is released before rethrowing: the adapter once it exists, otherwise
      // the raw codec.
      if(ofac == null) {
        if(mediaCodec != null) mediaCodec.release();
      } else {
        ofac.release();
      }
      throw e;
    }
    return ofac;
  }
}
