/*
 * Adds one long field, timeUs2, to DecoderInputBuffer and passes its int argument straight to DecoderInputBuffer.
 */
package app.core;


public class SampleDataBuffer extends DecoderInputBuffer {
    public long timeUs2;

    public SampleDataBuffer(int i) {
        super(i);
    }
}
