// Gives the sizes of a track's samples from an MP4 sample-size box.
package app.core;

public interface SampleSizeReader {
    /** The size all samples share, or -1 when each has its own. */
    int getFixedSampleSize();

    int getSampleCount();

    /** The size of the next sample. */
    int getBytesRead();
}
