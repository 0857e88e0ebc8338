/*
 * Decodes one compressed image from an input buffer into a bitmap on an output buffer, capping the
 * decoded size by the display size or by a fixed fallback.
 */
package app.core;

import android.content.Context;
import android.graphics.Point;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class ImageDecoder extends SimpleDecoder {
    public final Context context;
    public final int sampleSize;

    /**
     * Uses one input and one output buffer. A sampleSize of -1 means the size cap is computed on
     * each decode.
     */
    public ImageDecoder(Context context) {
        super(new DecoderInputBuffer[1], new ImageOutputBuffer[1]);
        this.context = context;
        this.sampleSize = -1;
    }

    @Override // app.core.SimpleDecoder
    public final DecoderInputBuffer createInputBuffer() {
        return new DecoderInputBuffer(1);
    }

    @Override // app.core.SimpleDecoder
    public final LauncherException2 createUnexpectedDecodeException(Throwable error) {
        return new DecodeException2("Unexpected decode error", error);
    }

    @Override // app.core.SimpleDecoder
    public final BaseTrackStream createOutputBuffer() {
        return new ImageOutputBuffer(this);
    }

    @Override // app.core.SimpleDecoder
    public final LauncherException2 decode(DecoderInputBuffer decoderInputBuffer, BaseTrackStream baseTrackStream, boolean reset) {
        ImageOutputBuffer imageOutputBuffer = (ImageOutputBuffer) baseTrackStream;
        ByteBuffer byteBuffer = decoderInputBuffer.data;
        // decodeBytes receives the raw backing array and the remaining length, so the data must be
        // array-backed and start at array offset 0.
        byteBuffer.getClass();
        StringUtils2.checkState(byteBuffer.hasArray());
        StringUtils2.checkArgument(byteBuffer.arrayOffset() == 0);
        try {
            int maxSize = this.sampleSize;
            if (maxSize == -1) {
                Context context = this.context;
                if (context != null) {
                    Point displaySize = Util.displaySize(context);
                    int width = displaySize.x;
                    int height = displaySize.y;
                    Format format = decoderInputBuffer.cryptoInfo;
                    if (format != null) {
                        int widthScale = format.widthScale;
                        if (widthScale != -1) {
                            width *= widthScale;
                        }
                        int heightScale = format.heightScale;
                        if (heightScale != -1) {
                            height *= heightScale;
                        }
                    }
                    // Example: a 1920 by 1080 display with no scale values gives 1920 * 2 - 1 =
                    // 3839. A widthScale of 2 first raises the width to 3840, giving 7679. Without
                    // a context the cap is 4096.
                    maxSize = (Math.max(width, height) * 2) - 1;
                } else {
                    maxSize = 4096;
                }
            }
            imageOutputBuffer.bitmap = AppInitializer.decodeBytes(byteBuffer.array(), byteBuffer.remaining(), maxSize);
            imageOutputBuffer.timeUs = decoderInputBuffer.timeUs;
            // Null signals success; decode failures are returned as exception objects rather than
            // thrown.
            return null;
        } catch (ParserException e) {
            return new DecodeException2("Could not decode image data with BitmapFactory.", e);
        } catch (IOException e2) {
            return new DecodeException2(e2);
        }
    }
}
